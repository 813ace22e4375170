/*
 * Reports a shown search result in two ways: a search_result_show event through ReportUtil and a
 * show_video event through the AdSdkBridge obtained from ServiceLocator. Both read the current
 * search from SearchQueryState. The search source is "input" when auto-match is enabled and the
 * stored input type otherwise.
 */
package search.ui

import app.log.Logger3
import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import locator.ServiceLocator
import com.white.light.valvora.search.entity.net.DramaEntity
import com.white.light.popkon.search.ui.SearchActivity
import form.SearchQueryState

class ResultExposureListener(private val activity: SearchActivity) : Function2<Int, android.view.View, Unit> {
  override fun invoke(position: Int, view: android.view.View) {
    // A null item stops both reports.
    val item = activity.resultAdapter.getItem(position) as DramaEntity? ?: return
    val searchQuery = SearchQueryState.cellLabel
    val isAutoMatch = SearchQueryState.enabled
    val searchSource = if (isAutoMatch) "input" else SearchQueryState.inputType
    val searchId = SearchQueryState.inputLabel
    // the search source is also reported as its CRC32 checksum
    var searchSourceId = 0L
    try {
      val crc32 = java.util.zip.CRC32()
      val sourceBytes = searchSource.toByteArray(java.nio.charset.StandardCharsets.UTF_8)
      crc32.update(sourceBytes)
      searchSourceId = crc32.value
    } catch (_: Exception) {}
    val rank = position + 1
    val requestId = SearchQueryState.inputHint
    val resultType = "series"
    val seriesId = item.dramaId.orEmpty()
    val seriesName = item.title.orEmpty()
    val fields: MutableMap<String, Any?> = LinkedHashMap()
    fields["query"] = searchQuery
    fields["search_source"] = searchSource
    fields["search_id"] = searchId
    // Sent as the decimal string of the unsigned 32-bit checksum, for example "0" when
    // checksumming failed.
    fields["search_source_id"] = searchSourceId.toString()
    fields["tab_name"] = "discover"
    fields["rank"] = rank
    fields["request_id"] = requestId
    fields["result_type"] = resultType
    fields["series_id"] = seriesId
    fields["series_name"] = seriesName
    Logger3.log("mResultTracker", "search_result_show    rank===" + rank)
    ReportUtil.report("search_result_show", fields)

    // These parameters re-read SearchQueryState instead of reusing the locals above. Rank stays a
    // number here, and series_id may be null.
    val moduleParams = HashMap<String, Any?>()
    moduleParams["series_id"] = item.dramaId
    moduleParams["tab_name"] = "discover"
    moduleParams["module_name"] = "search_result"
    moduleParams["rank"] = rank
    moduleParams["search_id"] = SearchQueryState.inputLabel
    moduleParams["search_source"] = if (SearchQueryState.enabled) "input" else SearchQueryState.inputType
    moduleParams["query"] = SearchQueryState.cellLabel
    // A null bridge skips the show_video event.
    ServiceLocator.get(
      AdSdkBridge::class.java
    )?.onEvent("show_video", "", moduleParams)
  }
}
