/*
 * Builds exposure events and sends them through ReportUtil. One is a popup_show event carrying the
 * popup type. The other is a show_video event for the recent-play popup, with a fixed module name
 * and rank 1. Both events include the current tab name and turn null ids into empty strings.
 */
package floatingwindow

import app.report.ReportUtil

object PopupEventReporter {

    fun reportPopupShow(popupType: String, seriesId: String?, videoId: String?) {
        val map = HashMap<String, Any?>()
        map["series_id"] = seriesId ?: ""
        map["video_id"] = videoId ?: ""
        map["tab_name"] = ReportUtil.getAttribute("current_tab_name")
        map["popup_type"] = popupType
        ReportUtil.report("popup_show", map, 4)
    }

    /** 最近播放弹窗的曝光上报 */
    fun reportRecentPlayShow(seriesId: String?, videoId: String?) {
        val map = HashMap<String, Any?>()
        map["series_id"] = seriesId ?: ""
        map["video_id"] = videoId ?: ""
        map["tab_name"] =
            ReportUtil.getAttribute("current_tab_name")
        map["module_name"] = "recent_play_popup"
        map["rank"] = 1
        ReportUtil.report("show_video", map, 4)
    }
}
