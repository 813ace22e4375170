/*
 * Ties a presenter and a PermissionManager to each created view of the fragment. onViewCreated
 * replaces both, builds the views and then attaches the presenter and loads data. onDestroyView
 * detaches the view and destroys the manager, and onDestroy destroys the presenter.
 */
package com.white.light.valvora.skeleton

import permission.PermissionCallback
import permission.PermissionManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseMvpFragment<P : MvpPresenter<V>, V : MvpView> : Fragment(), MvpView {

    lateinit var presenter: P

    /**
     * Rebuilt in every onViewCreated and destroyed in onDestroyView, so it is usable only while a
     * view exists.
     */
    lateinit var permissionManager: PermissionManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs again when the view is recreated, for example on return from the back
        // stack. The old presenter is destroyed before it is replaced.
        if (::presenter.isInitialized) presenter.destroy()
        presenter = createPresenter()
        // requireContext needs the fragment to be attached, which holds during onViewCreated.
        permissionManager = PermissionManager(requireContext(), null, this)
        // Views are set up before attachView, so the presenter finds them ready when the view
        // attaches.
        initViews(view)
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is detached with each destroyed view, but a presenter is destroyed only when it
        // is replaced in onViewCreated, or in onDestroy with the fragment itself.
        presenter.detachView()
        permissionManager.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    /**
     * Both request methods pass straight to permissionManager, so call them only between
     * onViewCreated and onDestroyView.
     */
    fun requestPermissions(
        permissions: Array<String>,
        rationale: String? = null,
        callback: PermissionCallback
    ) = permissionManager.request(permissions, rationale, callback)

    /**
     * Does the same as requestPermissions; only the parameter name differs.
     */
    fun requestPermissionGroup(
        group: Array<String>,
        rationale: String? = null,
        callback: PermissionCallback
    ) = permissionManager.request(group, rationale, callback)

    abstract fun getLayoutResId(): Int
    abstract fun createPresenter(): P
    abstract fun initViews(view: View)
    abstract fun loadData()
}
