/*
 * Keeps the parsed rules of one settings payload: rules already built by a transform, raw JSON
 * rules whose transform was missing at parse time, and a settings-wide default sample rate.
 * getRule builds a raw rule the first time it is asked for, once a transform for that event has
 * been registered. It then stores the built rule in rules, so later calls skip the JSON.
 */
package com.aliyun.emas.apm.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    /**
     * Maps an event id to that rule's JSON object; entries stay here even after getRule has built
     * them.
     */
    private Map rawRules = new HashMap();
    private final Map<String, EventRule> rules = new ConcurrentHashMap<>();

    private Double defaultSampleRate;

    public void putRawRule(String eventId, JSONObject rule){
        this.rawRules.put(eventId, rule);
    }

    public Map<String, EventRule> getRules(){
        return this.rules;
    }

    public void putRule(String eventId, EventRule rule){
        this.rules.put(eventId, rule);
    }

    public EventRule getRule(String eventId){
        EventRule eventRule = rules.get(eventId);
        if (eventRule == null){
            // 尝试检查rawRules里面有没有
            JSONObject jsonRule = (JSONObject) rawRules.get(eventId);
            if (jsonRule != null){
                // 找到对应的eventId对应的 EventRuleTransform
                EventRuleTransform transform = SettingsParser.findTransform(eventId);
                if (transform != null){
                    try {
                        // 转步骤
                        eventRule = transform.transformRule(jsonRule.optJSONObject("options"));
                        SettingsParser.applyRuleJson(eventRule, jsonRule);
                        eventRule.setDefaultSampleRate(defaultSampleRate);
                        putRule(eventId, eventRule);
                    } catch (JSONException ignore) {}
                }
            }
        }
        return eventRule;
    }

    public Double getDefaultSampleRate() {
        return defaultSampleRate;
    }

    public void setDefaultSampleRate(Double defaultSampleRate) {
        this.defaultSampleRate = defaultSampleRate;
    }
}
