package app.history.item

import com.white.light.valvora.service.data.PlayHistory

/** The play histories of one date label ("Today", "Earlier"), newest first. */
class HistoryGroup(val items: ArrayList<PlayHistory>, val key: String)
