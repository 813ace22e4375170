/*
 * Accepts a directory entry when its name ends in ".apk", ignoring case.
 */
package com.aliyun.emas.apm.crash.ndk;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        return JniNativeApi.isApkFile(dir, filename);
    }
}
