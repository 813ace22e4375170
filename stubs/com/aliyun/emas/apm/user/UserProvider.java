// Stand-in for Aliyun EMAS APM's UserProvider (the SDK interface is not held).
package com.aliyun.emas.apm.user;

public interface UserProvider {
    String getUserId();

    String getUserNick();
}
