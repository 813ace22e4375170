/*
 * Home screen response holding the list of modules.
 */
package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName

data class DramaHomeData(
    @SerializedName("modules") val modules: List<Feed>
)
