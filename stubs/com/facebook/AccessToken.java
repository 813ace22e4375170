// Stand-in for the Facebook SDK's AccessToken (sign-in service, a stand-in here): the token a
// Facebook login grants, with its user id and permissions.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
