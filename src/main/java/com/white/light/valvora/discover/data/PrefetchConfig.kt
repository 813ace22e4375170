/*
 * Pairs a paging prefetch distance with an image preload count that defaults to 4.
 */
package com.white.light.valvora.discover.data

data class PrefetchConfig(
    val pagingPrefetchDistance: Int,
    val imagePreloadCount: Int = 4
)
