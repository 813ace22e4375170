package com.alivc.player.playerkits.shortvideolist.component

/** The result code of the VIP subscription wall that the player opens through the unlock service. */
typealias VipWallResultCallback = (Int) -> Unit
