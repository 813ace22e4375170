/*
 * Collects login environment findings as plain data. Each check returns a list that is empty when
 * nothing is wrong, so callers can join the lists into a provider's EnvCheckReport.
 */
package envcheck

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Checks of the device and app set-up that a failed third-party login is diagnosed with; each
 * finding is an EnvIssue, and a provider's findings make its EnvCheckReport.
 */
object LoginEnvChecker {
    enum class IssueLevel { ERROR, WARNING, INFO }

    enum class LoginProvider { GOOGLE, FACEBOOK }

    data class EnvIssue(val level: IssueLevel, val code: String, val message: String)

    data class EnvCheckReport(val provider: LoginProvider, val issues: List<EnvIssue>)

    /** Findings every provider shares: the network. */
    fun commonIssues(context: Context): List<EnvIssue> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        /**
         * A missing manager or no active network both give null capabilities, which counts as no
         * network.
         */
        val caps = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        /**
         * Only the INTERNET capability is checked, not whether the network was validated.
         */
        return if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            listOf(EnvIssue(IssueLevel.ERROR, "NETWORK_UNAVAILABLE", "无可用网络"))
        } else {
            emptyList()
        }
    }

    /** A value for the log: quoted, with its length. */
    fun formatValue(value: String): String = "\"$value\"(len=${value.length})"

    /** An ERROR with [missingCode] when the app declares no activity [className]. */
    fun checkComponent(
        packageManager: PackageManager,
        packageName: String,
        className: String,
        missingCode: String,
    ): List<EnvIssue> = try {
        // Flag 0 asks for no extra data; the call is only there to throw when the activity is not
        // declared.
        packageManager.getActivityInfo(ComponentName(packageName, className), 0)
        emptyList()
    } catch (e: PackageManager.NameNotFoundException) {
        listOf(EnvIssue(IssueLevel.ERROR, missingCode, "manifest 缺少 Activity：$className"))
    }
}
