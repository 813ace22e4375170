/*
 * Builds a random UUID string of lowercase letters and digits only.
 */
package com.aliyun.emas.apm.util

import java.util.UUID
import java.util.regex.Pattern

object UUIDUtils {
    fun getUUID(): String {
        var uuid = UUID.randomUUID().toString()
        //去掉"-"符号，仅允许数字和字母
        val pattern = Pattern.compile("[^\\p{Alnum}]")
        val matcher = pattern.matcher(uuid)
        // Removes the four hyphens from the 36-character form, leaving 32 hex characters.
        uuid = matcher.replaceAll("")
        return uuid.lowercase()
    }


}
