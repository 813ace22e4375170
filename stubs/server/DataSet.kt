// Stands in for the backend's catalogue: the small data set the backend stand-in ships
// (server/data/*.json on the class path: dramas with chapters, coin and VIP products, one account,
// banners and ad placements).
package server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class DramaData(
    val dramaId: String, val title: String, val description: String?, val tagNames: List<String>?,
    val categoryNames: List<String>?, val tag: Int?, val followCount: Long, val creationStatus: String?,
    val createdAt: Long, val updatedAt: Long, val freeChapters: Int, val price: Int, val chapters: List<String>,
) {
    /** Chapter ids are numeric (the app sends them as Long): drama id * 100 + episode number. */
    fun chapterId(sortNo: Int): String = (dramaId.toLong() * 100 + sortNo).toString()
    fun sortNoOf(chapterId: String): Int? =
        chapterId.toLongOrNull()?.let { (it - dramaId.toLong() * 100).toInt() }?.takeIf { it in 1..chapters.size }
    fun isFree(sortNo: Int): Boolean = sortNo <= freeChapters
}

class ProductData(
    val productId: String, val thirdProductId: String, val name: String, val priceCents: Int, val currency: String,
    val currencySign: String?, val coins: Int, val vouchers: Int, val bonus: String?, val firstRecharge: Boolean,
    val periodSign: String?, val vipDate: String?, val period: String?, val days: Int,
    /** The store's offer on a subscription, which the offer query gives to users who are not VIP. */
    val offerId: String?,
    /** The stores the product can be paid with (PLAY_STORE when the data names none). */
    val methods: List<String>?,
) {
    val isSubscription: Boolean get() = days > 0
}

class ProductsData(val paywallId: Long, val version: Long, val recharge: List<ProductData>, val subscribe: List<ProductData>)

class UserData(
    val userId: String, val email: String?, val nickName: String?, val loginSource: String?,
    val coins: Int, val vouchers: Int, val createdAt: Long,
)

class ConfigData(
    val banners: List<Map<String, Any?>>, val adPlacements: List<Map<String, Any?>>,
    val adDailyQuota: Int, val guestStartCoins: Int,
)

class DataSet(val dramas: List<DramaData>, val products: ProductsData, val users: List<UserData>, val config: ConfigData) {
    fun drama(id: String?): DramaData? = dramas.firstOrNull { it.dramaId == id }
    fun product(id: String?): ProductData? = (products.recharge + products.subscribe).firstOrNull { it.productId == id }

    companion object {
        private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

        private inline fun <reified T> read(name: String): T {
            val stream = DataSet::class.java.classLoader!!.getResourceAsStream("server/data/$name")
                ?: error("server/data/$name is not on the class path")
            return stream.reader().use { gson.fromJson(it, object : TypeToken<T>() {}.type) }
        }

        fun load(): DataSet = DataSet(read("dramas.json"), read("products.json"), read("users.json"), read("config.json"))
    }
}
