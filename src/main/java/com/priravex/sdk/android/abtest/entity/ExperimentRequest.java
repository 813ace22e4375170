/*
 * Builds the JSON body for an experiment query from SDK-wide state: the context held by QTABTest,
 * the app key, the device id, the puid, the global properties and the system params. The
 * constructor stores headers, paramName and params, but buildRequestJson reads only paramName from
 * them.
 */
package com.priravex.sdk.android.abtest.entity;

import android.content.Context;
import android.text.TextUtils;

import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.commonsdk.utils.UMUtils;
import com.priravex.sdk.android.abtest.QTABTest;
import com.priravex.sdk.android.abtest.log.ABTestLog;
import com.priravex.sdk.android.abtest.util.DeviceIdUtil;

import java.util.Map;

import org.json.JSONObject;

public class ExperimentRequest {
    public Map<String, String> headers;
    public JSONObject params;
    public String paramName;

    public ExperimentRequest(Map<String, String> headers, String paramName, JSONObject params) {
        this.headers = headers;
        this.params = params;
        this.paramName = paramName;
    }

    /**
     * Returns null when there is no context or no device id. Otherwise it returns an object, which
     * may be only partly filled if a put throws partway through.
     */
    public JSONObject buildRequestJson() {

        Context context = QTABTest.shareInstance().getContext();
        if (context == null) {
            ABTestLog.warn("QTExperimentRequest", ErrorMessages.message);
            return null;
        }
        String appKey = UMUtils.getAppkey(context);
        // The device id is the custom id from the config options when one is set, and the UMID
        // otherwise (see DeviceIdUtil).
        String deviceId = DeviceIdUtil.getDeviceId(context, QTABTest.shareInstance().getConfigOptions());
        if (TextUtils.isEmpty(deviceId)) {
            ABTestLog.error("QTExperimentRequest", "设备id不能为空，请确认SDK 初始化流程已正确执行。");
            return null;
        }
        String puid = UMUtils.getPuid(context);
        JSONObject systemParams = QtTrackAgent.constructSystemParams(context);
        String staticPropertiesJson = QtTrackAgent.getGlobalProperties(context);
        JSONObject json = new JSONObject();
        try {
            json.put("ak", appKey);
            json.put("umid", deviceId);
            json.put("puid", puid);
            json.put("abv", "1.0.1");
            // A null or empty name leaves the param_name key out entirely rather than sending it
            // empty.
            if (paramName != null && !TextUtils.isEmpty(paramName)) {
                json.put("param_name", paramName);
            }
            json.put("pm", "android");
            // The gp key is added only when the global properties string parses as a JSON object.
            // A parse failure is swallowed, and the request is built without gp.
            if (staticPropertiesJson != null && !TextUtils.isEmpty(staticPropertiesJson)) {
                try {
                    JSONObject staticJson = new JSONObject(staticPropertiesJson);
                    json.put("gp", staticJson);
                } catch (Exception e) {
                    //构造gp对象
                }
            }
            // The ts value is the device clock in milliseconds at build time.
            json.put("ts", System.currentTimeMillis());
            json.put("sp", systemParams);
        } catch (Exception e) {
            ABTestLog.error("QTExperimentRequest", e.getMessage());
        }
        return json;
    }
}
