/*
 * Maps numeric tag codes to display text, and fromValue returns UNKNOWN's text for any code not
 * listed, including -1.
 */
package com.white.light.valvora.discover.data

enum class TagType(val value: Int, val displayText: String) {
    NEW(1, "New"),
    HOT(2, "Hot"),
    CCC(3, "Exclusive"),
    UNKNOWN(-1, "unknown");

    companion object {
        fun fromValue(value: Int): String {
            return map[value]?.displayText ?: UNKNOWN.displayText
        }

        private val map = values().associateBy(TagType::value)
    }
}
