/*
 * Holds the warning text that is logged when no Context is available for an experiment request.
 */
package com.priravex.sdk.android.abtest.entity;

public class ErrorMessages {
    public static final String message = "context参数为空|context参数不能为空，详见问题连接：" + "67316";
}
