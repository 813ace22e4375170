package store

import activity2.SimpleConfigStore

/** Campaign dialog/ball flags kept in the simple config store (dates as yyyyMMdd). */
object ActivityPrefs {
    private const val KEY_DIALOG_DISMISS_DAY = "key_activity_dismiss_day"
    private const val KEY_BALL_DISMISS_DAY = "key_ball_dismiss_day"
    private const val KEY_LAST_SHOW_TIME = "key_last_show_activity_time"

    fun markDismissedToday(date: String) {
        SimpleConfigStore.instance.saveString(KEY_DIALOG_DISMISS_DAY, date)
    }

    fun isDismissedToday(date: String): Boolean =
        SimpleConfigStore.instance.getString(KEY_DIALOG_DISMISS_DAY, null) == date

    fun isBallDismissedToday(date: String): Boolean =
        SimpleConfigStore.instance.getString(KEY_BALL_DISMISS_DAY, null) == date

    fun getLastShowActivityTime(): Long = SimpleConfigStore.instance.getLong(KEY_LAST_SHOW_TIME, 0L)

    fun setLastShowActivityTime(time: Long) {
        SimpleConfigStore.instance.saveLong(KEY_LAST_SHOW_TIME, time)
    }
}
