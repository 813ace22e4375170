package com.white.light.valvora.skeleton

import androidx.lifecycle.ViewModel
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.subjects.CompletableSubject

open class ScopeViewModel : ViewModel(), ScopeProvider {

    /**
     * completes when the view model is cleared
     */
    private val onClearedSubject: CompletableSubject = CompletableSubject.create()

    override fun requestScope(): CompletableSubject {
        return onClearedSubject
    }

    override fun onCleared() {
        super.onCleared()
        // complete once and notify every subscribed observer; the subject completes only once,
        // even if onCleared runs again, so each observer is notified exactly once.
        onClearedSubject.onComplete()
    }
}
