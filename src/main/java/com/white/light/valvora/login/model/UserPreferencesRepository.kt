/*
 * Keeps the signed-in user's tokens, id and profile in a key-value store, and also holds the
 * tokens and id in volatile memory fields. saveLoginData and saveUserInfo update both the store
 * and the memory copies, and saveWallet flattens the wallet into separate keys and stamps the save
 * time. The token and id getters check memory first and fall back to the store. getUserInfo and
 * getUserWallet rebuild the model objects from the same keys, so a key renamed on one side must be
 * renamed on the other.
 */
package com.white.light.valvora.login.model

import android.os.SystemClock
import app.log.Logger3 as Logger
import com.white.light.valvora.login.model.ProfileBase.ProfileWallet
import com.white.light.valvora.login.model.ProfileBase.UserInfoData
import com.white.light.valvora.login.model.ProfileBase.UserSubscriptionInfo
import com.white.light.valvora.login.model.ProfileBase.WalletBalanceInfo
import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

class UserPreferencesRepository : KeyValueStore() {

    companion object {
        @Volatile
        private var instance: UserPreferencesRepository? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check under the lock keeps two threads from each creating one.
         */
        fun getInstance(): UserPreferencesRepository =
            instance ?: synchronized(this) {
                instance ?: UserPreferencesRepository().also { instance = it }
            }
    }

    /** The same instance, as most callers reach it: HOLDER.getInstance(), HOLDER.instance, HOLDER.get(). */
    object HOLDER {
        /**
         * The getter would otherwise compile to getInstance(), clashing with the function below,
         * so it gets a different JVM name.
         */
        @get:JvmName("instance") val instance: UserPreferencesRepository get() = UserPreferencesRepository.getInstance()
        fun getInstance() = UserPreferencesRepository.getInstance()
        fun get() = UserPreferencesRepository.getInstance()
    }

    /**
     * Memory copies of stored values; volatile so a write on one thread is seen by getters on
     * other threads without locking.
     */
    @Volatile
    private var cachedAccessToken: String? = null

    @Volatile
    private var cachedRefreshToken: String? = null

    @Volatile
    private var cachedUserId: String? = null

    val tag: String = "UserPreferencesRepository"

    override fun getKVInstance(): MMKVHolder = KvManager.forKey(KvManager.KvKey.USER_SENSITIVE)

    /**
     * Each also block runs even when data or the field is null, so null is passed to saveString
     * and clears the memory copy. Nothing here sets is_login.
     */
    fun saveLoginData(data: LoginData?) {
        data?.userId.also {
            cachedUserId = it
            saveString("user_id", it) }
        data?.accessToken.also {
            cachedAccessToken =  it
            saveString("access_token", it) }
        data?.refreshToken.also {
            cachedRefreshToken = it
            saveString("refresh_token", it) }
    }

    /**
     * Does nothing for null data. balance and status are not stored, so getUserInfo returns them
     * as null, and a missing auto-unlock flag is saved as false.
     */
    fun saveUserInfo(data: UserInfoData?) {
        data?.apply {
            cachedUserId = data.userId
            saveString("user_id", userId)
            saveString("user_nick_name", nickName)
            saveString("user_avatar", avatar)
            saveString("user_login_source", loginSource)
            saveString("user_email", email)
            saveString("user_create_time", createTime)
            autoUnlockStatus.also { saveBoolean("user_auto_unlock_status", it ?: false) }
            saveString("user_max_vouchers", maxVouchers)
            data.wallet?.also {
                saveWallet(it)
            }
        }
    }

    /**
     * Subscription keys are written only when isVip is true. For a non-VIP wallet the old
     * subscription keys stay in the store, but getUserWallet skips them because user_is_vip reads
     * false.
     */
    fun saveWallet(wallet: ProfileWallet) {
        wallet.apply {
            saveBoolean("user_is_vip", isVip ?: false)
            if (wallet.isVip == true) {
                wallet.userSubscriptionInfo?.apply {
                    saveString("user_period", period)
                    saveString("user_description", description)
                    saveLong("user_valid_from", validFrom ?: 0L)
                    saveLong("user_valid_until", validUntil ?: 0L)
                }
            }
            wallet.walletBalanceInfo?.apply {
                saveInt("user_coins", coins ?: 0)
                saveInt("user_vouchers", vouchers ?: 0)
            }
        }
        // elapsedRealtime counts milliseconds since boot, so this stamp can only be compared with
        // readings taken during the same boot.
        saveWalletUpdateTime(SystemClock.elapsedRealtime())
    }

    fun saveWalletUpdateTime(walletUpdateTime: Long) {
        saveLong("update_wallet_time", walletUpdateTime)
    }

    // Returns the in-memory value when set, otherwise reads the stored one and keeps it if not blank.
    fun getAccessToken(): String? {
        cachedAccessToken?.takeIf { it.isNotBlank() }?.let { return it }
        val token = getString("access_token", null)
        if (!token.isNullOrBlank()) cachedAccessToken = token
        return token
    }

    /**
     * Same lookup as getAccessToken: a blank memory value falls through to the store, and a blank
     * stored value is returned but not cached.
     */
    fun getRefreshToken(): String? {
        cachedRefreshToken?.takeIf { it.isNotBlank() }?.let { return it }
        val token = getString("refresh_token", null)
        if (!token.isNullOrBlank()) cachedRefreshToken = token
        return token
    }

    fun getUserId(): String? {
        cachedUserId?.takeIf { it.isNotBlank() }?.let { return it }
        val id = getString("user_id", null)
        if (!id.isNullOrBlank()) cachedUserId = id
        return id
    }

    fun isLogin() = getBoolean("is_login", false)

    /**
     * Defaults to true when the key is absent, while getUserInfo reads the same key with a default
     * of false.
     */
    fun isAutoUnlockStatus() = getBoolean("user_auto_unlock_status", true)

    fun getUserInfo(): UserInfoData? {
        return try {
            // The return inside the argument list leaves the function with null before the object
            // is built when no user id is found in memory or the store. Any exception from the
            // reads is logged under tag and turned into null.
            UserInfoData(
                userId = getUserId() ?: return null,
                nickName = getString("user_nick_name", null),
                avatar = getString("user_avatar", null),
                loginSource = getString("user_login_source", null),
                email = getString("user_email", null),
                createTime = getString("user_create_time", null),
                autoUnlockStatus = getBoolean("user_auto_unlock_status", false),
                maxVouchers = getString("user_max_vouchers", null),
                wallet = getUserWallet()
            )
        } catch (e: Exception) {
            Logger.logError(tag, "获取用户信息失败", e)
            null
        }
    }

    /**
     * Always returns a wallet; with nothing stored it is non-VIP, with no subscription and zero
     * coins and vouchers.
     */
    fun getUserWallet(): ProfileWallet {
        val isVip = getBoolean("user_is_vip", false)
        val wallet = ProfileWallet(
            isVip = isVip,
            userSubscriptionInfo = if (isVip)UserSubscriptionInfo(
                period = getString("user_period", null),
                description = getString("user_description", null),
                validFrom = getLong("user_valid_from", 0L),
                validUntil = getLong("user_valid_until", 0L),
            ) else null,
            walletBalanceInfo = WalletBalanceInfo(
                coins = getInt("user_coins", 0),
                vouchers = getInt("user_vouchers", 0),
            )
        )
        return wallet
    }

}
