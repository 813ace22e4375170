/*
 * Resolves the identifiers sent with A/B requests. getDeviceId prefers a custom id from the config
 * options over the UMID, and getUserIdentifier prefers the puid over that device id.
 */
package com.priravex.sdk.android.abtest.util;

import android.content.Context;

import com.quick.qt.commonsdk.utils.UMUtils;
import com.priravex.sdk.android.abtest.QTABTestConfigOptions;

/**
 * UMID/PUID工具
 */
public class DeviceIdUtil {


    /**
     * 获取当前用户的唯一标识：优先使用 PUID，否则使用设备 ID
     */
    public static String getUserIdentifier(Context context, QTABTestConfigOptions options) {
        // Only a null puid falls back to the device id; an empty puid string is returned as it is.
        if (UMUtils.getPuid(context) != null) {
            return UMUtils.getPuid(context);
        } else {
            return getDeviceId(context, options);
        }
    }

    /**
     * 获取设备的 UMID
     */
    public static String getDeviceId(Context context, QTABTestConfigOptions options) {
        /*
            1. 优先匹配配置传入的 deviceId
            2. 若没有配置传入 deviceId，则使用 UMUtils 获取的 UMID
         */
        if (options != null && options.getCustomDeviceId() != null) {
            return options.getCustomDeviceId();
        } else {
            return UMUtils.getUMId(context);
        }
    }

    public static String getPuid(Context context) {
        return UMUtils.getPuid(context);
    }
}
