package app.component

import com.white.light.valvora.skeleton.MvpView

/**
 * Base component interface.
 */
interface BaseComponent : MvpView
