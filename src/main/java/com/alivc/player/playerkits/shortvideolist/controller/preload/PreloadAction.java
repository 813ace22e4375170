/*
 * Deferred action, run as a Kotlin no-argument function, that tries to show a floating ball on an
 * activity, then records a dismissal for today, and runs a fallback callback only when nothing was
 * shown.
 */
package com.alivc.player.playerkits.shortvideolist.controller.preload;

import androidx.fragment.app.FragmentActivity;

import app.pendant.ActionCallback;

import com.white.light.valvora.activity.impl.ActivityServiceImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class PreloadAction implements Function0 {

    /**
     * The only constructor sets this to 1, and invoke has only a default branch, so every instance
     * takes that branch.
     */
    public final int kind;

    public final Object primary;

    public final Object secondary;

    public final Object tertiary;


    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit result;
        int i = this.kind;
        Object third = this.tertiary;
        Object second = this.secondary;
        Object first = this.primary;
        switch (i) {
            default:
                ActivityServiceImpl activityServiceImpl = (ActivityServiceImpl) first;
                FragmentActivity fragmentActivity = (FragmentActivity) second;
                ActionCallback actionCallback = (ActionCallback) third;
                // The result is captured before dismissForToday runs, because the fallback
                // decision below depends on it.
                boolean shown = activityServiceImpl.showBall(fragmentActivity);
                // Runs whether or not the ball appeared; the value 3 is passed through as given.
                activityServiceImpl.dismissForToday(fragmentActivity, 3);
                if (!shown) {
                    // Reached only when showBall returned false.
                    actionCallback.invoke();
                }
                // Unit is returned because Function0 callers expect a value.
                result = Unit.INSTANCE;

                return result;
        }
    }

    public PreloadAction(ActivityServiceImpl activityServiceImpl, FragmentActivity fragmentActivity, ActionCallback actionCallback) {
        this.kind = 1;
        this.primary = activityServiceImpl;
        this.secondary = fragmentActivity;
        this.tertiary = actionCallback;
    }
}
