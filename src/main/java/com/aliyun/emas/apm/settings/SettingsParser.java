/*
 * Turns the settings JSON into a Settings object and keeps a process-wide registry of
 * EventRuleTransform per event id. Each entry in "rules" that has a registered transform is built
 * now. The others are stored as raw JSON and built later by Settings.getRule once a transform is
 * registered. applyRuleJson runs after the transform, so the JSON's eventId, enable and sampleRate
 * override whatever the transform set.
 */
package com.aliyun.emas.apm.settings;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SettingsParser {
    /**
     * Registering the same event id again replaces the earlier transform.
     */
    private static final Map transforms = new HashMap();

    public static void registerTransform(String eventId, EventRuleTransform transform){
        transforms.put(eventId, transform);
    }

    @Nullable
    public static EventRuleTransform findTransform(String eventId){
        return (EventRuleTransform) transforms.get(eventId);
    }

    @Nullable
    public static Settings parseSettings(JSONObject json) throws JSONException {
        Settings settings = new Settings();
        if (json == null) {
            return null;
        }
        if (json.has("sampleRate")){
            settings.setDefaultSampleRate(json.getDouble("sampleRate"));
        }
        // parse rules; rules without a registered transform are kept raw
        if(json.has("rules")) {
            JSONArray array = json.optJSONArray("rules");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null){
                        // getString throws when eventId is missing, which ends the whole parse
                        // instead of skipping the entry.
                        String eventId = jsonObject.getString("eventId");
                        EventRuleTransform transform = findTransform(eventId);
                        /**
                         * 有对应的 transform 时直接解析, 否则保存原始规则
                         */
                        if (transform != null){
                            final EventRule eventRule = transform.transformRule(jsonObject.optJSONObject("options"));
                            eventRule.setDefaultSampleRate(settings.getDefaultSampleRate());
                            applyRuleJson(eventRule, jsonObject);
                            settings.putRule(eventId, eventRule);
                        }else{
                            settings.putRawRule(eventId, jsonObject);
                        }
                    }
                }
            }
        }
        return settings;
    }

    public static void applyRuleJson(EventRule rule, JSONObject ruleJson) throws JSONException {
        rule.setEventId(ruleJson.getString("eventId"));
        // optBoolean turns a missing "enable" into false, so a rule must opt in explicitly.
        rule.setEnable(ruleJson.optBoolean("enable"));
        // Without its own sampleRate, the rule keeps null and getSampleRate falls back to the
        // default rate.
        if (ruleJson.has("sampleRate")){
            rule.setSampleRate(ruleJson.getDouble("sampleRate"));
        }
    }

}
