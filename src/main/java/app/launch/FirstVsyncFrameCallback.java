/*
 * A Choreographer frame callback that marks and reports a first_vsync start-up event, but only
 * when AppStartTimer.markPhase accepts the FIRST_VSYNC_AFTER_DRAW phase.
 */
package app.launch;

import android.view.Choreographer;

public final class FirstVsyncFrameCallback implements Choreographer.FrameCallback {

  @Override
  public final void doFrame(long frameTimeNanos) {
    AppStartTimer appStartTimer = AppStartTimer.INSTANCE;
    if (AppStartTimer.markPhase(AppStartTimer.DrawPhase.FIRST_VSYNC_AFTER_DRAW)) {
      appStartTimer.markEvent("first_vsync");
      appStartTimer.reportEvent("first_vsync");
    }
  }
}
