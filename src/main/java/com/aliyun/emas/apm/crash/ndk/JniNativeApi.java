/*
 * Loads the crash-analysis native library once per process and prepares it to record native
 * crashes. A caller constructs the class with a context, kept statically, then calls initialize
 * with a data directory. initialize stores that directory, builds an APK class path and a native
 * library search path through composeLibraryPaths, and passes both to nativeInit. onNativeCrash
 * then has writeMemInfoFile write memory data into the stored directory, so nothing is written
 * unless initialize ran first.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.util.MemInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class JniNativeApi implements NativeLoader {
    /**
     * Written by initialize and read by writeMemInfoFile; it is volatile so a reader on another
     * thread sees the latest value.
     */
    public static volatile String dataPath;
    /**
     * Shared by all instances: each constructor call replaces it, so composeLibraryPaths uses the
     * last constructed context.
     */
    public static volatile Context appContext;
    /**
     * Fixed in the static block; when false, initialize still composes paths but skips nativeInit
     * and returns false.
     */
    public static final boolean nativeLoaded;
    public static final FilenameFilter apkFilter;

    static {
        apkFilter = new ApkFilenameFilter();
        // A missing or wrong-architecture library throws UnsatisfiedLinkError; it is logged, not
        // rethrown, so class loading succeeds without native capture.
        boolean loaded = false;
        try {
            System.loadLibrary("crash-analysis");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.getLogger().e("libcrash-analysis could not be loaded. This APK may not have been compiled for this device's architecture. NDK crashes will not be reported to ApmCrashAnalysis:\n" + e.getLocalizedMessage());
        }

        nativeLoaded = loaded;
    }

    /**
     * Prefers the application context for static storage; if the context or its application
     * context is null, the given value is stored as is.
     */
    public JniNativeApi(Context context) {
        Context applicationContext = null;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }

        if (applicationContext != null) {
            appContext = applicationContext;
        } else {
            appContext = context;
        }

    }

    // Flags passed to getPackageInfo
    public static int getBufferSize() {
        return 9216;
    }

    public static boolean isSplitCompatEnabled() {
        return true;
    }

    /**
     * Writes memory data to memory_info in dataPath; when dataPath is empty, missing, not a
     * directory or not writable, it only logs and writes nothing.
     */
    public static void writeMemInfoFile() {
        String dataPath = JniNativeApi.dataPath;
        // Fallback kept when collection throws, so the file still holds valid JSON.
        String meminfoJson = "{}";
        if (TextUtils.isEmpty(dataPath)) {
            Logger.getLogger().d("Empty dataPath for meminfo");
        } else {
            File dataDir = new File(dataPath);
            if (dataDir.exists() && dataDir.isDirectory()) {
                if (!dataDir.canWrite()) {
                    Logger.getLogger().d("DataPath not writable for meminfo -> " + dataPath);
                } else {
                    try {
                        meminfoJson = (new MemInfoUtils()).getMemInfoJson().toString();
                    } catch (Throwable e) {
                        Logger.getLogger().d("Collection failed in native crash; writing empty JSON", e);
                    }

                    File outputFile = new File(dataPath, "memory_info");
                    FileOutputStream outputStream = null;

                    try {
                        // false truncates any earlier file; a newline byte follows the JSON, and
                        // the descriptor is synced so the bytes reach storage before the crashing
                        // process ends.
                        outputStream = new FileOutputStream(outputFile, false);
                        outputStream.write(meminfoJson.getBytes("UTF-8"));
                        outputStream.write(10);
                        outputStream.getFD().sync();
                    } catch (Throwable e) {
                        Logger.getLogger().d("Write failed in native crash", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException ignored) {
                            }
                        }

                    }

                }
            } else {
                Logger.getLogger().d("DataPath not found or not a directory for meminfo -> " + dataPath);
            }
        }
    }

    @Keep
    public static void onNativeCrash() {
        Logger.getLogger().d("Handling native crash via JNI native bridge");
        writeMemInfoFile();
    }

    /**
     * The directory is ignored; the lower-cased name decides, so both base.apk and Base.APK match.
     */
    public static boolean isApkFile(File directory, String fileName) {
        return fileName.toLowerCase().endsWith(".apk");
    }

    public static String getVersionCodeString(PackageInfo packageInfo) {
        // From API 28 the long version code is used; older releases have only the int field.
        return Build.VERSION.SDK_INT >= 28 ? Long.toString(packageInfo.getLongVersionCode()) : Integer.toString(packageInfo.versionCode);
    }

    /**
     * Appends installed split APK paths, then the APKs found in a verified-splits directory under
     * the app's data directory that is named with the version code string.
     */
    public static void addSplitSourceDirs(List<String> apkPathList, PackageInfo packageInfo) {
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        String[] splitSourceDirs = appInfo.splitSourceDirs;
        if (splitSourceDirs != null) {
            Collections.addAll(apkPathList, splitSourceDirs);
        }

        File splitInstalledApksDir = new File(appInfo.dataDir, common.MessageFormatter.concat("files/splitcompat/", getVersionCodeString(packageInfo), "/verified-splits"));
        if (!splitInstalledApksDir.exists()) {
            Logger.getLogger().d("No dynamic features found at " + splitInstalledApksDir.getAbsolutePath());
        } else {
            File[] splitApks = splitInstalledApksDir.listFiles(apkFilter);
            // listFiles returns null on an I/O error or when the path is not a directory; this is
            // treated as no APKs.
            if (splitApks == null) {
                splitApks = new File[0];
            }

            Logger.getLogger().d("Found " + splitApks.length + " APKs in " + splitInstalledApksDir.getAbsolutePath());
            File[] apkFiles = splitApks;
            int count = splitApks.length;

            for(int i = 0; i < count; ++i) {
                File splitApk = apkFiles[i];
                Logger.getLogger().d("Adding " + splitApk.getName() + " to classpath.");
                apkPathList.add(splitApk.getAbsolutePath());
            }

        }
    }

    /**
     * Returns two pathSeparator-joined strings: element 0 lists the base APK, split APKs and
     * shared library files; element 1 lists ABI library directories, each APK's internal lib
     * directory, java.library.path and nativeLibraryDir.
     */
    public String[] composeLibraryPaths(String architecture) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), getBufferSize());
            ArrayList<String> tmp = new ArrayList<>(10);
            tmp.add(packageInfo.applicationInfo.sourceDir);
            if (isSplitCompatEnabled()) {
                addSplitSourceDirs(tmp, packageInfo);
            }

            String[] sharedLibFiles = packageInfo.applicationInfo.sharedLibraryFiles;
            if (sharedLibFiles != null) {
                Collections.addAll(tmp, sharedLibFiles);
            }

            ArrayList<String> tmp2 = new ArrayList<>(10);
            // With nativeLibraryDir /data/app/x/lib/arm64 and ABI arm64-v8a, this adds
            // /data/app/x/lib/arm64-v8a and then /data/app/x/lib/arm64.
            File parent = (new File(packageInfo.applicationInfo.nativeLibraryDir)).getParentFile();
            if (parent != null) {
                tmp2.add((new File(parent, architecture)).getPath());
                // arm64 is tested first because arm64 names also start with arm.
                if (architecture.startsWith("arm64")) {
                    tmp2.add((new File(parent, "arm64")).getPath());
                } else if (architecture.startsWith("arm")) {
                    tmp2.add((new File(parent, "arm")).getPath());
                }
            }

            for (String fileName : tmp) {
                // This suffix check is case-sensitive; a match becomes for example
                // base.apk!/lib/arm64-v8a, a path inside the archive.
                if (fileName.endsWith(".apk")) {
                    tmp2.add(fileName + "!/lib/" + architecture);
                }
            }

            tmp2.add(System.getProperty("java.library.path"));
            tmp2.add(packageInfo.applicationInfo.nativeLibraryDir);
            return new String[]{TextUtils.join(File.pathSeparator, tmp), TextUtils.join(File.pathSeparator, tmp2)};
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().e("Unable to compose package paths", e);
            // Rethrown unchecked, so initialize fails with it rather than returning false.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean initialize(String inputDataPath, AssetManager assetManager) {
        // Stored before anything can fail, so writeMemInfoFile has a directory even if path
        // composition or native init fails.
        dataPath = inputDataPath;
        String[] libraryPaths = this.composeLibraryPaths(Build.CPU_ABI);
        if (libraryPaths.length < 2) {
            return false;
        } else {
            String classPaths = libraryPaths[0];
            String libPaths = libraryPaths[1];
            boolean result = false;
            if (nativeLoaded) {
                // The native side gets class paths, library paths and the data directory in that
                // order.
                result = this.nativeInit(new String[]{classPaths, libPaths, inputDataPath}, assetManager);
            }

            return result;
        }
    }

    private native boolean nativeInit(String[] paths, Object assetManager);
}
