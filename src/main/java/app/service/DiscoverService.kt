/*
 * The one method returns a Fragment, and the interface keeps no state of its own.
 */
package app.service

import androidx.fragment.app.Fragment

/** Gives the discover tab's page (MainActivity's tab 1). */
interface DiscoverService {
    fun getDiscoverFragment(): Fragment
}
