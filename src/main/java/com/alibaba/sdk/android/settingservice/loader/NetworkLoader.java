/*
 * Fetches configuration for a set of services from a remote HTTP endpoint and turns the reply into
 * ConfigEntry objects keyed by service name. load opens a POST to scheme + host + "/api/v1/config"
 * and sends the JSON body from buildBody. That body carries an HMAC-SHA1 signature, keyed with the
 * inherited secret, over a query string of the same fields. A 200 response is passed to
 * parseResponse. scheme, host and sdkVersion are mutable fields read on each load, so setters take
 * effect only for later loads. Errors while connecting, reading or parsing are logged and give
 * null.
 */
package com.alibaba.sdk.android.settingservice.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.logger.ILog;
import com.alibaba.sdk.android.settingservice.SettingServiceLog;
import com.alibaba.sdk.android.settingservice.model.ConfigEntry;
import com.alibaba.sdk.android.tool.CryptUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器上拉取配置信息
 */
public class NetworkLoader extends BaseLoader {

    private final static ILog logger = SettingServiceLog.getLogger("NetworkLoader");
    private String scheme = "https://";
    private String host = "setting-emas.aliyuncs.com";
    /**
     * Empty by default; setSdkVersion ignores empty values, so once set it cannot be cleared back
     * to empty.
     */
    private String sdkVersion = "";

    public NetworkLoader(String appId, String sdkId) {
        super(appId, sdkId);
    }

    public void setSdkVersion(String sdkVersion) {
        if (!TextUtils.isEmpty(sdkVersion)) {
            this.sdkVersion = sdkVersion;
        }
    }

    /**
     * 设置默认的服务器地址
     *
     * @param host 服务器域名
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 传入 true 时使用 https，否则使用 http
     */
    public void setHttps(boolean isHttps) {
        scheme = isHttps ? "https://" : "http://";
    }


    /**
     * 获取App版本
     *
     * @param context 上下文
     * @return App版本号
     */
    private String getAppVersion(Context context) {
        String appVersion = "";
        try {
            // A lookup failure is logged and leaves an empty version, so the request is still
            // built and sent.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {
            logger.w("getAppVersion failed.", ignore);
        }
        return appVersion;
    }


    /**
     * 将拉取的配置信息转化为HttpBody
     *
     * @param context  上下文
     * @param services 该SDK所使用到的所有服务
     * @return HttpBody
     */
    private String buildBody(Context context, Set<String> services) {
        StringBuilder builder = new StringBuilder("appId=");
        String appVersion = getAppVersion(context);
        // One timestamp value goes into both the signed string and the JSON body, so the two
        // agree.
        long timestamp = System.currentTimeMillis();
        String service = joinServices(services);
        // The signed string is a fixed-order query string, for example
        // "appId=X@android&appVersion=1.0&osType=ANDROID&osVersion=29&sdkId=...&timestamp=...".
        // Its field order and values must match the JSON fields below, or the server-side
        // signature check would see different input.
        builder.append(appId).append("@android&appVersion=").append(appVersion).append("&osType=ANDROID&osVersion=");
        int osVersion = Build.VERSION.SDK_INT;
        builder.append(osVersion).append("&sdkId=")
                .append(sdkId).append("&sdkVersion=")
                .append(sdkVersion).append("&service=").append(service).append("&timestamp=")
                .append(timestamp);
        try {
            // If signing or JSON building throws, an empty string is returned and load still posts
            // it as the body.
            String sign = CryptUtils.getHmacSha1(secret, builder.toString());
            JSONObject json = new JSONObject();
            json.put("appId", appId + "@android");
            json.put("appVersion", appVersion);
            json.put("osType", "ANDROID");
            json.put("osVersion", osVersion);
            json.put("sdkId", sdkId);
            json.put("sdkVersion", sdkVersion);
            json.put("service", service);
            json.put("timestamp", timestamp);
            json.put("sign", sign);
            return json.toString();
        } catch (Exception ignore) {
            logger.w("getBody failed.", ignore);
        }
        return "";
    }

    /**
     * 拼接SDK所要拉取配置的服务列表，以英文逗号分隔
     *
     * @param services SDK所要拉取配置的服务列表
     * @return 服务列表
     */
    private String joinServices(Set<String> services) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        // A null set throws here; the Throwable catch in load turns that into a null result.
        // Example: {a, b} gives "a,b" in the set's iteration order; an empty set gives an empty
        // string.
        for (String service : services) {
            builder.append(service);
            // Comparing the running count with the set size skips the comma after the last
            // element.
            if (++count != services.size()) {
                builder.append(',');
            }
        }
        return builder.toString();
    }

    /**
     * 从服务器端拉取最新配置
     *
     * @param context  上下文
     * @param services 需要拉取配置的服务列表
     * @return 远程服务器端拉取到的配置信息
     */
    @Override
    public Map<String, ConfigEntry> load(Context context, Set<String> services) {
        if (context == null) {
            return null;
        }
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        BufferedReader rd = null;
        try {
            // 1.构建链接
            URL url = new URL(scheme + host + "/api/v1/config");
            connection = (HttpURLConnection) url.openConnection();

            // 2.设置请求头
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // Connect and read each time out after 20 seconds; a timeout surfaces as an
            // IOException and load returns null.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();

            // 3.设置内容
            out = new DataOutputStream(connection.getOutputStream());
            out.write(buildBody(context, services).getBytes("UTF-8"));
            out.flush();

            // Only HTTP 200 is parsed; any other status is logged at debug level and load returns
            // null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) // 正常
            {
                rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line terminators, so lines are joined directly with no separator.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                // The services argument does not filter the reply: every valid service the server
                // returns is included.
                return parseResponse(response.toString());
            } else {
                logger.d("code: " + connection.getResponseCode());
            }
        } catch (MalformedURLException ex) {
            logger.w("query failed", ex);
        } catch (IOException ex) {
            logger.w("query failed", ex);
        } catch (JSONException ex) {
            logger.w("query failed", ex);
        } catch (Throwable ex) {
            logger.w("query failed", ex);
        } finally {
            // Reader and stream are closed before the connection is released; each is
            // null-checked, so requests that failed partway are still cleaned up.
            closeSafely(rd);
            closeSafely(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void closeSafely(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ex) {
            logger.w("closeSafely failed.", ex);
        }
    }

    /**
     * 解析远程服务器的响应
     *
     * @param rsp 远程服务器的响应报文
     * @return 配置数据
     */
    private Map<String, ConfigEntry> parseResponse(String rsp) throws JSONException {
        JSONObject json = new JSONObject(rsp);
        // A missing data object or appConf array throws JSONException, which load logs and turns
        // into null.
        JSONArray configs = json.getJSONObject("data").getJSONArray("appConf");
        long now = System.currentTimeMillis();
        HashMap<String, ConfigEntry> serviceConfigs = new HashMap<String, ConfigEntry>();
        for (int i = 0; i != configs.length(); ++i) {
            JSONObject jsonEntry = configs.getJSONObject(i);
            String service = jsonEntry.optString("service");
            JSONObject serviceConfig = jsonEntry.optJSONObject("conf");
            // Entries with no service name, or with a missing or empty conf object, are skipped.
            if (!TextUtils.isEmpty(service) && serviceConfig != null && serviceConfig.length() > 0) {
                ConfigEntry entry = new ConfigEntry(service, 2);
                // ttl is multiplied by 1000, so 300 becomes 300000. A missing ttl reads as 0, and
                // FileLoader.serialize would drop such an entry if it were saved.
                entry.ttl = jsonEntry.optLong("ttl") * 1000;
                entry.config = serviceConfig;
                // Every entry from one response shares the same updateTime.
                entry.updateTime = now;
                // A repeated service name keeps the last matching entry in the array.
                serviceConfigs.put(service, entry);
            }
        }
        return serviceConfigs;
    }
}
