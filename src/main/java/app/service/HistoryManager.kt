package app.service

import androidx.fragment.app.Fragment

/** The history service; gives the my-list tab's page (MainActivity's tab 0). */
interface HistoryManager {
    fun createHistoryFragment(): Fragment
}
