/*
 * Exposes 35 id values as static fields of a class whose private constructor stops instantiation.
 * The fields are not final, so callers read each value at run time rather than having it inlined
 * as a compile-time constant, and any code may reassign one.
 */
package com.vungle.ads;

/** Drawable resource ids used by the Vungle Android SDK. */
public final class t0_2 {
  /**
   * Values 2131165525 through 2131165543 run consecutively, one per field in declaration order,
   * across these first nineteen fields; changing one field's value does not shift the others.
   */
  public static int common_full_open_on_phone = 2131165525;

  public static int common_google_signin_btn_icon_dark = 2131165526;

  public static int common_google_signin_btn_icon_dark_focused = 2131165527;

  public static int common_google_signin_btn_icon_dark_normal = 2131165528;

  public static int common_google_signin_btn_icon_dark_normal_background = 2131165529;

  public static int common_google_signin_btn_icon_disabled = 2131165530;

  public static int common_google_signin_btn_icon_light = 2131165531;

  public static int common_google_signin_btn_icon_light_focused = 2131165532;

  public static int common_google_signin_btn_icon_light_normal = 2131165533;

  public static int common_google_signin_btn_icon_light_normal_background = 2131165534;

  public static int common_google_signin_btn_text_dark = 2131165535;

  public static int common_google_signin_btn_text_dark_focused = 2131165536;

  public static int common_google_signin_btn_text_dark_normal = 2131165537;

  public static int common_google_signin_btn_text_dark_normal_background = 2131165538;

  public static int common_google_signin_btn_text_disabled = 2131165539;

  public static int common_google_signin_btn_text_light = 2131165540;

  public static int common_google_signin_btn_text_light_focused = 2131165541;

  public static int common_google_signin_btn_text_light_normal = 2131165542;

  public static int common_google_signin_btn_text_light_normal_background = 2131165543;

  /**
   * A gap precedes this pair, which sits at 2131165562 and 2131165563 rather than right after the
   * previous block.
   */
  public static int googleg_disabled_color_18 = 2131165562;

  public static int googleg_standard_color_18 = 2131165563;

  /**
   * Another gap; this pair holds 2131165730 and 2131165731.
   */
  public static int liftoff_icon_mute = 2131165730;

  public static int liftoff_icon_unmute = 2131165731;

  /**
   * From here 2131165958 through 2131165965 run consecutively over eight fields.
   */
  public static int notification_action_background = 2131165958;

  public static int notification_bg = 2131165959;

  public static int notification_bg_low = 2131165960;

  public static int notification_bg_low_normal = 2131165961;

  public static int notification_bg_low_pressed = 2131165962;

  public static int notification_bg_normal = 2131165963;

  public static int notification_bg_normal_pressed = 2131165964;

  public static int notification_icon_background = 2131165965;

  /**
   * Skips 2131165966; 2131165967 through 2131165970 then run consecutively to the last field.
   */
  public static int notification_template_icon_bg = 2131165967;

  public static int notification_template_icon_low_bg = 2131165968;

  public static int notification_tile_bg = 2131165969;

  public static int notify_panel_notification_icon_bg = 2131165970;

  private t0_2() {}
}
