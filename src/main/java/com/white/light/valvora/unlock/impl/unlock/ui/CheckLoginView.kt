/*
 * Shows a login-check panel whose visible controls depend on AttributionHolder.getSource(), and
 * reports through callback with 0 when closed or 1 when the user is already logged in.
 * Construction inflates the layout, picks the controls in showOrNot, wires the clicks and, if the
 * context is a LifecycleOwner, registers a LoginStateObserver bound to this view. The login rows
 * and tvOther send the LoginService login broadcast with "player", while confirm and cancel first
 * check the stored login state. Detaching cancels the delayed close-icon hide and unregisters the
 * observer.
 */
package com.white.light.valvora.unlock.impl.unlock.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.clipboard.AttributionHolder
import com.white.light.valvora.R
import com.white.light.valvora.login.model.UserPreferencesRepository
import util.hide
import util.show
import app.login.impl.LoginService
import locator.ServiceLocator
import app.callback.LoginStateObserver

class CheckLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @JvmField val callback: ((Int) -> Unit)? = null
) : FrameLayout(context, attrs, defStyleAttr) {

    private val btnConfirm: TextView
    private val btnCancel: TextView
    private val llFacebook: LinearLayout
    private val llTiktok: LinearLayout
    private val tvOther: TextView
    private val ivClose: ImageView

    private var lifecycleOwner: LifecycleOwner? = null
    private var lifecycleObserver: LoginStateObserver? = null
    /**
     * Built before init runs showOrNot, because Kotlin runs property initializers and init blocks
     * in declaration order; the lambda reads ivClose only when it runs, so ivClose being assigned
     * later is fine.
     */
    private val hideRunnable = hideClose()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_login_check, this, true)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        btnCancel = view.findViewById(R.id.btn_cancel)
        llFacebook = view.findViewById(R.id.llFacebook)
        llTiktok = view.findViewById(R.id.llTiktok)
        tvOther = view.findViewById(R.id.tvOther)
        ivClose = view.findViewById(R.id.ivClose)
        showOrNot()
        btnConfirm.setOnClickListener { checkLoginAndProceed() }
        btnCancel.setOnClickListener { checkLoginAndProceed() }
        llFacebook.setOnClickListener { loginPlayer() }
        llTiktok.setOnClickListener { loginPlayer() }
        tvOther.setOnClickListener { loginPlayer() }
        ivClose.setOnClickListener { callback?.invoke(0) }
        // 尝试安全地获取 LifecycleOwner
        val owner = context as? LifecycleOwner
        if (owner != null) {
            lifecycleOwner = owner
            lifecycleObserver = LoginStateObserver(this)
            owner.lifecycle.addObserver(lifecycleObserver!!)
        }
    }

    /**
     * Source 1 shows the llFacebook row and source 2 the llTiktok row, each with tvOther and a
     * close icon hidden 5000 ms later; any other value shows only confirm and cancel. Removing the
     * runnable before posting keeps one pending hide, so a repeat call restarts the wait.
     */
    private fun showOrNot() {
        val source = AttributionHolder.getSource()
        when (source) {
            1 -> {
                btnConfirm.hide()
                btnCancel.hide()
                llFacebook.show()
                llTiktok.hide()
                tvOther.show()
                ivClose.show()
                ivClose.setImageResource(R.drawable.ic_player_close)
                removeCallbacks(hideRunnable)
                postDelayed(hideRunnable, 5000)
            }

            2 -> {
                btnConfirm.hide()
                btnCancel.hide()
                llFacebook.hide()
                llTiktok.show()
                tvOther.show()
                ivClose.show()
                ivClose.setImageResource(R.drawable.ic_player_close)
                removeCallbacks(hideRunnable)
                postDelayed(hideRunnable, 5000)
            }

            else -> {
                btnConfirm.show()
                btnCancel.show()
                llFacebook.hide()
                llTiktok.hide()
                tvOther.hide()
                removeCallbacks(hideRunnable)
                ivClose.hide()
            }
        }
    }

    private fun hideClose() = Runnable { ivClose.hide() }

    fun loginPlayer() {
        ServiceLocator.get(LoginService::class.java)?.sendLoginBroadcast(context, "player")
    }

    /** Takes the panel off the screen it was added to. */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * 检查登录状态并执行相应操作
     */
    private fun checkLoginAndProceed() {
        val isLoggedIn = UserPreferencesRepository.HOLDER.get().isLogin()
        // Confirm and cancel both land here, so either one proceeds when logged in and otherwise
        // starts the same player login as the login rows.
        if (isLoggedIn) {
            callback?.invoke(1)
        } else {
            ServiceLocator.get(LoginService::class.java)?.sendLoginBroadcast(context, "player")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the delayed hide so the queued runnable does not outlive the view.
        removeCallbacks(hideRunnable)
        lifecycleObserver?.let { lifecycleOwner?.lifecycle?.removeObserver(it) }
        lifecycleObserver = null
        lifecycleOwner = null
    }

    companion object
}
