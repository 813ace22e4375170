/*
 * A mutable record of a watched chapter that labels itself by day. timestamp starts at
 * construction time, and getDateString turns it into the today or earlier string resource through
 * the application context. Its fields are plain JVM fields, so Java callers read and set them
 * directly. toString prints every field on its own line.
 */
package com.white.light.valvora.service.data

import appcontext.AppContextHolder

import com.white.light.valvora.R

import java.util.Calendar

open class HistoryItem {
    @JvmField
    var dramaId: String = ""
    @JvmField
    var chapterId: String = ""
    @JvmField
    var totalChapter: Int = 0
    @JvmField
    var playingCount: Int = 0
    @JvmField
    var coverUrl: String = ""
    @JvmField
    var tagNames: String = ""
    @JvmField
    var creationStatus: String = ""
    @JvmField
    var title: String = ""

    /**
     * Defaults to the wall-clock millis at construction, so an item counts as today unless the
     * caller overwrites it.
     */
    @JvmField
    var timestamp: Long = System.currentTimeMillis()


    @JvmField
    var isSelected: Boolean = false

    private fun isThisMonth(timestamp: Long): Boolean {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val startOfMonth = calendar.timeInMillis
        return timestamp >= startOfMonth
    }

    private fun isThisWeek(timestamp: Long): Boolean {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        }
        val startOfWeek = calendar.timeInMillis
        return timestamp >= startOfWeek
    }

    /**
     * Matches on year and day of year in the default time zone, so 23:59 and 00:01 of the next day
     * differ even though they are two minutes apart.
     */
    private fun isToday(timestamp: Long): Boolean {
        val today = Calendar.getInstance()
        val dateToCheck = Calendar.getInstance().apply { timeInMillis = timestamp }
        return today.get(Calendar.YEAR) == dateToCheck.get(Calendar.YEAR) &&
               today.get(Calendar.DAY_OF_YEAR) == dateToCheck.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * add rolls the year as well, so on January 1 this compares against December 31 of the
     * previous year.
     */
    private fun isYesterday(timestamp: Long): Boolean {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val dateToCheck = Calendar.getInstance().apply { timeInMillis = timestamp }
        return yesterday.get(Calendar.YEAR) == dateToCheck.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == dateToCheck.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Needs AppContextHolder.application to be set already. Returns txt_today when isToday holds
     * and txt_earlier otherwise.
     */
    fun getDateString(): String {
        val context = AppContextHolder.application
        return when {
            isToday(timestamp) -> context.getString(R.string.txt_today)
            else -> context.getString(R.string.txt_earlier)
        }
    }

    override fun toString(): String {
        return "{drama_id:$dramaId\n chapter_id:$chapterId\n total:$totalChapter\n playing:$playingCount\n" +
                "coverUrl:$coverUrl\n" +
                "title:$title\n" +
                "tagNames:$tagNames\n" +
                "creationStatus:$creationStatus\n" +
                "timestamp:$timestamp\n" +
                "isSelected:$isSelected}"

    }
}
