/*
 * Extension helpers let any View or Context reach the hosting player activity or the PlayerEndView
 * drama store by climbing the ContextWrapper baseContext chain. Each View helper repeats that
 * lookup on every call. When nothing is found, the helper does nothing or returns a neutral value:
 * false, null or an empty list.
 */
package com.alivc.player.playerkits.shortvideolist.utils

import player.video.PlayerEndView

import android.content.Context
import android.content.ContextWrapper
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo

/**
 * Caps each lookup at 20 contexts, so a very deep or cyclic wrapper chain ends with null.
 */
private const val MAX_LOOK_UP_DEPTH = 20

// Walks the ContextWrapper chain (bounded depth) looking for the drama info holder.
fun Context.findDramaInfoStore(): PlayerEndView? {
    var current: Context? = this
    var level = 0
    while (current != null && level < MAX_LOOK_UP_DEPTH) {
        if (current is PlayerEndView) {
            return current
        }
        // A context that is not a ContextWrapper sets current to null, which ends the walk.
        current = (current as? ContextWrapper)?.baseContext
        level++
    }
    return null
}

/**
 * Uses the same bounded walk, returning the first FragmentActivity found.
 */
fun Context.findFragmentActivity(): FragmentActivity? {
    var current: Context? = this
    var level = 0
    while (current != null && level < MAX_LOOK_UP_DEPTH) {
        if (current is FragmentActivity) {
            return current
        }
        current = (current as? ContextWrapper)?.baseContext
        level++
    }
    return null
}

fun Context.findPlayerActivity(): AUIShortVideoListActivity? {
    var current: Context? = this
    var level = 0
    while (current != null && level < MAX_LOOK_UP_DEPTH) {
        if (current is AUIShortVideoListActivity) {
            return current
        }
        current = (current as? ContextWrapper)?.baseContext
        level++
    }
    return null
}

/**
 * Gives false when the view is not hosted in the player activity.
 */
val View.isInPipMode: Boolean
get() = context.findPlayerActivity()?.isInPictureInPictureMode ?: false

fun View.setEnableAutoPiPMode(enable: Boolean) {
    context.findPlayerActivity()?.setAutoPipEnabled(enable)
}

fun View.fetchNextDramaInfo() {
    context.findDramaInfoStore()?.fetchNextDramaInfo()
}

fun View.getCurrentDramaInfo(videoInfo: ChapterBasicInfo): DramaBasicInfo? {
    // The main drama is checked first. Otherwise the first recommended drama with a matching
    // dramaId is returned, or null if none matches. Each call walks the context chain again.
    if (videoInfo.dramaId == getMainDramaBasicInfo()?.dramaId) {
        return getMainDramaBasicInfo()
    }
    return getEndRecommendDramaInfoList().firstOrNull {
        it.dramaId == videoInfo.dramaId
    }
}

fun View.getEndRecommendDramaInfoList(): List<DramaBasicInfo> {
    return context.findDramaInfoStore()?.getEndRecommendDramaInfoList() ?: emptyList()
}

fun View.getMainDramaBasicInfo(): DramaBasicInfo? {
    return context.findDramaInfoStore()?.getMainDramaInfo()
}

fun View.getCurrentScreenCleanState(): Boolean {
    return context.findDramaInfoStore()?.getScreenCleanState() ?: false
}

fun View.setCurrentScreenCleanState(newValue : Boolean) {
    context.findDramaInfoStore()?.setScreenCleanState(newValue)
}
