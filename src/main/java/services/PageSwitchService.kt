package services

/** Told when the user leaves the current home tab for another one. */
interface PageSwitchService {
    fun onPageLeave()
}
