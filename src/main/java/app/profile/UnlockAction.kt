package app.profile

import androidx.fragment.app.Fragment

/** The profile service; gives the profile tab's page (MainActivity's tab 2). */
interface UnlockAction {
    fun createProfileFragment(): Fragment
}
