// Stand-in for the Aliyun video player SDK's ErrorCode (not served).
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN(0x20000000), ERROR_NETWORK_HTTP_404(0x20030194), ERROR_NETWORK_UNKNOWN(0x20030000);

    private final int value;

    ErrorCode(int value) { this.value = value; }

    public int getValue() { return value; }
}
