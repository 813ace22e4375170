/*
 * Adds a ball view to an activity's decor view, sized to its content, at the bottom end corner.
 * run first checks that the decor's tag still points at this same ball, so a runnable left over
 * after the tag changed does nothing. It then skips a ball already in this decor. It adds the ball
 * only when it has no parent and the decor is attached to a window, and logs the skip otherwise.
 */
package app.activity.ball;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.white.light.valvora.R;
import com.white.light.valvora.activity.impl.ActivityServiceImpl;

import app.log.Logger3;

import util.DensityUtil;

public final class AttachActivityBallRunnable implements Runnable {

  public final ViewGroup decorView;

  public final View ball;

  public AttachActivityBallRunnable(ViewGroup decorView, View ball, ActivityServiceImpl impl) {
    this.decorView = decorView;
    this.ball = ball;
  }

  @Override
  public final void run() {
    // decorView 的 tag 必须仍指向同一个 ball
    Object tag = decorView.getTag(R.id.activity_ball_view);
    if (tag != ball) {
      return;
    }

    ViewParent parent = ball.getParent();

    // 避免重复 addView
    if (parent == decorView) {
      return;
    }

    // 只有 parent == null 且 decorView 已 attach 才 add
    if (parent == null && decorView.isAttachedToWindow()) {
      // FrameLayout params can carry gravity, so inside a FrameLayout the ball is pinned to the
      // end and bottom edges; any other ViewGroup only gets the bottom margin.
      ViewGroup.MarginLayoutParams lp;
      if (decorView instanceof FrameLayout) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.END | Gravity.BOTTOM;
        // 227 dp is converted to pixels for the device density and truncated to an int.
        flp.bottomMargin = (int) DensityUtil.dpToPx(227);
        lp = flp;
      } else {
        lp = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.bottomMargin = (int) DensityUtil.dpToPx(227);
      }

      decorView.addView(ball, lp);
      Logger3.d("ActivityServiceImpl", 12, "attached activityBall to decor", false);
    } else {
      // 记录跳过的原因
      Logger3.d("ActivityServiceImpl", 12,
        "skip attach activityBall parent=" + ball.getParent()
          + " decorAttached=" + decorView.isAttachedToWindow(), false);
    }
  }
}
