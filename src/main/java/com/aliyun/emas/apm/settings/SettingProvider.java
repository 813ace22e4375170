package com.aliyun.emas.apm.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

/**
 * Source of per-event rules, either waiting for settings to load or returning what is loaded now.
 */
public interface SettingProvider {

    /**
     * get EventRule Async
     * @return task
     */
    @NonNull
    Task<EventRule> getEventRuleAsync(@NonNull String eventId);

    /**
     * get EventRule Sync
     * @return rule
     */
    @Nullable
    EventRule getEventRuleSync(@NonNull String eventId);

    /**
     * set EventRuleTransform
     */
    void setTransform(@NonNull String eventId, @NonNull EventRuleTransform transform);
}
