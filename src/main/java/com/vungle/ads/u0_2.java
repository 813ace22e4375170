package com.vungle.ads;

/** Raw resource ids used by the Vungle Android SDK. */
public final class u0_2 {
  /**
   * Both raw ids name the same measurement script version and belong together.
   */
  public static int omid_session_client_v1_6_2 = 2131820555;

  public static int omsdk_v1_6_2 = 2131820556;

  /**
   * Private constructor keeps this holder of constants from being instantiated.
   */
  private u0_2() {}
}
