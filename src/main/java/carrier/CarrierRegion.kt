/*
 * Reads country and operator codes from the TelephonyManager, which each method fetches itself,
 * and returns null parts when the service or a value is missing. SIM and network country come back
 * as an upper-case ISO code paired with its name in the default display locale. The operator code
 * falls back from the network operator to the SIM operator.
 */
package carrier

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import app.log.Logger3
import java.util.Locale

object CarrierRegion {
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getCarrierCountry(context: Context): Pair<String?, String?> {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        val carrierIso = tm?.simCountryIso
            ?.takeIf { it.isNotBlank() }
            ?.uppercase(Locale.US)

        val carrierName = carrierIso
            ?.let { Locale("", it).displayCountry }
            ?.takeIf { it.isNotBlank() }

        val tmState = tm?.simState
        // runCatching turns a throw from hasIccCard into null, so it cannot stop the log line.
        val tmHasIcc = runCatching { tm?.hasIccCard() }.getOrNull()
        Logger3.d("RegionHelper", "Carrier countryCode=$carrierIso countryName=$carrierName (simState=$tmState, hasIccCard=$tmHasIcc)")

        return carrierIso to carrierName
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getNetworkOperatorCode(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Falls back to the SIM operator when the network operator is null, shorter than three
        // characters, or has a non-digit among its first three characters.
        return runCatching { getMccCode(tm?.networkOperator) }.getOrNull()
            ?: runCatching { getMccCode(tm?.simOperator) }.getOrNull()
    }

    fun getMccCode(operator: String?): String? {
        // operator 可能是 "310260" 这种：MCC=310, MNC=260
        val mcc = operator?.takeIf { it.isNotBlank() && it.length >= 3 }?.take(3) ?: return null
        // For "31A", the length check passes but the digit check fails, so the result is null.
        return mcc.takeIf { it.all(Char::isDigit) }
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getNetworkCountry(context: Context): Pair<String?, String?> {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val countryCode = tm?.networkCountryIso
            ?.takeIf { it.isNotBlank() }
            ?.uppercase(Locale.US)
        val countryName = countryCode?.let { Locale("", it).displayCountry }?.takeIf { it.isNotBlank() }
        return countryCode to countryName
    }
}
