/*
 * Lets callers turn an event's "options" JSON into an EventRule; the default ignores the options
 * and returns a plain EventRule with nothing set.
 */
package com.aliyun.emas.apm.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventRuleTransform {

    /**
     * transform EventRule
     * @return EventRule
     */
    @NonNull
    default EventRule transformRule(@Nullable JSONObject options) throws JSONException {
        return new EventRule();
    }
}
