/*
 * Maps each OkHttp call, held weakly, to the business code parsed from its response, in a
 * synchronized map.
 */
package app.network

import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call

object BizCodeCache {
    data class BizCodeInfo(
        val bizCode: Int
    )

    val bizCodeByCall: MutableMap<Call, BizCodeInfo> =
        Collections.synchronizedMap(WeakHashMap<Call, BizCodeInfo>())
}
