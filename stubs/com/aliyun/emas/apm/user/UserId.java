// Stand-in for Aliyun EMAS APM's UserId event payload (the SDK class is not held).
package com.aliyun.emas.apm.user;

public final class UserId {
    private final String value;

    public UserId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
