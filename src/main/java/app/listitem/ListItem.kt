/*
 * Closed set of list row kinds: two carry an image or a chapter-and-drama entry, and two are
 * data-free singleton states.
 */
package app.listitem

import com.white.light.valvora.service.ImageInfo
import com.white.light.valvora.service.data.ChapterAndDrama

sealed class ListItem {
    data class ActivityItem(val imageInfo: ImageInfo) : ListItem()
    data class CollectionItem(val chapterAndDrama: ChapterAndDrama) : ListItem()
    object LoadingItem : ListItem()
    object EmptyItem : ListItem()
}
