/*
 * Static entry point that gathers options before start and then routes calls to the running
 * ApmContext. preStart stores the options, and start initializes the default ApmContext from them.
 * The started flag decides each setter's path: once started, values are published as events
 * through the context's Publisher. Before that, custom keys go to CustomKeyValueStore, and user id
 * or nick are folded into the stored options so the context reads them when it is built.
 */
package com.aliyun.emas.apm;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.logger.LoggerLevel;
import com.aliyun.emas.apm.user.UserId;
import com.aliyun.emas.apm.user.UserNick;
import com.aliyun.emas.apm.util.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class Apm {
    /**
     * Set only by a start attempt and kept true only if initialization succeeds; any failure
     * resets it so start can be called again.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static ApmOptions options;

    public static void preStart(@NonNull ApmOptions apmOptions) {
        // Ignored after a successful start, because the context has already been built from the
        // earlier options.
        if(!started.get()) {
            options = apmOptions;

            try {
                // Any failure in the adapter's pre-start call is swallowed, and the options stay
                // stored.
                AliHaAdapter.getInstance().preStart(options.getApplication());
            } catch (Throwable ignored) {
            }

        }
    }

    public static void setCustomKey(@NonNull String key, @NonNull String value) {
        // Values are trimmed and then cut to 1024 characters; for example, a 1500-character key
        // keeps its first 1024.
        key = key.trim();
        value = value.trim();
        if(key.length() > 1024) {
            key = key.substring(0, 1024);
        }

        if(value.length() > 1024) {
            value = value.substring(0, 1024);
        }

        if(started.get()) {
            ApmContext.getInstance().get(Publisher.class).publish(new Event(CustomKeyValue.class, new CustomKeyValue(key, value)));
        } else {
            // Buffered before start. ApmContext registers this same store as the
            // CustomKeyValueProvider component.
            CustomKeyValueStore.getInstance().add(key, value);
        }

    }

    public static void setLoggerLevel(@NonNull LoggerLevel loggerLevel) {
        ApmLogger.Companion.setLevel(loggerLevel.getLevel());
    }

    public static void setUserId(@Nullable String userId) {
        if(started.get()) {
            // Over 128 characters, a debuggable app throws; otherwise nothing is stored and the
            // current id stays.
            if(!TextUtils.isEmpty(userId) && userId.length() > 128) {
                if(CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                }
            } else {
                UserInfoProvider.instance.setUserId(userId);
                ApmContext.getInstance().get(Publisher.class).publish(new Event(UserId.class, new UserId(userId)));
            }
        } else if(options != null) {
            if(!TextUtils.isEmpty(userId) && userId.length() > 128) {
                if(CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                }
            } else {
                options = (new ApmOptions.Builder(options)).setUserId(userId).build();
            }
        }

    }

    /**
     * Follows the same rules as setUserId: a 128-character limit, publishing once started, and
     * folding into the options before that.
     */
    public static void setUserNick(@Nullable String userNick) {
        if(started.get()) {
            if(!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                if(CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                }
            } else {
                UserInfoProvider.instance.setUserNick(userNick);
                ApmContext.getInstance().get(Publisher.class).publish(new Event(UserNick.class, new UserNick(userNick)));
            }
        } else if(options != null) {
            if(!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                if(CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                }
            } else {
                options = (new ApmOptions.Builder(options)).setUserNick(userNick).build();
            }
        }

    }

    public static boolean start() {
        try {
            // Only the caller that flips the flag from false attempts initialization. Calls made
            // while it is already true fall through and return false.
            if(started.compareAndSet(false, true)) {
                if(ApmContext.initialize(options) != null) {
                    Log.i("Apm", "Apm initialization successful");
                    return true;
                }

                Log.i("Apm", "Apm initialization unsuccessful");
                // ApmContext.initialize returns null when no options were set, for example start
                // without preStart, so the flag is cleared to permit a retry.
                started.set(false);
            }
        } catch (Exception e) {
            started.set(false);
        }

        return false;
    }
}
