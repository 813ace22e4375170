package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * Home page payload, one entry per module.
 */
data class DramaHomeData(
    @b_2("modules") val modules: List<Feed>
)
