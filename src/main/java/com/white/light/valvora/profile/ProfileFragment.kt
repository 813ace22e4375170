/*
 * Shows a list of profiles in a RecyclerView tab. initViews binds an adapter holding an empty
 * list, and the presenter later pushes data through showProfiles. loadData calls the presenter's
 * refresh, and every onResume calls loadProfile, so the profile is requested again each time the
 * fragment resumes. The visibility callbacks only log.
 */
package com.white.light.valvora.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.di.lazy.ProfilePresenter
import app.di.lazy.ProfilePresenter2 as ProfilePresenterImpl
import app.di.lazy.ProfileView
import app.log.Logger3 as AppLogger
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.skeleton.BaseTabFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import profilelist.ProfileAdapter

class ProfileFragment : BaseTabFragment<ProfilePresenter, ProfileView>(), FragmentVisibilityListener, ProfileView {

    /**
     * Assigned in initViews; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    var adapter: ProfileAdapter? = null

    override fun getLayoutResId(): Int {
        return com.white.light.valvora.R.layout.fragment_profile
    }

    override fun createPresenter(): ProfilePresenter {
        return ProfilePresenterImpl()
    }

    override fun tabName(): String {
        return "profile"
    }

    override fun initViews(view: View) {
        recyclerView = view.findViewById(com.white.light.valvora.R.id.profile_rv)

        // Create adapter with empty data
        val list = mutableListOf<ProfileBase>()
        val profileAdapter = ProfileAdapter()
        profileAdapter.items = list
        adapter = profileAdapter
        recyclerView.adapter = adapter
        AppLogger.info("ProfileFragment", "initViews")
    }

    /**
     * Replaces the whole item list rather than merging, then redraws everything with
     * notifyDataSetChanged. It does nothing if initViews has not yet set the adapter.
     */
    override fun showProfiles(data: List<ProfileBase>) {
        adapter?.let {
            it.items = data
            it.notifyDataSetChanged()
        }

    }

    override fun loadData() {
        val presenterImpl = presenter as ProfilePresenter
        presenterImpl.refresh()
    }

    override fun onFragmentVisible() {
        AppLogger.info("ProfileFragment", "onFragmentVisible")
    }

    override fun onFragmentInvisible() {
        AppLogger.info("ProfileFragment", "onFragmentInvisible")
    }

    override fun onResume() {
        super.onResume()
        AppLogger.info("ProfileFragment", "onResume")
        val presenterImpl = presenter as ProfilePresenter
        presenterImpl.loadProfile()
    }
}
