// Stands in for the app's backend services: accounts and tokens, wallets, episode unlocks,
// favourites, play history, orders, the drama catalogue, search, ads and attribution. Every answer
// is computed from the data set and the state held here; nothing is a canned reply.
//
// Paths the code names: auth/login/v1, device/register/v1, banner/list, drama_mall/home,
// drama_mall/feeds, drama_search/suggest, drama_search/list, video/video_detail/v1,
// video/video_model/v1, task_incentive/incentive_visible, task_incentive/record_play_time,
// commerce/paywall/detail/v1, commerce/activity/offersresolve/v2, commerce/order/create/v1,
// commerce/order/confirm/v1, trade/purchase/v1, ad/load_list, ad/report_revenue, landing,
// landing/bind_afid, and for the EMAS APM copy api/v1/sample (its sampling settings, answered
// {success, data}) and log/upload (its gzip JSON reports). The app's interfaces for the rest name
// no path; this stand-in serves them at:
// user/info/v1, user/wallet/v1, user/profile/v1, user/delete/v1, history/list/v1,
// history/report/v1, history/batch_remove/v1, favorite/list/v1, favorite/add/v1,
// favorite/batch_remove/v1, ad/quota/v1, push/report_status/v1. Media: covers/<drama_id>.png,
// media/<chapter_id>.m3u8 and media/<chapter_id>/<n>.ts.
package server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import javax.imageio.ImageIO

class Backend(val data: DataSet) {
    companion object {
        const val OK = 0
        const val BAD_REQUEST = 900001
        const val UNAUTHENTICATED = 930002
        const val BALANCE_TOO_LOW = 921005
        const val NOT_ELIGIBLE = 921006
        const val NOT_FOUND = 951003
        const val UNLOCK_VIP = 1
        const val UNLOCK_COINS = 2
        const val UNLOCK_AD = 3
        private const val DAY_MS = 86_400_000L
        /** How long a first-recharge offer still runs when the app asks (activity_info.remain_ms). */
        private const val OFFER_WINDOW_MS = DAY_MS
    }

    class User(val id: String, var email: String?, var nickName: String?, var loginSource: String, var coins: Int, var vouchers: Int, val createdAt: Long) {
        var autoUnlock = false
        var vipFrom = 0L
        var vipUntil = 0L
        var vipPeriod: String? = null
        var adUsed = 0
        /** Rewarded ads reported (ad/report_revenue) and not yet spent on an episode. */
        var adRewards = 0
        var playSeconds = 0
        val unlocked = mutableMapOf<String, Int>()
        val favourites = LinkedHashMap<String, Long>()
        val history = LinkedHashMap<String, Progress>()
        val nonces = mutableSetOf<String>()
        fun isVip(now: Long) = vipUntil > now
    }

    class Progress(val chapterId: String, val positionMs: Long, val time: Long)
    class Order(val id: String, val userId: String, val product: ProductData, val store: String, var status: String = "CREATED")

    /** Access tokens live this long; tests shorten it or call expireAccessTokens. */
    var tokenTtlMs = 2 * 3_600_000L
    var clock: () -> Long = System::currentTimeMillis

    val users = LinkedHashMap<String, User>()
    private val accessTokens = mutableMapOf<String, Pair<String, Long>>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val devices = mutableMapOf<String, String>()
    private val guestByDevice = mutableMapOf<String, String>()
    private val afids = mutableMapOf<String, String>()
    private val orders = LinkedHashMap<String, Order>()
    private val paidCheckouts = mutableSetOf<String>()

    /** A test's call: the web checkout of [orderId] (its checkout_url page) was paid. */
    fun payCheckout(orderId: String) = synchronized(this) { paidCheckouts += orderId }
    private val revenueReports = mutableSetOf<String>()
    /** The push status each device reported last (push/report_status/v1), by device id. */
    val pushStatus = mutableMapOf<String, Int>()

    /** APM reports received (log/upload), oldest first: each one's JSON as the app sent it. */
    val apmReports: MutableList<com.google.gson.JsonObject> = mutableListOf()

    /** The APM sampling settings api/v1/sample answers: the crash event on at every sample. */
    var apmSettings = """{"sampleRate":1.0,"rules":[{"eventId":"crash","enable":true,"sampleRate":1.0}]}"""
    private var serial = 0

    init {
        data.users.forEach {
            users[it.userId] = User(it.userId, it.email, it.nickName, it.loginSource ?: "google.com", it.coins, it.vouchers, it.createdAt)
        }
    }

    fun expireAccessTokens() = synchronized(this) { accessTokens.replaceAll { _, v -> v.first to 0L } }

    private fun next(prefix: String) = "$prefix${++serial}"

    @Synchronized
    fun route(c: Call): Any? {
        base = c.baseUrl
        if (c.path != "auth/login/v1" && c.path != "device/register/v1" && c.accessToken != null) me(c)
        val p = c.path
        return when {
            p == "auth/login/v1" -> login(c)
            p == "device/register/v1" -> registerDevice(c)
            p == "banner/list" -> mapOf("banners" to data.config.banners.filter { isActive(it) })
            p == "drama_mall/feeds" -> feeds(c)
            p == "drama_mall/home" -> home(c)
            p == "drama_search/suggest" -> suggest(c)
            p == "drama_search/list" -> search(c)
            p == "video/video_detail/v1" -> dramaDetail(drama(c.q("drama_id")), viewer(c))
            p == "video/video_model/v1" -> videoModel(c)
            p == "task_incentive/incentive_visible" -> mapOf("incentive_visible" to if (c.deviceId != null) 1 else 0)
            p == "task_incentive/record_play_time" -> recordPlayTime(c)
            p == "commerce/paywall/detail/v1" -> paywall(viewer(c))
            p == "commerce/activity/offersresolve/v2" -> resolveOffers(viewer(c))
            p == "commerce/order/create/v1" -> createOrder(c)
            p == "commerce/order/confirm/v1" -> confirmOrder(c)
            p == "trade/purchase/v1" -> unlock(c)
            p == "ad/load_list" -> data.config.adPlacements
            p == "ad/report_revenue" -> reportRevenue(c)
            p == "ad/quota/v1" -> me(c).let { mapOf("overview" to mapOf("used" to it.adUsed, "total" to data.config.adDailyQuota)) }
            p == "landing" -> landing(c)
            p == "api/v1/sample" -> Raw("application/json", "{\"success\":true,\"data\":$apmSettings}".toByteArray())
            p == "log/upload" -> apmUpload(c)
            p == "landing/bind_afid" -> { afids[c.deviceId ?: bad("device_id")] = c.s("afid") ?: bad("afid"); null }
            p == "user/info/v1" -> userInfo(me(c))
            p == "user/wallet/v1" -> wallet(me(c))
            p == "user/profile/v1" -> me(c).let { u -> c.body.get("auto_unlock_status")?.let { u.autoUnlock = it.asBoolean }; userInfo(u) }
            p == "user/delete/v1" -> deleteAccount(me(c))
            p == "history/list/v1" -> page(me(c).history.entries.sortedByDescending { it.value.time }, c, "list") {
                mapOf("resource" to chapterAndDrama(drama(it.key), it.value.chapterId, me(c)), "last_watch_time" to it.value.time)
            }
            p == "history/report/v1" -> reportProgress(c)
            p == "history/batch_remove/v1" -> { ids(c).forEach { me(c).history.remove(it) }; null }
            p == "favorite/list/v1" -> page(me(c).favourites.entries.sortedByDescending { it.value }, c, "list") {
                chapterAndDrama(drama(it.key), me(c).history[it.key]?.chapterId, me(c))
            }
            p == "favorite/add/v1" -> { val d = drama(c.s("drama_id")); me(c).favourites[d.dramaId] = clock(); true }
            p == "favorite/batch_remove/v1" -> { ids(c).forEach { me(c).favourites.remove(it) }; null }
            p == "push/report_status/v1" -> reportPush(c)
            p.startsWith("covers/") -> coverImage(drama(p.removePrefix("covers/").removeSuffix(".png")))
            p.startsWith("media/") -> media(p.removePrefix("media/"))
            else -> throw BizError(NOT_FOUND, "no such endpoint: ${c.method} $p", 404)
        }
    }

    private fun bad(what: String): Nothing = throw BizError(BAD_REQUEST, "missing or invalid $what")

    private fun drama(id: String?): DramaData = data.drama(id) ?: throw BizError(NOT_FOUND, "drama not found: $id")

    private fun ids(c: Call): List<String> =
        c.body.getAsJsonArray("drama_ids")?.map { it.asString } ?: bad("drama_ids")

    // ---- accounts and tokens ----

    /** The caller's account; a missing, unknown or expired token is HTTP 401 with code 930002. */
    private fun me(c: Call): User {
        val session = c.accessToken?.let { accessTokens[it] }
        if (session == null || session.second <= clock()) throw BizError(UNAUTHENTICATED, "unauthenticated", 401)
        return users[session.first] ?: throw BizError(UNAUTHENTICATED, "account deleted", 401)
    }

    private fun viewer(c: Call): User? = if (c.accessToken != null) me(c) else null

    private fun issue(user: User, source: Int): Map<String, Any?> {
        val access = "at_" + UUID.randomUUID().toString().replace("-", "")
        val refresh = "rt_" + UUID.randomUUID().toString().replace("-", "")
        accessTokens[access] = user.id to clock() + tokenTtlMs
        refreshTokens[refresh] = user.id
        // Never a guest upgrade, not even a sign-in that takes over the device's guest account: the
        // app reads is_guest_upgrade as a session that stays logged out.
        return mapOf("user_id" to user.id, "access_token" to access, "refresh_token" to refresh,
            "is_guest_upgrade" to false, "login_source" to source)
    }

    private fun login(c: Call): Map<String, Any?> {
        val device = c.s("device_id") ?: c.deviceId
        // A third-party token or code logs in as that account, even when the app also sends the
        // tokens of the session it has (it always does); only without one do the tokens refresh.
        val third = c.s("firebase_id_token") ?: c.s("code")
        if (third == null) c.s("refresh_token")?.let { token ->
            val user = refreshTokens.remove(token)?.let { users[it] }
            if (user != null) return issue(user, if (user.loginSource == "guest") 0 else 1)
        }
        if (third != null) {
            val source = if (c.s("firebase_id_token") != null) "firebase" else "tiktok.com"
            val email = c.s("email")
            val known = users.values.firstOrNull { email != null && it.email == email }
            if (known != null) return issue(known, 1)
            val guest = device?.let { guestByDevice[it] }?.let { users[it] }
            val user = guest ?: User(next("u_"), null, null, source, data.config.guestStartCoins, 0, clock()).also { users[it.id] = it }
            user.email = email
            user.loginSource = source
            device?.let { guestByDevice.remove(it) }
            return issue(user, 1)
        }
        device ?: throw BizError(UNAUTHENTICATED, "refresh token invalid and no device_id", 200)
        val guest = guestByDevice[device]?.let { users[it] }
            ?: User(next("g_"), null, "Guest", "guest", data.config.guestStartCoins, 0, clock()).also {
                users[it.id] = it
                guestByDevice[device] = it.id
            }
        return issue(guest, 0)
    }

    private fun registerDevice(c: Call): Map<String, String> {
        val key = (c.s("device_uuid") ?: bad("device_uuid")) + "/" + c.s("android_id").orEmpty()
        val id = devices.getOrPut(key) {
            "d" + MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }.take(20)
        }
        return mapOf("device_id" to id)
    }

    private fun wallet(u: User): Map<String, Any?> {
        val vip = u.isVip(clock())
        return mapOf(
            "user_subscription_info" to if (vip) mapOf("period" to u.vipPeriod, "description" to "VIP until ${u.vipUntil}",
                "valid_from" to u.vipFrom, "valid_until" to u.vipUntil) else null,
            "wallet_balance_info" to mapOf("coins" to u.coins, "vouchers" to u.vouchers),
            "is_vip" to vip,
        )
    }

    private fun userInfo(u: User) = mapOf(
        "user_id" to u.id, "nick_name" to u.nickName, "avatar" to null, "login_source" to u.loginSource,
        "email" to u.email, "create_time" to u.createdAt.toString(), "balance" to (u.coins + u.vouchers).toDouble(),
        "status" to 1, "auto_unlock_status" to u.autoUnlock, "max_vouchers" to data.config.adDailyQuota.toString(),
        "wallet" to wallet(u),
    )

    private fun deleteAccount(u: User): Any? {
        users.remove(u.id)
        accessTokens.values.removeIf { it.first == u.id }
        refreshTokens.values.removeIf { it == u.id }
        guestByDevice.values.removeIf { it == u.id }
        return null
    }

    // ---- catalogue ----

    private fun coverPath(d: DramaData) = "covers/${d.dramaId}.png"
    private fun attention(n: Long) = if (n >= 1000) "%.1fK".format(n / 1000.0) else n.toString()
    private fun followers(d: DramaData) = d.followCount + users.values.count { d.dramaId in it.favourites }

    private fun isLocked(d: DramaData, sortNo: Int, u: User?): Boolean =
        !d.isFree(sortNo) && (u == null || (d.chapterId(sortNo) !in u.unlocked && !u.isVip(clock())))

    private fun chapter(base: String, d: DramaData, sortNo: Int, u: User?): Map<String, Any?> {
        val id = d.chapterId(sortNo)
        val locked = isLocked(d, sortNo, u)
        return mapOf("chapter_id" to id, "drama_id" to d.dramaId, "title" to d.chapters[sortNo - 1], "sort_no" to sortNo,
            "cover_url" to base + coverPath(d), "is_locked" to locked,
            "unlocked_reason" to (u?.unlocked?.get(id) ?: if (!locked && !d.isFree(sortNo)) UNLOCK_VIP else null),
            "is_free" to d.isFree(sortNo), "price" to if (d.isFree(sortNo)) 0 else d.price,
            "creation_status" to d.creationStatus, "video_url" to if (locked) null else "${base}media/$id.m3u8",
            "resolution_list" to if (locked) null else listOf("540p", "720p"), "vip_entrance" to locked)
    }

    /** The base URL that links in answers start with, the one the request came in on. */
    private var base = ""

    private fun dramaDetail(d: DramaData, u: User?): Map<String, Any?> {
        val chapters = (1..d.chapters.size).map { chapter(base, d, it, u) }
        return mapOf("drama_id" to d.dramaId, "title" to d.title, "description" to d.description,
            "total_chapter" to d.chapters.size, "tag_names" to d.tagNames, "category_names" to d.categoryNames,
            "cover_url" to base + coverPath(d), "created_at" to d.createdAt, "updated_at" to d.updatedAt,
            "follow_count" to followers(d), "is_followed" to (u != null && d.dramaId in u.favourites),
            "chapters" to chapters, "latest_chapter" to chapters.last(), "creation_status" to d.creationStatus,
            "sub_title" to "${d.chapters.size} episodes")
    }

    private fun chapterAndDrama(d: DramaData, chapterId: String?, u: User): Map<String, Any?> {
        val sortNo = chapterId?.let { d.sortNoOf(it) } ?: 1
        return mapOf("drama" to dramaDetail(d, u), "chapter" to chapter(base, d, sortNo, u))
    }

    private fun feedItem(d: DramaData, u: User?, position: Int) = mapOf(
        "drama_id" to d.dramaId, "cover_url" to base + coverPath(d), "title" to d.title,
        "category_list" to d.categoryNames.orEmpty(), "attention" to attention(followers(d)), "tag" to d.tag,
        "track" to mapOf("drama_id" to d.dramaId, "position" to position),
        "is_followed" to (u != null && d.dramaId in u.favourites),
        "play_info" to mapOf("url" to "${base}media/${d.chapterId(1)}.m3u8", "chapter_id" to d.chapterId(1)),
    )

    /** One page of [items] from the cursor (an offset) and page_size; returns the list with its paging fields. */
    private fun <T> page(items: List<T>, c: Call, key: String, nextKey: String = "next_cursor", moreKey: String = "has_more", map: (T) -> Any?): Map<String, Any?> {
        val from = c.q("cursor")?.toIntOrNull() ?: 0
        val size = c.q("page_size")?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        val to = minOf(items.size, from + size)
        return mapOf(key to items.subList(minOf(from, to), to).map(map), nextKey to to.toString(), moreKey to (to < items.size))
    }

    private fun ranked() = data.dramas.sortedByDescending { followers(it) }

    private fun feeds(c: Call): Map<String, Any?> {
        val u = viewer(c)
        val list = ranked()
        return page(list, c, "feeds", "cursor", "has_next") { feedItem(it, u, list.indexOf(it)) }
    }

    /**
     * The home page's modules: the first page (no cursor) leads with the recommend module (type 2,
     * the top nine, not paged), then the asked module type pages through the catalogue. A module
     * with no dramas is left out, so an empty catalogue answers no modules.
     */
    private fun home(c: Call): Map<String, Any?> {
        val u = viewer(c)
        val type = c.q("module_type")?.toIntOrNull() ?: 1
        val first = (c.q("cursor")?.toIntOrNull() ?: 0) == 0
        val recommend = if (first && type != 2) {
            listOf(mapOf("type" to 2, "name" to "Trending", "cursor" to "", "has_next" to false,
                "dramas" to ranked().take(9).mapIndexed { i, d -> feedItem(d, u, i) }))
        } else emptyList()
        val modules = if (type == 2) {
            listOf("Trending" to ranked(), "New releases" to data.dramas.sortedByDescending { it.createdAt })
        } else listOf("Hot" to ranked())
        return mapOf("modules" to (recommend + modules.map { (name, list) ->
            mapOf("type" to type, "name" to name) +
                page(list, c, "dramas", "cursor", "has_next") { feedItem(it, u, list.indexOf(it)) }
        }).filter { (it["dramas"] as List<*>).isNotEmpty() })
    }

    private fun slices(text: String, keyword: String): List<String> =
        Regex(Regex.escape(keyword), RegexOption.IGNORE_CASE).findAll(text).map { it.value }.toList()

    private fun suggest(c: Call): Map<String, Any?> {
        val keyword = c.q("keyword") ?: bad("keyword")
        return mapOf("suggestions" to data.dramas.filter { it.title.contains(keyword, true) }.map {
            mapOf("title" to it.title, "highlight_title_fragment" to keyword, "highlight_title_slice" to slices(it.title, keyword))
        })
    }

    private fun search(c: Call): Map<String, Any?> {
        val keyword = c.q("keyword") ?: bad("keyword")
        val hits = data.dramas.filter { d ->
            d.title.contains(keyword, true) || d.description.orEmpty().contains(keyword, true) ||
                d.categoryNames.orEmpty().any { it.contains(keyword, true) }
        }
        return page(hits, c, "drama_list", "cursor", "has_next") { d ->
            mapOf("drama_id" to d.dramaId, "cover_url" to base + coverPath(d), "title" to d.title,
                "category_list" to d.categoryNames.orEmpty().map { mapOf("name" to it, "highlight_name_fragment" to keyword, "highlight_name_slice" to slices(it, keyword)) },
                "description" to d.description, "attention" to attention(followers(d)),
                "highlight_title_slice" to slices(d.title, keyword), "highlight_title_fragment" to keyword)
        }
    }

    private fun videoModel(c: Call): Map<String, Any?> {
        val d = drama(c.q("drama_id"))
        val sortNo = c.q("chapter_id")?.let { d.sortNoOf(it) } ?: throw BizError(NOT_FOUND, "chapter not found")
        val u = viewer(c)
        // A locked episode asked for after a rewarded ad is the one the reward unlocks. The app
        // sends the ad's revenue report and this fetch at once, so the report may come second:
        // it is waited for a moment (wait gives up the lock that route holds).
        val deadline = System.currentTimeMillis() + 2_000
        while (u != null && isLocked(d, sortNo, u) && u.adRewards == 0 && System.currentTimeMillis() < deadline) (this as Object).wait(200)
        if (u != null && isLocked(d, sortNo, u) && u.adRewards > 0) {
            u.adRewards--
            u.unlocked[d.chapterId(sortNo)] = UNLOCK_AD
        }
        val ch = chapter(base, d, sortNo, u)
        return mapOf("video_url" to ch["video_url"], "resolution_list" to ch["resolution_list"])
    }

    // ---- wallet, unlocks, orders ----

    private fun unlock(c: Call): Map<String, Any?> {
        val u = me(c)
        val d = drama(c.s("drama_id"))
        val sortNo = c.s("chapter_id")?.let { d.sortNoOf(it) } ?: throw BizError(NOT_FOUND, "chapter not found")
        if (!isLocked(d, sortNo, u)) {
            return mapOf("consume_result" to true, "total_price" to 0, "coins" to 0, "vouchers" to 0,
                "coins_after" to u.coins, "vouchers_after" to u.vouchers)
        }
        if (u.coins + u.vouchers < d.price) throw BizError(BALANCE_TOO_LOW, "balance too low")
        val fromVouchers = minOf(u.vouchers, d.price)
        u.vouchers -= fromVouchers
        u.coins -= d.price - fromVouchers
        u.unlocked[d.chapterId(sortNo)] = UNLOCK_COINS
        return mapOf("consume_result" to true, "total_price" to d.price, "coins" to d.price - fromVouchers,
            "vouchers" to fromVouchers, "coins_after" to u.coins, "vouchers_after" to u.vouchers)
    }

    private fun hasPaid(u: User?) = u != null && orders.values.any { it.userId == u.id && it.status == "PAID" }

    private fun product(p: ProductData, offer: Boolean): Map<String, Any?> = mapOf(
        "product_id" to p.productId, "third_product_id" to p.thirdProductId, "name" to p.name,
        "price_cents" to p.priceCents, "currency_sign" to p.currencySign, "currency" to p.currency,
        "coins" to p.coins, "vouchers" to p.vouchers, "bonus" to p.bonus,
        "period_sign" to p.periodSign, "vip_date" to p.vipDate,
        "offering_strategy" to if (offer) "first_recharge" else null,
        "activity_info" to if (offer) mapOf("activity_id" to if (p.isSubscription) "vip_offer" else "first_recharge", "offer_id" to (p.offerId ?: p.productId), "title" to p.name, "remain_ms" to OFFER_WINDOW_MS) else null,
        "methods" to (p.methods ?: listOf("PLAY_STORE")).map { mapOf("store" to it, "bonus" to p.bonus) },
    )

    private fun offers(u: User?) = data.products.recharge.filter { !it.firstRecharge || !hasPaid(u) }

    private fun paywall(u: User?): Map<String, Any?> {
        val recharge = offers(u).map { product(it, it.firstRecharge) }
        val subscribe = data.products.subscribe.map { product(it, false) }
        val checksum = MessageDigest.getInstance("SHA-256").digest((recharge + subscribe).toString().toByteArray())
            .joinToString("") { "%02x".format(it) }.take(16)
        return mapOf("paywall_id" to data.products.paywallId, "version" to data.products.version, "checksum" to checksum,
            "server_ts" to clock(), "paywall" to mapOf("recharge" to recharge, "subscribe" to subscribe))
    }

    private fun resolveOffers(u: User?): Map<String, Any?> {
        val first = offers(u).filter { it.firstRecharge }
        val subs = data.products.subscribe.filter { it.offerId != null && u?.isVip(clock()) != true }
        return mapOf("hit" to (first + subs).isNotEmpty(), "server_ts" to clock(),
            "recharges" to first.map { product(it, true) }, "subscribes" to subs.map { product(it, true) })
    }

    private fun createOrder(c: Call): Map<String, Any?> {
        val u = me(c)
        val p = data.product(c.s("product_id")) ?: throw BizError(NOT_FOUND, "product not found")
        if (c.s("third_product_id").let { it != null && it != p.thirdProductId }) bad("third_product_id")
        if (p.firstRecharge && hasPaid(u)) throw BizError(NOT_ELIGIBLE, "offer not eligible")
        val store = c.s("store") ?: "PLAY_STORE"
        val order = Order(next("o_"), u.id, p, store).also { orders[it.id] = it }
        return mapOf("order_id" to order.id, "product_id" to p.productId, "third_product_id" to p.thirdProductId,
            "activity_info" to null, "store" to store, "store_order_id" to null,
            "store_payload" to if (store == "PLAY_STORE") null else mapOf("merchant_display_name" to "Valvora",
                "checkout_url" to "${base}checkout/${order.id}", "return_url" to "valvora689543://payment/${order.id}",
                "order_id" to order.id, "currency_code" to p.currency, "amount" to p.priceCents.toString()))
    }

    /** Moves an order on from the billing stand-in's answer that the app relays in client_result. */
    private fun confirmOrder(c: Call): Map<String, Any?> {
        val u = me(c)
        val order = orders[c.s("order_id")]?.takeIf { it.userId == u.id } ?: throw BizError(NOT_FOUND, "order not found")
        val result = c.body.getAsJsonObject("client_result") ?: bad("client_result")
        val answer = result.get("status")?.asString.orEmpty().uppercase()
        var reason: String? = null
        if (order.status == "CREATED" || order.status == "PENDING") {
            order.status = when {
                // A web checkout is paid on its page, whatever the app relays.
                order.store != "PLAY_STORE" && order.id in paidCheckouts -> "PAID".also { credit(u, order.product) }
                order.store != "PLAY_STORE" && answer == "PENDING" -> "PENDING"
                else -> when (answer) {
                "SUCCESS" -> if (order.store == "PLAY_STORE") "PAID".also { credit(u, order.product) } else "FAILED".also { reason = "NOT_PAID" }
                "PENDING", "APPROVE" -> "PENDING"
                else -> "FAILED".also { reason = answer.ifEmpty { "NO_RESULT" } }
                }
            }
        }
        return mapOf("order_id" to order.id, "status" to order.status, "reason_code" to reason,
            "retry_after_sec" to if (order.status == "PENDING") 2 else null, "server_ts" to clock())
    }

    private fun credit(u: User, p: ProductData) {
        if (p.isSubscription) {
            val now = clock()
            if (!u.isVip(now)) u.vipFrom = now
            u.vipUntil = maxOf(u.vipUntil, now) + p.days * DAY_MS
            u.vipPeriod = p.period
        } else {
            u.coins += p.coins
            u.vouchers += p.vouchers
        }
    }

    // ---- history, play time, ads, attribution, push ----

    private fun reportProgress(c: Call): Boolean {
        val d = drama(c.s("drama_id"))
        val chapterId = c.s("chapter_id")?.takeIf { d.sortNoOf(it) != null } ?: throw BizError(NOT_FOUND, "chapter not found")
        me(c).history[d.dramaId] = Progress(chapterId, c.l("current_time") ?: 0, clock())
        return true
    }

    private fun recordPlayTime(c: Call): Boolean {
        val u = me(c)
        val seconds = c.l("seconds") ?: bad("seconds")
        val nonce = c.s("nonce") ?: bad("nonce")
        if (c.header("sign").isNullOrEmpty() || seconds <= 0 || !u.nonces.add(nonce)) return false
        u.playSeconds += seconds.toInt()
        return true
    }

    private fun reportRevenue(c: Call): Map<String, Any?> {
        val id = c.s("ad_response_id") ?: bad("ad_response_id")
        val fresh = revenueReports.add(id)
        // A rewarded view of a placement that ad/load_list gives counts against the quota and earns an unlock.
        if (fresh && data.config.adPlacements.any { it["placement_id"] == c.s("placement_id") }) viewer(c)?.let {
            it.adUsed++
            it.adRewards++
            (this as Object).notifyAll()
        }
        return mapOf("accepted" to fresh)
    }

    private fun landing(c: Call): Map<String, Any?> {
        val link = c.s("deeplink") ?: c.s("clipboard")
        val params = link?.substringAfter('?', "")?.split('&')?.mapNotNull {
            it.split('=', limit = 2).takeIf { kv -> kv.size == 2 }?.let { kv -> kv[0] to kv[1] }
        }?.toMap().orEmpty()
        val d = data.drama(params["drama_id"])
        val chapter = params["chapter_id"]?.takeIf { d?.sortNoOf(it) != null } ?: d?.chapterId(1)
        return mapOf("promotion_id" to params["promotion_id"], "distributor_id" to params["distributor_id"],
            "drama_id" to d?.dramaId, "chapter_id" to if (d != null) chapter else null,
            "attr_type" to when { d == null -> "natural"; c.s("deeplink") != null -> "deeplink"; else -> "clipboard" },
            "media_channel" to params["media_channel"]?.toIntOrNull(), "track_id" to next("t_"), "is_natural" to (d == null))
    }

    private fun apmUpload(c: Call): Boolean {
        c.header("x-apm-app-key") ?: bad("x-apm-app-key")
        val text = runCatching { java.util.zip.GZIPInputStream(c.raw.inputStream()).readBytes().toString(Charsets.UTF_8) }
            .getOrElse { bad("gzip body") }
        apmReports += runCatching { com.google.gson.JsonParser.parseString(text).asJsonObject }.getOrElse { bad("report JSON") }
        return true
    }

    private fun reportPush(c: Call): Map<String, Int> {
        val enabled = c.body.get("Enabled")?.asInt ?: bad("Enabled")
        pushStatus[c.deviceId ?: bad("device_id")] = enabled
        return mapOf("Enabled" to enabled)
    }

    private fun isActive(banner: Map<String, Any?>): Boolean {
        val now = clock()
        val start = (banner["start_time"] as? String)?.let { java.time.Instant.parse(it).toEpochMilli() } ?: 0
        val end = (banner["end_time"] as? String)?.let { java.time.Instant.parse(it).toEpochMilli() } ?: Long.MAX_VALUE
        return now in start until end
    }

    // ---- media ----

    private fun media(rest: String): Raw {
        val chapterId = rest.substringBefore('.').substringBefore('/')
        val d = data.dramas.firstOrNull { it.sortNoOf(chapterId) != null } ?: throw BizError(NOT_FOUND, "no media", 404)
        if (rest.endsWith(".m3u8")) {
            val text = buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n")
                repeat(3) { append("#EXTINF:10.0,\n$chapterId/$it.ts\n") }
                append("#EXT-X-ENDLIST\n")
            }
            return Raw("application/vnd.apple.mpegurl", text.toByteArray())
        }
        // MPEG-TS null packets: 188-byte packets with the sync byte and PID 0x1FFF, one per episode number.
        val packet = ByteArray(188).also { it[0] = 0x47; it[1] = 0x1F; it[2] = 0xFF.toByte(); it[3] = 0x10 }
        val count = d.sortNoOf(chapterId)!! * 4
        return Raw("video/mp2t", ByteArray(188 * count) { packet[it % 188] })
    }

    private fun coverImage(d: DramaData): Raw {
        val hash = d.dramaId.hashCode()
        val image = BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(hash and 0xFFFFFF)
        g.fillRect(0, 0, 90, 120)
        g.dispose()
        return Raw("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }
}
