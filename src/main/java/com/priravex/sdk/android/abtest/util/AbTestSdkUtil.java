/*
 * Checks that the host analytics SDK is initialized and new enough for A/B testing, and reports
 * experiment exposure events through QtTrackAgent. The support check compares a fixed version
 * string with a required one, numerically and segment by segment.
 */
package com.priravex.sdk.android.abtest.util;

import android.text.TextUtils;
import android.util.Log;

import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.commonsdk.UMConfigure;
import com.priravex.sdk.android.abtest.QTABTest;
import com.priravex.sdk.android.abtest.log.ABTestLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbTestSdkUtil {
    /**
     * 判断SDK 版本是否支持AbTest
     */
    public static boolean isCurrentSdkSupported() {
        return checkSdkVersion("1.6.2");
    }

    /**
     * 上报AB事件
     */
    public static void reportAbEvent(String experimentId, String groupId) {
        // The event carries a one-entry array serialized to a string under key ab, for example
        // [{"expid":"e1","gid":"g2"}]. A failure is only logged.
        try {
            JSONArray abJsonArray = new JSONArray();
            JSONObject abJson = new JSONObject();
            abJson.put("expid", experimentId);
            abJson.put("gid", groupId);
            abJsonArray.put(abJson);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ab", abJsonArray.toString());
            QtTrackAgent.onEventObject(QTABTest.shareInstance().getContext(), "$$_ab_test", map);
        } catch (Exception e) {
            Log.e("SDK Info","上报AB事件失败: " + e.getMessage());
        }
    }


    public static boolean checkSdkVersion(String neededVersion) {
        boolean is = false;
        // If UMConfigure is not initialized, the check fails whatever the version.
        if (!UMConfigure.isInit) {
            ABTestLog.error("SDK Info", "QT 采集服务SDK 未集成或未初始化");
            return is;
        }

        try {
            String version = "1.6.4.PX";
            String sdkHint = "QT 采集服务SDK 集成版本" + version;
            ABTestLog.info("SDK Info", sdkHint);
            // An empty required version counts as supported.
            return TextUtils.isEmpty(neededVersion) || isVersionNewer(version, neededVersion);
        } catch (Exception e) {
             ABTestLog.logException(e);
        }
        return is;
    }

    /**
     * Returns true when the strings are equal, or when the first unequal segment, scanning up to
     * neededVersion's length, is larger in targetVersion.
     */
    public static boolean isVersionNewer(String targetVersion, String neededVersion) {
        try {
            if (targetVersion.equals(neededVersion)) {
                return true;
            }
            String[] tv = targetVersion.split("\\.");
            String[] nv = neededVersion.split("\\.");
            for (int i = 0; i < nv.length; i++) {
                // A non-numeric or missing segment throws and yields false. For example,
                // "1.6.4.PX" against "1.6.2" compares 1=1, 6=6, then 4>2, and returns true before
                // it ever reaches "PX".
                int tvsubv = Integer.parseInt(tv[i]);
                int nvsubv = Integer.parseInt(nv[i]);
                if (tvsubv > nvsubv) {
                    return true;
                } else if (tvsubv < nvsubv) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


}
