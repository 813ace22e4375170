/*
 * Builds the activity, creates its presenter and attaches the activity as the view before
 * initViews and loadData run. On destroy it detaches and then destroys that presenter.
 */
package com.white.light.valvora.skeleton

import utils.ViewVisibilityUtils
import android.os.Bundle
import com.white.light.valvora.MainActivity

abstract class BaseMvpActivity<P : MvpPresenter<V>, V> : BasicActivity(), MvpView
        where V : MvpView {

    lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        // ViewVisibilityUtils is applied only when isMainActivity is true, which by default means
        // MainActivity.
        if (isMainActivity) {
            ViewVisibilityUtils.applyTo(this)
        }
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        presenter = createPresenter()
        // The cast is unchecked, so a subclass that does not implement V fails only when the
        // presenter uses the view.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        initViews()
        loadData()
    }

    open val isMainActivity: Boolean
        get() = this is MainActivity

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached before destroy, so the presenter never holds a view while it is
        // being destroyed.
        presenter.detachView()
        presenter.destroy()
    }

    abstract fun getLayoutId(): Int
    abstract fun createPresenter(): P
    abstract fun initViews()
    abstract fun loadData()
}
