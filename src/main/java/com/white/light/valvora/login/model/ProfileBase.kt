/*
 * Models display rows and the user account as one sealed hierarchy, each subclass passing a fixed
 * type code to the base: 1 for account data, 2 for a plain row, 3 for an activity banner. The
 * wallet, balance and subscription classes are nested here but do not extend ProfileBase; they
 * hold the JSON wallet object that UserInfoData carries.
 */
package com.white.light.valvora.login.model

import com.google.gson.annotations.SerializedName as JsonField
import ui.CornerStyle

/**
 * type is a var, so a holder can change the code after construction; a when over the subclasses
 * needs no else branch because the class is sealed.
 */
sealed class ProfileBase(var type: Int?) {

    /**
     * Has no JSON names, so it is built in code; with all defaults, ProfileItem() is a row with no
     * arrow, a bottom line and TOP corners.
     */
    data class ProfileItem(
        val leftIcon: Int? = null,
        val textContent: String? = null,
        val hasArrow: Boolean? = false,
        val showBtmLine: Boolean? = true,
        val corners: CornerStyle? = CornerStyle.TOP,
        val schema: String? = null,
        val maxVouchers: String? = null
    ): ProfileBase(2)

    data class ProfileActivity(
        @JsonField("bgUrl") val bgUrl :String? = null,
        @JsonField("txtUrl") val txtUrl: String? = null,
        @JsonField("actionUrl") val actionUrl :String? = null
    ) : ProfileBase(3)


    /**
     * The first six fields have no defaults, so Kotlin callers must pass them, even as null;
     * wallet is a var so it can be replaced after parsing.
     */
    data class UserInfoData(
        @JsonField("user_id") val userId: String?,
        @JsonField("nick_name") val nickName: String?,
        @JsonField("avatar") val avatar: String?,
        @JsonField("login_source") val loginSource: String?,
        @JsonField("email") val email: String?,
        @JsonField("create_time") val createTime: String?,
        @JsonField("balance") val balance: Double? = null,
        @JsonField("status") val status : Int? = null,
        @JsonField("auto_unlock_status") val autoUnlockStatus  : Boolean? = false,
        @JsonField("max_vouchers") val maxVouchers  : String? = null,
        @JsonField("wallet") var wallet: ProfileWallet? = null,
    ) : ProfileBase(1) {

        // Lists the account fields up to the balance only.
        override fun toString(): String =
            "UserInfoData(userId=$userId, nickName=$nickName, avatar=$avatar, loginSource=$loginSource, email=$email, createTime=$createTime, balance=$balance)"
    }

    data class ProfileWallet(
        @JsonField("user_subscription_info") val userSubscriptionInfo: UserSubscriptionInfo?,
        @JsonField("wallet_balance_info") val walletBalanceInfo: WalletBalanceInfo?,
        @JsonField("is_vip") val isVip: Boolean?
    )

    data class WalletBalanceInfo(
        @JsonField("coins") val coins: Int?,
        @JsonField("vouchers") val vouchers: Int?
    )

    /**
     * The repository stores 0 in place of a null validFrom or validUntil and reads 0 back when the
     * key is absent.
     */
    data class UserSubscriptionInfo(
        @JsonField("period") val period: String?,
        @JsonField("description") val description: String?,
        @JsonField("valid_from") val validFrom: Long?,
        @JsonField("valid_until") val validUntil: Long?
    )
    
}
