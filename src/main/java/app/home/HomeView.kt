/*
 * Marks the home screen's view contract, adding nothing to MvpView.
 */
package app.home

import com.white.light.valvora.skeleton.MvpView

interface HomeView : MvpView
