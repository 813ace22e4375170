/*
 * A navigation bar item view that returns its own fixed layout and margin values. When its height
 * is unconstrained, it keeps the measured height at least as large as the size in the height spec.
 */
package app.ui.navigation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarItemView;

public final class CustomNavigationBarItemView extends NavigationBarItemView {
  public CustomNavigationBarItemView(@NonNull Context ctx) {
    super(ctx);
  }

  @Override
  public final int getItemDefaultMarginResId() {
    return 2131100450;
  }

  @Override
  public final int getItemLayoutResId() {
    return 2131493140;
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Mode 0 is MeasureSpec.UNSPECIFIED; for example, a spec size of 56 and a measured height of
    // 48 give a final height of 56.
    if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
      int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
      int measuredHeight = getMeasuredHeight();
      setMeasuredDimension(getMeasuredWidthAndState(), Math.max(measuredHeight, heightSize));
    }
  }
}
