/*
 * Holds one event to report: ids, timing, payload, SDK and app details, sample rate and an
 * optional backing file. sessionId and file may be reassigned.
 */
package com.aliyun.emas.apm.report

import java.io.File

import org.json.JSONObject

data class ReportData(
    val eventId: String,                                        // 事件ID
    val eventTime: Long,                                        // 事件产生时间
    val launchTime: Long? = null,                               // 启动耗时，可空
    val payload: JSONObject,                                    // 事件主体内容
    val sdk: Sdk,                                               // SDK 详细信息
    val appInfo: AppInfo? = null,                               // APP 详细信息
    val sampleRate: Float,                                      // 采样率
    var sessionId: String?,                                     // 会话ID
    var file: File? = null                                      // 事件的结构保存时的文件
) {
    /**
     * Because these are declared outside the constructor, they are left out of equals, hashCode,
     * toString and copy, and start as unreported with no error.
     */
    var success: Boolean = false                                // 上报结果详细
    var errorMsg: String? = null
}
