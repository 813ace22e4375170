package com.white.light.valvora.jsb.impl

import android.app.Activity

/** Tells the web page of [activity] that the notification settings were opened for it. */
class NotificationOpenCallback(private val activity: Activity) : () -> Unit {
    override fun invoke() = OpenNotificationHandler.notifyJsNotificationOpen(activity)
}
