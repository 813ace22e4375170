/*
 * Supplies event rules from settings taken from the cache file, the remote settings service, or a
 * built-in default holding only an enabled crash rule. init reads the cache, registers for app
 * lifecycle events and, in the main process only, fetches remote settings on the executor. Coming
 * back to the foreground after 30 minutes or more in background fetches again. settingsRef holds
 * the latest Settings for synchronous reads. The task in settingsTaskRef completes once, with the
 * first Settings to arrive, so async callers get that one even after a refresh replaces
 * settingsRef.
 */
package com.aliyun.emas.apm.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.util.CommonUtils;
import com.aliyun.emas.apm.util.HmacUtils;
import com.aliyun.emas.apm.util.ProcessUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsController implements SettingProvider, LifecycleObserver {
    private final Application application;
    private final ApmOptions options;
    private SettingsCache cache;
    /**
     * Null until cached, fetched or default settings are in place; getEventRuleSync returns null
     * during that window.
     */
    private final AtomicReference<Settings> settingsRef = new AtomicReference<>();
    /**
     * Completed at most once through trySetResult; later results are ignored, which is why each
     * refresh also writes settingsRef.
     */
    private final AtomicReference<TaskCompletionSource<Settings>> settingsTaskRef = new AtomicReference<>(new TaskCompletionSource<>());
    private Executor executor;

    /**
     * Set from elapsedRealtime, which wall-clock changes do not move, so the user changing the
     * time cannot skew the 30-minute gap checked in onForeground.
     */
    private long backgroundTimestamp = 0L;
    private final Logger logger;
    private final Settings defaultSettings;

    public SettingsController(@NonNull Context context, @NonNull ApmOptions options, @NonNull Logger logger){
        // Keeps the Application itself, so the controller does not hold on to an Activity context.
        if (context instanceof Application){
            application = (Application) context;
        }else{
            application = (Application) context.getApplicationContext();
        }
        this.options = options;
        this.logger = logger;
        defaultSettings = new Settings();
        final EventRule crash = new EventRule();
        crash.setEventId("crash");
        crash.setEnable(true);
        // Used only when nothing was cached and the fetch failed or gave no settings; the crash
        // rule has no sample rate set, so its getSampleRate returns 0.0.
        defaultSettings.putRule("crash", crash);
    }

    private static void deliverRule(TaskCompletionSource<EventRule> taskCompletionSource, String eventId, Settings settings){
        taskCompletionSource.trySetResult(settings.getRule(eventId));
    }

    @NonNull
    @Override
    public Task<EventRule> getEventRuleAsync(@NonNull String eventId) {
        TaskCompletionSource<EventRule> taskCompletionSource = new TaskCompletionSource<>();
        // The listener runs on the executor once settings arrive, or straight away if the task has
        // already completed; the returned task gets null when no rule exists for the id.
        settingsTaskRef.get().getTask().addOnSuccessListener(executor, settings -> deliverRule(taskCompletionSource, eventId, settings));
        return taskCompletionSource.getTask();
    }

    @Nullable
    @Override
    public EventRule getEventRuleSync(@NonNull String eventId) {
        if (settingsRef.get() != null){
            return settingsRef.get().getRule(eventId);
        }
        return null;
    }


    @NonNull
    public Map<String, EventRule> getEventRules(){
        // Needs settings to be loaded first, since settingsRef is null until then.
        return settingsRef.get().getRules();
    }

    @NonNull
    public Task<Settings> getSettingsTask() {
        return settingsTaskRef.get().getTask();
    }

    /**
     * Needs setExecutor to have been called first, because the main-process fetch is handed to
     * that executor.
     */
    public void init(){
        cache = new SettingsCache(application.getApplicationContext(), logger);
        // 从缓存加载配置
        loadCachedSettings();
        AppLifecycleSubject.getInstance().addObserver(this);

        // if main process, fetch settings now.
        fetchIfMainProcess();
    }

    private void loadCachedSettings(){
        Settings settings = null;
        final JSONObject fileContent = cache.readCache();
        if (fileContent == null){
            return;
        }
        try {
            settings = SettingsParser.parseSettings(fileContent);
        }catch (JSONException e){
            logger.e("cache setting data parse error. errorMsg=" + e.getMessage(), e);
        }
        // A failed parse leaves the state untouched, so the remote fetch or the default can still
        // fill it.
        if (settings != null){
            settingsRef.set(settings);
            settingsTaskRef.get().trySetResult(settings);
        }
    }

    private void fetchIfMainProcess(){
        // check is main process.
        if (!ProcessUtils.isMainProcess(application)) {
            // Other processes never fetch or write the cache; if no cache file exists, their
            // settings stay null and async rule requests stay pending.
            return;
        }
        executor.execute(this::fetchSettings);
    }


    private void useDefaultSettings(){
        // Fills in only when no settings exist yet, so a failed refresh keeps the cached or
        // earlier fetched settings.
        if (settingsRef.get() == null){
            settingsRef.set(defaultSettings);
            settingsTaskRef.get().trySetResult(defaultSettings);
        }
    }

    @Override
    public void onBackground(@NonNull Activity activity) {
        backgroundTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    public void onForeground(@NonNull Activity activity) {
        // refresh settings if the app was in background for 30 minutes or more.
        final long foregroundDuration = SystemClock.elapsedRealtime() - backgroundTimestamp;
        // if backgroundTimestamp == 0, the app has not gone to background yet.
        if (backgroundTimestamp != 0 && foregroundDuration >= 30 * 60 * 1000){
            // Example: going to background at 1,000,000 ms and returning at 2,900,000 ms gives
            // 1,900,000 ms, which is above 1,800,000, so the settings are fetched again.
            fetchIfMainProcess();
        }
    }

    /**
     * set Task Executor
     */
    public void setExecutor(@NonNull Executor executor){
        this.executor = executor;
    }

    /**
     * set the transform used to parse the rule of an event
     * @param eventId EventId
     * @param transform EventRuleTransform
     */
    @Override
    public void setTransform(@NonNull String eventId, @NonNull EventRuleTransform transform) {
        // Registration is global through SettingsParser, so it affects every Settings instance;
        // raw rules already held become buildable on their next getRule.
        SettingsParser.registerTransform(eventId, transform);
    }

    private JSONObject fetchRemoteSettings() throws IOException, JSONException {
        String body;

        JSONObject json = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(buildSettingsUrl()).openConnection();
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            connection.connect();

            // Only status 200 is parsed; any other code logs the error body and returns null,
            // which leads fetchSettings to the default path.
            if (connection.getResponseCode() == 200){
                inputStream = connection.getInputStream();
                body = CommonUtils.streamToString(inputStream);
                json = new JSONObject(body);
                // getBoolean throws JSONException when "success" is missing, which fetchSettings
                // handles as a failed fetch.
                boolean success = json.getBoolean("success");
                if (success){
                    json = json.getJSONObject("data");
                }else{
                    json = null;
                }
            }else{
                inputStream = connection.getErrorStream();
                body = CommonUtils.streamToString(inputStream);
                logger.w("settings request fail. responseCode=" + connection.getResponseCode() + ", msg=" + body);
            }
        }finally {
            if (connection != null){
                connection.disconnect();
            }
            CommonUtils.closeSafely(inputStream);
        }
        return json;
    }

    /**
     * build request url
     * @return url
     */
    private String buildSettingsUrl(){
        final String requestUrl;
        // The setting services ((pre-)setting-emas.aliyuncs.com) can't be had here: the setting
        // valvora.base_url points the request at the backend stand-in, as it does the app's API.
        String base = System.getProperty("valvora.base_url", "http://127.0.0.1:8080/");
        if (!options.isOnline()){
            requestUrl = base + "api/v1/sample";
        }else{
            requestUrl = base + "api/v1/sample";
        }
        // Signature covers "appId=<key>@android&timestamp=<ms>" with the app secret; timestamp
        // comes from wall clock.
        String appId = options.getAppKey() + "@android";
        long timestamp = System.currentTimeMillis();
        String entity = "appId=" + appId + "&timestamp=" + timestamp;
        // The sign ties the query to the app secret and the current time; the secret itself is not
        // sent.
        String sign = HmacUtils.getHmac(entity, options.getAppSecret());
        return requestUrl + "?" + entity + "&sign=" + sign;
    }

    private void fetchSettings(){
        Exception err = null;

        try {
            final JSONObject settingsJson = fetchRemoteSettings();

            Settings settings = SettingsParser.parseSettings(settingsJson);
            // A null settingsJson (non-200 status or success=false) arrives here as null Settings
            // and falls back to the defaults.
            if (settings != null){
                settingsRef.set(settings);
                settingsTaskRef.get().trySetResult(settings);
            }else{
                useDefaultSettings();
            }
            // writeCache ignores null, so a failed response leaves the previous cache file in
            // place.
            cache.writeCache(settingsJson);
            return;
        }catch (JSONException e){
            err = e;
        }catch (IOException e){
            err = e;
        }
        logger.w("fetch settings error.", err);
        useDefaultSettings();

    }
}
