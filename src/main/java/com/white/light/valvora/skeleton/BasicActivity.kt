/*
 * Base activity that attaches with a locale-wrapped context, optionally turns on a transparent
 * immersive status bar, and owns a permission manager and a loading dialog. In attachBaseContext
 * the base context passes through LocaleContextWrapper.applyEnglishLocale, or is used unwrapped if
 * that throws. onCreate applies the immersion theme and bar when immersionBarEnabled() is true,
 * then creates permissionManager, so the permission request methods work only after onCreate.
 * Every setContentView overload also pads the content for system-bar insets when immersion is on.
 * onDestroy releases the manager and drops the dialog.
 */
package com.white.light.valvora.skeleton

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.gyf.immersionbar.ImmersionBar
import com.white.light.valvora.R
import dialog.LoadingDialog
import locale.AppInitializer
import locale.LocaleContextWrapper
import permission.PermissionCallback
import permission.PermissionManager

/**
 * 基础 Activity 基类，提供以下能力：
 * 1. 沉浸式状态栏封装
 * 2. 权限申请管理（[requestPermissions]）
 * 3. Loading 弹窗管理（[showLoading] / [hideLoadingInActivity]）
 * 4. 导航栏 inset 适配
 * 5. 基础上下文包装（[LocaleContextWrapper]）
 */
open class BasicActivity : AppCompatActivity() {

    /**
     * Created on first showLoading and reused afterwards; cleared only in onDestroy.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var permissionManager: PermissionManager

    /**
     * 是否开启沉浸式状态栏。
     * 子类可重写此方法返回 `true` 以启用透明沉浸式状态栏。
     *
     * @return true 开启沉浸式，false 不开启（默认）
     */
    open fun immersionBarEnabled(): Boolean {
        return false
    }

    public override fun attachBaseContext(newBase: Context) {
        // The value is discarded; only the access happens, and it runs before the context is
        // wrapped.
        AppInitializer.instance
        // Any exception from wrapping falls back to the original context, so the activity still
        // attaches.
        val wrapped = try {
            LocaleContextWrapper.applyEnglishLocale(newBase)
        } catch (e: Exception) {
            newBase
        }
        super.attachBaseContext(wrapped)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (immersionBarEnabled()) {
            setTheme(R.style.Theme_SystemBarsTransparent)
            // Only runs when immersionBarEnabled() is true. The theme is set first so the
            // transparent system-bar style applies before the bar is configured and then applied
            // with init().
            val bar = ImmersionBar.with(this, true).apply {
                barParams.statusBarColor = getColor(android.R.color.transparent)
                barParams.navigationBarColor = getColor(R.color.navigation_bar)
                barParams.statusBarAlpha = 0f
            }
            bar.init()
        }
        // Set on every onCreate, after the immersion setup; both request methods delegate to this
        // instance.
        permissionManager = PermissionManager(this, this, null)
    }

    /**
     * 申请权限组（一次性申请多个权限）。
     *
     * @param group     权限名数组
     * @param rationale 权限说明文案
     * @param callback  权限申请结果回调
     */
    fun requestPermissionGroup(
        group: Array<String>,
        rationale: String? = null,
        callback: PermissionCallback,
    ) {
        permissionManager.request(group, rationale, callback)
    }

    /**
     * 申请多个权限。
     *
     * @param permissions 权限名数组
     * @param rationale   权限说明文案
     * @param callback    权限申请结果回调
     */
    fun requestPermissions(
        permissions: Array<String>,
        rationale: String? = null,
        callback: PermissionCallback,
    ) {
        permissionManager.request(permissions, rationale, callback)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Releases the manager, then dismisses the dialog and nulls it, so a later showLoading
        // builds a fresh one.
        permissionManager.release()
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showLoading() {
        // Lazily builds the dialog once; repeated calls show the same instance.
        val dialog = loadingDialog ?: LoadingDialog(this, null).also { loadingDialog = it }
        dialog.show()
    }

    fun hideLoadingInActivity() {
        // Does nothing if the dialog was never created; the instance is kept for the next
        // showLoading.
        loadingDialog?.dismiss()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // No view is passed, so the first child of the content frame becomes the padding target.
        paddingNavigationBar()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        paddingNavigationBar(view)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        paddingNavigationBar(view)
    }

    private fun paddingNavigationBar(sourceView: View? = null) {
        if (immersionBarEnabled()) {
            // If the content frame has no child, targetView is null and no listener is installed.
            val targetView = sourceView ?: findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            targetView?.let {
                // 以系统栏 inset 作为左、右、下内边距，顶部不留白
                ViewCompat.setOnApplyWindowInsetsListener(it) { v, insets ->
                    val systemBar = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // With system-bar insets left 0, right 0, bottom 48, the padding becomes (0,
                    // 0, 0, 48); top stays 0 so content draws under the transparent status bar.
                    v.setPadding(systemBar.left, 0, systemBar.right, systemBar.bottom)
                    // Insets are returned unconsumed, so child views still receive them.
                    insets
                }
            }
        }
    }
}
