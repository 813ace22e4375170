/*
 * Pairs a Gson-parsed ChapterAndDrama with its last watch time and labels that time against the
 * current day. It uses android.icu's Calendar rather than java.util's.
 */
package com.white.light.valvora.service.data

import appcontext.AppContextHolder

import com.google.gson.annotations.SerializedName as JsonField

import android.icu.util.Calendar

import com.white.light.valvora.R

data class PlayHistory(
    @JsonField("resource") val resource: ChapterAndDrama,
    @JsonField("last_watch_time") val lastWatchTime: Long,
    @JsonField("isSelected") var isSelected: Boolean = false
){
    /** "Today" when the last watch was on the current calendar day, otherwise "earlier". */
    fun getDateLabel(): String{
        // Compares year and day of year in the default zone, so 02:00 today and 23:00 yesterday
        // give different labels.
        fun Long.isSameDayAs(other: Long): Boolean {
            val cal1 = Calendar.getInstance().apply { timeInMillis = this@isSameDayAs }
            val cal2 = Calendar.getInstance().apply { timeInMillis = other }
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        }

        // lastWatchTime is set into the Calendar as epoch milliseconds, the same unit as
        // currentTimeMillis.
        val lastWatchTime = this.lastWatchTime
        val currentTime = System.currentTimeMillis()

        // Needs AppContextHolder.application to be initialized, because getString is called on it.
        return when {
            lastWatchTime.isSameDayAs(currentTime) -> AppContextHolder.application.getString(R.string.txt_today)
            else -> AppContextHolder.application.getString(R.string.txt_earlier)
        }
    }
}
