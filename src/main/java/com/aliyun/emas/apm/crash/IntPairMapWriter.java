/*
 * Implements an activity-result listener that casts the result to ActivityResultData before
 * forwarding it. Also provides a static helper that writes two int values into a raw HashMap under
 * two keys.
 */
package com.aliyun.emas.apm.crash;

import activityresult.ActivityResultData;
import activityresult.ActivityResultListener;

import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;

import java.util.HashMap;

public final class IntPairMapWriter implements ActivityResultListener {

  @Override
  public void onActivityResult(
          Object activityResult
  ) {
    // The cast throws ClassCastException if the result is not an ActivityResultData.
    FullScreenWebViewDisplay.h(
          (ActivityResultData) activityResult
    );
  }

  public static void putIntPair(
          int v1,
          int v2,
          String k1,
          String k2,
          HashMap m
  ) {
    // The ints are autoboxed to Integer. If k1 equals k2, the second put wins, so the key maps to
    // v2.
    m.put(
            k1,
            v1
    );
    m.put(
            k2,
            v2
    );
  }
}
