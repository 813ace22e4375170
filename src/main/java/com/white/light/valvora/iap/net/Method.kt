/*
 * Describes one payment option parsed from JSON, holding a store name and bonus values, and turns
 * the raw store string into a PaymentMethod. It can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the four fields in one fixed order, and CREATOR
 * rebuilds instances from that stream.
 */
package com.white.light.valvora.iap.net

import android.os.Parcel
import android.os.Parcelable
import app.payment.PaymentMethod
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

class Method(
    @JsonField("store")
    private val store: String?,
    @JsonField("extra_bonus")
    val extraBonus: Int?,
    @JsonField("final_bonus")
    val finalBonus: Int?,
    @JsonField("bonus")
    val bonus: String?)
: Parcelable, Serializable {
    /**
     * Any store value outside the five listed names, including null, maps to PLAY_STORE, so a
     * store of "APPLE" still yields PLAY_STORE.
     */
    val paymentStore: PaymentMethod
        get() = when (store) {
            "PLAY_STORE" -> PaymentMethod.PLAY_STORE
            "STRIPE_CHECKOUT" -> PaymentMethod.STRIPE_CHECKOUT
            "STRIPE_SDK" -> PaymentMethod.STRIPE_SDK
            "PAYPAL_CHECKOUT" -> PaymentMethod.PAYPAL_CHECKOUT
            "PAYPAL_SDK" -> PaymentMethod.PAYPAL_SDK
            else -> PaymentMethod.PLAY_STORE
        }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the raw store string, not paymentStore, so methods whose stores are null and
     * "PLAY_STORE" are unequal although both resolve to PLAY_STORE.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Method) return false

        if (store != other.store) return false
        if (extraBonus != other.extraBonus) return false
        if (finalBonus != other.finalBonus) return false
        if (bonus != other.bonus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = store?.hashCode() ?: 0
        result = 31 * result + (extraBonus?.hashCode() ?: 0)
        result = 31 * result + (finalBonus?.hashCode() ?: 0)
        result = 31 * result + (bonus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Method(store=$store, extraBonus=$extraBonus, finalBonus=$finalBonus, bonus=$bonus)"
    }


    /**
     * The nullable Ints go through writeValue so that null survives. This order must match the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(store)
        parcel.writeValue(extraBonus)
        parcel.writeValue(finalBonus)
        parcel.writeString(bonus)
    }

    companion object CREATOR : Parcelable.Creator<Method> {
        override fun createFromParcel(parcel: Parcel): Method {
            return Method(parcel)
        }

        override fun newArray(size: Int): Array<Method?> {
            return arrayOfNulls(size)
        }
    }
}
