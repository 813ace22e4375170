/*
 * Empty marker type that bounds MvpPresenter's view type parameter.
 */
package com.white.light.valvora.skeleton

interface MvpView
