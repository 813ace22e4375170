// Stand-in for Firebase Auth's AdditionalUserInfo (not served here): the provider's profile of the
// signed-in user, when the stand-in has one.
package com.google.firebase.auth;

import java.util.Map;

public class AdditionalUserInfo {
    private final String providerId;
    private final Map<String, Object> profile;

    AdditionalUserInfo(String providerId, Map<String, Object> profile) {
        this.providerId = providerId;
        this.profile = profile;
    }

    /**
     * Always null here; Firebase gives the provider's profile.
     */
    public Map<String, Object> getProfile() {
        return profile;
    }
}
