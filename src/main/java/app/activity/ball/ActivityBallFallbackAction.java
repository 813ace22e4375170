/*
 * Asks the service to show the ball for one activity and, as a Kotlin no-argument function,
 * returns Unit. showBall's boolean result alone decides whether the stored fallback runs, so each
 * invoke call can run the fallback at most once.
 */
package app.activity.ball;

import androidx.fragment.app.FragmentActivity;

import com.white.light.valvora.activity.impl.ActivityServiceImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.pendant.ActionCallback;

/**
 * 若 showBall 未处理该 activity，则执行 fallback 回调。
 */
public final class ActivityBallFallbackAction implements Function0 {

  public final ActivityServiceImpl service;

  public final FragmentActivity activity;

  public final ActionCallback fallback;

  public ActivityBallFallbackAction(ActivityServiceImpl service, FragmentActivity activity, ActionCallback fallback) {
    this.service = service;
    this.activity = activity;
    this.fallback = fallback;
  }

  @Override
  public final Object invoke() {
    boolean handled = this.service.showBall(this.activity);
    if (!handled) {
      this.fallback.invoke();
    }
    return Unit.INSTANCE;
  }
}
