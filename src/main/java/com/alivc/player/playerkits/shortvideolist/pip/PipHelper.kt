package com.alivc.player.playerkits.shortvideolist.pip

import android.app.Activity
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Rational
import androidx.lifecycle.MutableLiveData
import appcontext.AppContextHolder

/**
 * Picture-in-picture for the player page: whether the device and the user allow it, entering it
 * with play/pause and ±10 s controls, relaying those controls and screen off/on to [callback].
 */
class PipHelper(private val activity: Activity, private val callback: Callback) {

    interface Callback {
        fun onPipTogglePlayPause()
        fun onFastSeek(deltaMs: Int)
        fun onScreenOff()
        fun onScreenOn()
    }

    companion object {
        private const val ACTION_PIP_CONTROL = "com.white.light.valvora.PIP_CONTROL"
        private const val EXTRA_CONTROL = "control"
        private const val CONTROL_TOGGLE = 1
        private const val CONTROL_REWIND = 2
        private const val CONTROL_FORWARD = 3
        private const val SEEK_STEP_MS = 10_000

        /** The user's switch for picture-in-picture (platform permission and the local setting). */
        @JvmField
        val pipEnabled = MutableLiveData<Boolean>()

        fun isPipSupported(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            val context = AppContextHolder.dramaApplication ?: return false
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        }

        /** Whether the system setting lets this app use picture-in-picture. */
        fun isPipAllowed(): Boolean {
            if (!isPipSupported()) return false
            val context = AppContextHolder.dramaApplication ?: return false
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
            @Suppress("DEPRECATION")
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName)
            return mode == AppOpsManager.MODE_ALLOWED
        }

        /** Leaving the app enters picture-in-picture only when it is supported, allowed and switched on. */
        fun backgroundPipEnable(): Boolean = isPipSupported() && isPipAllowed() && pipEnabled.value == true

        fun openPipSettings(context: Context) {
            val intent = Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:${context.packageName}"))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                context.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    private var autoEnter = false
    private var showPlay = false

    private val controlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(EXTRA_CONTROL, 0)) {
                CONTROL_TOGGLE -> callback.onPipTogglePlayPause()
                CONTROL_REWIND -> callback.onFastSeek(-SEEK_STEP_MS)
                CONTROL_FORWARD -> callback.onFastSeek(SEEK_STEP_MS)
            }
        }
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> callback.onScreenOff()
                Intent.ACTION_SCREEN_ON -> callback.onScreenOn()
            }
        }
    }

    private var controlRegistered = false
    private var screenRegistered = false

    fun register() {
        if (controlRegistered) return
        activity.registerReceiver(controlReceiver, IntentFilter(ACTION_PIP_CONTROL))
        controlRegistered = true
    }

    fun unregister() {
        if (!controlRegistered) return
        runCatching { activity.unregisterReceiver(controlReceiver) }
        controlRegistered = false
    }

    fun registerScreenReceiver() {
        if (screenRegistered) return
        activity.registerReceiver(screenReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        })
        screenRegistered = true
    }

    fun unregisterScreenReceiver() {
        if (!screenRegistered) return
        runCatching { activity.unregisterReceiver(screenReceiver) }
        screenRegistered = false
    }

    /** Shows the play button (paused) or the pause button (playing) in the window's controls. */
    fun updatePlaybackState(showPlay: Boolean, update: Boolean) {
        this.showPlay = showPlay
        if (update && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runCatching { activity.setPictureInPictureParams(buildParams()) }
        }
    }

    /** Lets the system enter picture-in-picture by itself when the user leaves (API 31+). */
    fun setAutoEnterEnabled(enabled: Boolean) {
        autoEnter = enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runCatching { activity.setPictureInPictureParams(buildParams()) }
        }
    }

    fun enterPip(isPlaying: Boolean, force: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        showPlay = !isPlaying
        runCatching { activity.enterPictureInPictureMode(buildParams()) }
    }

    private fun buildParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(9, 16))
            .setActions(listOf(
                action(CONTROL_REWIND, android.R.drawable.ic_media_rew, "Rewind"),
                if (showPlay) action(CONTROL_TOGGLE, android.R.drawable.ic_media_play, "Play")
                else action(CONTROL_TOGGLE, android.R.drawable.ic_media_pause, "Pause"),
                action(CONTROL_FORWARD, android.R.drawable.ic_media_ff, "Forward"),
            ))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PipParamsHelper.setAutoEnter(builder, autoEnter)
        return builder.build()
    }

    private fun action(control: Int, icon: Int, title: String): RemoteAction {
        val intent = Intent(ACTION_PIP_CONTROL).setPackage(activity.packageName).putExtra(EXTRA_CONTROL, control)
        val pending = PendingIntent.getBroadcast(activity, control, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return RemoteAction(Icon.createWithResource(activity, icon), title, title, pending)
    }
}
