/*
 * Creates one session id per instance from a random UUID, with non-alphanumeric characters
 * stripped and the rest lowercased. For example, 36 characters with four hyphens become 32.
 */
package com.aliyun.emas.apm;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class ApmSession {
    private static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{Alnum}]");
    private final String sessionId;

    public ApmSession() {
        this.sessionId = this.sanitize(UUID.randomUUID().toString());
    }

    private String sanitize(String sessionId) {
        return NON_ALNUM_PATTERN.matcher(sessionId).replaceAll("").toLowerCase(Locale.US);
    }

    @NonNull
    public String getSessionId() {
        return this.sessionId;
    }
}
