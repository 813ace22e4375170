/*
 * Builds a replacement token from currentToken, refreshResult and the three permission sets, and
 * installs it through the token holder. It does nothing when the holder has no current token, or
 * when the held token's i is not the same object as currentToken's i. The finally block sets
 * tokenManager.d to false on every path, including those early returns.
 */
package app.facebook

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 权限刷新回调
 *
 * @param refreshResult 接收 token 刷新结果
 * @param currentToken 刷新前的 access token
 * @param permissionsCallSucceeded 权限请求是否成功标志
 * @param permissions 新请求到的权限集合
 * @param declinedPermissions 被拒绝的权限集合
 * @param expiredPermissions 已过期的权限集合
 * @param tokenManager 管理 access token 的 manager
 */
class PermissionsRefreshCallback(
    @JvmField val refreshResult: com.facebook.c_2.d_2,
    @JvmField val currentToken: com.facebook.a_2,
    @JvmField val permissionsCallSucceeded: AtomicBoolean,
    @JvmField val permissions: HashSet<String>,
    @JvmField val declinedPermissions: HashSet<String>,
    @JvmField val expiredPermissions: HashSet<String>,
    @JvmField val tokenManager: com.facebook.c_2
) : com.facebook.k_2.a_2 {

    override fun a(response: com.facebook.k_2) {
        val tokenHolder = com.facebook.c_2.f
        val accessToken = refreshResult.a
        val safeExpiresAt = refreshResult.b
        val newExpires = refreshResult.d
        val graphDomain = refreshResult.e
        try {
            if (tokenHolder.a().c == null) return

            val storedAppId = tokenHolder.a().c?.i
            if (storedAppId !== currentToken.i) return

            // 只有成功获取到权限或者 token 才更新
            if (permissionsCallSucceeded.get() || accessToken != null || safeExpiresAt != 0) {
                var updatedExpires = currentToken.a
                // A nonzero b counts as epoch seconds and wins. Otherwise c counts as seconds from
                // now, so c = 3600 gives now plus one hour. If both are 0, currentToken.a is kept.
                if (refreshResult.b != 0) {
                    updatedExpires = Date(refreshResult.b * 1000L)
                } else if (refreshResult.c != 0) {
                    updatedExpires = Date(
                        Date().time + (refreshResult.c * 1000L)
                    )
                }

                // Every value the refresh did not supply falls back to currentToken's. The three
                // permission sets are swapped only together, and only when
                // permissionsCallSucceeded is true. Date() stamps the current time. newExpires is
                // also read as epoch seconds.
                val newToken = com.facebook.a_2(
                    accessToken ?: currentToken.e,
                    currentToken.h,
                    currentToken.i,
                    if (permissionsCallSucceeded.get()) permissions else currentToken.b,
                    if (permissionsCallSucceeded.get()) declinedPermissions else currentToken.c,
                    if (permissionsCallSucceeded.get()) expiredPermissions else currentToken.d,
                    currentToken.f,
                    updatedExpires,
                    Date(),
                    newExpires?.let { Date(it * 1000L) } ?: currentToken.j,
                    graphDomain ?: currentToken.k
                )
                tokenHolder.a().c(newToken, true)
            }
        } finally {
            tokenManager.d.set(false)
        }
    }
}
