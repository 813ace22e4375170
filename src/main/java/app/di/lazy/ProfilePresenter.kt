/*
 * Declares the profile presenter's load and refresh operations for ProfileView.
 */
package app.di.lazy

import com.white.light.valvora.skeleton.MvpPresenter

/**
 * 个人页 Presenter 接口
 */
interface ProfilePresenter : MvpPresenter<ProfileView> {
    fun loadProfile()
    fun refresh()
}
