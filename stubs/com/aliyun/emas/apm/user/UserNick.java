// Stand-in for Aliyun EMAS APM's UserNick event payload (the SDK class is not held).
package com.aliyun.emas.apm.user;

public final class UserNick {
    private final String value;

    public UserNick(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
