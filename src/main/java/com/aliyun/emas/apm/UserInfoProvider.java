/*
 * Singleton user provider whose id and nickname sit in static fields, so values set through
 * instance are global and read back as null until set.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.user.UserProvider;

public final class UserInfoProvider implements UserProvider {
    public static final UserInfoProvider instance = new UserInfoProvider();

    private static String userId;
    private static String userNick;

    private UserInfoProvider() {
    }

    public final void setUserId(String userId) {
        UserInfoProvider.userId = userId;
    }

    public final void setUserNick(String userNick) {
        UserInfoProvider.userNick = userNick;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserNick() {
        return userNick;
    }


}
