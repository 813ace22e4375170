/*
 * Presenter contract over V; contravariant, so broader presenters accept narrower views.
 */
package com.white.light.valvora.skeleton

interface MvpPresenter<in V: MvpView> {

    fun attachView(view: V)

    fun detachView()

    fun destroy()
}
