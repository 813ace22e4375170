package app.service

import androidx.fragment.app.Fragment
import com.white.light.valvora.service.data.HistoryItem

/** The history service; gives the my-list tab's page (MainActivity's tab 0). */
interface HistoryManager {
    fun createHistoryFragment(): Fragment
    fun getHistoryItem(): HistoryItem? = null
}
