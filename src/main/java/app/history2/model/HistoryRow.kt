package app.history2.model

import com.white.light.valvora.service.ImageInfo
import com.white.light.valvora.service.data.PlayHistory

/** Rows of the play-history list: a date title, an episode, the empty state or the activity card. */
sealed class HistoryRow {
    data class TitleRow(val title: String) : HistoryRow()
    data class HistoryEpisodeItem(val value: PlayHistory) : HistoryRow()
    object EmptyRow : HistoryRow()
    data class AdRow(val value: ImageInfo) : HistoryRow()
}
