/*
 * Presenter contract for the discover screen: loading the feed into an attached DiscoverView, and
 * navigating to a drama with its name, module, position and cover view.
 */
package ui.discover

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.skeleton.MvpPresenter

interface DiscoverPresenter: MvpPresenter<DiscoverView> {
    fun loadFeed()
    fun navigateToDetail(
        activity: FragmentActivity,
        dramaId: String,
        name: String,
        module: String,
        position: Int,
        coverView: View
    )
}
