package app.history.ui

import com.white.light.popkon.skeleton.MvpView

interface HistoryListener : MvpView
