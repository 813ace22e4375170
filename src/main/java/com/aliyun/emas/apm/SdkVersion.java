package com.aliyun.emas.apm;

public abstract class SdkVersion {

  /**
   * Returns null when the build info class cannot be loaded, otherwise a fixed version string.
   */
  public static String getSdkVersion() {
    try {
      // Touching the class fails with NoClassDefFoundError when it is not on the classpath.
      buildinfo.BuildConfig.instance.getClass();
      return "2.2.10";
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
