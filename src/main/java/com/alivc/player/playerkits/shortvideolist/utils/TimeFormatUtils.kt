/*
 * Formats millisecond durations as clock text and turns UTC date-time strings into epoch seconds.
 * Both are stateless helpers on one object. When a string cannot be parsed, the parser falls back
 * to a time 30 seconds ahead.
 */
package com.alivc.player.playerkits.shortvideolist.utils

import android.annotation.SuppressLint

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

object TimeFormatUtils {
    fun formatMs(ms: Long): String {
        // Fractional seconds are dropped, so 1999 ms counts as 1 second.
        val representSec: Int = (ms /1000).toInt()
        val sec = representSec % 60
        val min = representSec / 60 % 60
        val hour = representSec / 3600

        val sb = StringBuilder("")
        // Hours appear only when nonzero, and minutes and seconds are always two digits. For
        // example, 3725000 ms gives 3725 s, which is hour 1, min 2, sec 5, so "01:02:05"; 65000 ms
        // gives "01:05".
        if (hour > 9) {
            sb.append(hour)
            sb.append(":")
        } else if (hour > 0) {
            sb.append("0").append(hour)
            sb.append(":")
        }

        if (min > 9) {
            sb.append(min)
            sb.append(":")
        } else if (min > 0) {
            sb.append("0").append(min)
            sb.append(":")
        } else {
            sb.append("00:")
        }

        if (sec > 9) {
            sb.append(sec)
        } else if (sec > 0) {
            sb.append("0").append(sec)
        } else {
            sb.append("00")
        }
        return sb.toString()
    }

    @SuppressLint("SimpleDateFormat")
    fun getExpirationInGMTFormat(expirationInGMTFormat: String): Long {
        try {
            // 设定将要被解析的日期字符串的格式
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            // 设定目标时区为“UTC”
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val parse = sdf.parse(expirationInGMTFormat)
            // The result is in epoch seconds, not milliseconds; a null parse result gives 0.
            return (parse?.time ?: 0L) / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
            // 解析GMT格式时间失败，默认赋值30秒以后的时间戳
            return DateUtils.fixedSkewedTimeMillis / 1000 + 30
        }
    }
}
