/*
 * Copies the token fields from the response's JSON body into refreshResult, and leaves
 * refreshResult untouched when the response has no body.
 */
package app.facebook

/**
 * Access Token 刷新回调
 *
 * @property refreshResult 用于存储刷新后的 token 信息
 */
class AccessTokenRefreshCallback(
    @JvmField val refreshResult: com.facebook.c_2.d_2
) : com.facebook.h_2.b_2 {

    override fun a(response: com.facebook.l_2) {
        val json = response.d ?: return
        refreshResult.apply {
            a = json.optString("access_token")
            // optInt yields 0 for a missing key, and PermissionsRefreshCallback reads 0 as meaning
            // no value.
            b = json.optInt("expires_at")
            c = json.optInt("expires_in")
            d = json.optLong("data_access_expiration_time")
            e = json.optString("graph_domain", null)
        }
    }
}
