package com.vungle.ads;

/**
 * Build constants for the Vungle Android SDK.
 */
public final class A_2 {
  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  /**
   * Fixed for release builds, so debug-only paths guarded by this stay off.
   */
  public static final boolean DEBUG = false;

  public static final String OMSDK_PARTNER_NAME = "Vungle";

  public static final String LIBRARY_PACKAGE_NAME = "com.vungle.ads";

  /**
   * Encodes the version name: 7.7.1 gives 7*10000 + 7*100 + 1 = 70701.
   */
  public static final int VERSION_CODE = 70701;

  public static final String VERSION_NAME = "7.7.1";

}
