/*
 * Marks the history view as an MvpView without adding any members.
 */
package app.history.ui

import com.white.light.valvora.skeleton.MvpView

interface HistoryListener : MvpView
