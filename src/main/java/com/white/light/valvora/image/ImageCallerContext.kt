/*
 * Immutable value holding a scenario label plus optional trace id, position and origin.
 */
package com.white.light.valvora.image

data class ImageCallerContext(
    val scenario: String?,
    val traceId: String = "",
    val adapterPosition: Int? = null,
    val origin: Any? = null
)
