/*
 * Holds the bridge's result codes with their messages, log tag and map keys. JvmName fixes the
 * Java-facing class name as JSBridgeKt.
 */
@file:JvmName("JSBridgeKt")

package com.white.light.valvora.webview

internal const val CODE_SUCCESS = 0

internal const val CODE_FAIL_NO_METHOD = -1

internal const val CODE_FAIL_INVALID_PARAM = -3

/**
 * The timeout code sits at -1001, well apart from the small negative codes used for other
 * failures.
 */
internal const val CODE_FAIL_TIME_OUT = -1001

internal const val MESSAGE_SUCCESS = "success"

internal const val MESSAGE_FAIL_NO_METHOD = "方法未找到"

internal const val CODE_FAIL_EXCEPTION = -4

internal const val MESSAGE_FAIL_INVALID_PARAM = "无效的参数"

internal const val MESSAGE_FAIL_TIME_OUT = "接口超时"

internal const val TAG_JSBridge = "JSBridge"

internal const val KEY_MESSAGE = "message"

internal const val KEY_URL = "url"

internal const val KEY_IS_REPLACE = "isReplace"
