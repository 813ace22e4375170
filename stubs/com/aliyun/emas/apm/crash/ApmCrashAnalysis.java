// Stand-in for Aliyun EMAS APM's crash analysis product, ApmCrashAnalysis (the SDK is not held):
// it takes the process's uncaught exceptions (then hands them on to the handler it replaced),
// writes each crash and each recorded exception as a report file under files/emas-apm/crash, and
// gives the files to the APM reporter, which uploads them; a file the backend took is deleted.
// Files left by a crash go out at the next start.
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Deferred;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ApmCrashAnalysis {
    private static final String SDK_NAME = "crash";
    private static final String SDK_VERSION = "3.5.0";

    private final Context context;
    private final ApmSession session;
    private final SettingProvider settings;
    private final StartupTime startupTime;
    private final ExecutorService background;
    private final Reporter reporter;
    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    private ApmCrashAnalysis(ApmContext apm, ApmSession session, SettingProvider settings, StartupTime startupTime, ExecutorService background) {
        this.context = apm.getApplicationContext();
        this.session = session;
        this.settings = settings;
        this.startupTime = startupTime;
        this.background = background;
        this.reporter = apm.get(Reporter.class);
    }

    public static ApmCrashAnalysis create(ApmContext apm, ApmSession session,
                                          Deferred<CrashAnalysisNativeComponent> nativeComponent,
                                          Deferred<CrashAnalysisAnrComponent> anrComponent,
                                          Subscriber subscriber, SettingProvider settings, StartupTime startupTime,
                                          CustomKeyValueProvider keyValues, ExecutorService background, ExecutorService blocking) {
        ApmCrashAnalysis analysis = new ApmCrashAnalysis(apm, session, settings, startupTime, background);
        for (Object entry : keyValues.getCachedCustomKeyValues()) {
            CustomKeyValue kv = (CustomKeyValue) entry;
            analysis.customKeys.put(kv.getKey(), kv.getValue());
        }
        subscriber.subscribe(CustomKeyValue.class, event -> analysis.customKeys.put(event.getPayload().getKey(), event.getPayload().getValue()));
        settings.setTransform("crash", new EventRuleTransform() {
        });
        analysis.installHandler();
        background.execute(analysis::sendPendingReports);
        return analysis;
    }

    @NonNull
    public static ApmCrashAnalysis getInstance() {
        ApmCrashAnalysis analysis = ApmContext.getInstance().get(ApmCrashAnalysis.class);
        if (analysis == null) {
            throw new IllegalStateException("ApmCrashAnalysisComponent is not among the APM components");
        }
        return analysis;
    }

    public void setCustomKey(@NonNull String key, @NonNull String value) {
        customKeys.put(key, value);
    }

    /** Writes a non-fatal report for [throwable] and sends it. */
    public void recordException(@NonNull Throwable throwable) {
        File file = write("exception", Thread.currentThread(), throwable);
        if (file != null) background.execute(() -> send(file));
    }

    private void installHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                EventRule rule = settings.getEventRuleSync("crash");
                if (rule == null || rule.isEnable()) {
                    write("crash", thread, throwable);
                }
            } catch (Throwable ignored) {
            } finally {
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** The directory of the reports waiting for upload. */
    public File getReportDir() {
        return new File(context.getFilesDir(), "emas-apm/crash");
    }

    private File write(String eventId, Thread thread, Throwable throwable) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", throwable.getClass().getName());
            payload.put("message", String.valueOf(throwable.getMessage()));
            payload.put("thread", thread.getName());
            payload.put("stack", Log.getStackTraceString(throwable));
            payload.put("customKeys", new JSONObject(customKeys));
            EventRule rule = settings.getEventRuleSync(eventId);
            JSONObject report = new JSONObject();
            report.put("eventId", eventId);
            report.put("eventTime", System.currentTimeMillis());
            report.put("launchTime", startupTime.getEpochMillis());
            report.put("sessionId", session.getSessionId());
            report.put("sampleRate", rule == null ? 1.0 : rule.getSampleRate());
            report.put("payload", payload);
            File dir = getReportDir();
            dir.mkdirs();
            File file = new File(dir, eventId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".json");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            return file;
        } catch (Exception e) {
            Log.e("Apm", "crash report not written", e);
            return null;
        }
    }

    private void sendPendingReports() {
        File[] files = getReportDir().listFiles();
        if (files == null) return;
        for (File file : files) send(file);
    }

    private void send(File file) {
        try {
            byte[] bytes;
            try (InputStream in = new FileInputStream(file)) {
                bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
            }
            JSONObject report = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            ReportData data = new ReportData(report.getString("eventId"), report.getLong("eventTime"),
                    report.getLong("launchTime"), report.getJSONObject("payload"), new Sdk(SDK_VERSION, SDK_NAME),
                    null, (float) report.optDouble("sampleRate", 1.0), report.optString("sessionId"), file);
            reporter.report(data).addOnSuccessListener(background, result -> {
                if (result.getSuccess() && result.getFile() != null) result.getFile().delete();
            });
        } catch (Exception e) {
            Log.e("Apm", "crash report not sent: " + file, e);
        }
    }
}
