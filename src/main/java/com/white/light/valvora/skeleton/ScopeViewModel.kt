package com.white.light.valvora.skeleton

import androidx.lifecycle.ViewModel
import sa.b_2
import T1.e_2

open class ScopeViewModel : ViewModel(), e_2 {

    /**
     * completes when the view model is cleared
     */
    private val onClearedSubject: b_2 = b_2()

    override fun requestScope(): b_2 {
        return onClearedSubject
    }

    override fun onCleared() {
        super.onCleared()
        // complete once and notify every subscribed observer
        val subject = onClearedSubject
        // The compareAndSet makes completion happen once, even if onCleared runs again. The
        // observer list is swapped out in the same step, so each observer is notified exactly
        // once.
        if (subject.b.compareAndSet(false, true)) {
            for (observer in subject.a.getAndSet(b_2.d)) {
                observer.a.b()
            }
        }
    }
}
