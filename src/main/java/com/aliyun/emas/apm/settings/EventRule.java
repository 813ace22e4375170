/*
 * Holds one event's collection rule: its id, an on/off flag and a sample rate that falls back from
 * the rule's own value to the settings-wide default and then to zero.
 */
package com.aliyun.emas.apm.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventRule {
    private String eventId;
    private boolean enable;
    private Double sampleRate;
    private Double defaultSampleRate;

    public void setEventId(String eventId){
        this.eventId = eventId;
    }

    @NonNull
    public String getEventId(){
        return eventId;
    }


    /**
     * get sampleRate
     * @return the rule's sampleRate, else the default sampleRate, else 0
     */
    @NonNull
    public Double getSampleRate(){
        // Example: if sampleRate is null and the default is 0.25, this returns 0.25; if both are
        // null, it returns 0.0.
        if (sampleRate != null){
            return sampleRate;
        }else if (defaultSampleRate != null){
            return defaultSampleRate;
        }else{
            return 0D;
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSampleRate(@Nullable Double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setDefaultSampleRate(Double sampleRate){
        this.defaultSampleRate = sampleRate;
    }
}
