/*
 * Declares the call that starts native crash capture in a data directory.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.res.AssetManager;

public interface NativeLoader {
    boolean initialize(String dataPath, AssetManager assetManager);
}
