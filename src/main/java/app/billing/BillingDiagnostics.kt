/*
 * Collects a snapshot of how the app was installed and signed and which Play Store and Play
 * services versions are present, then reports a billing availability result once.
 * collectEnvironment builds a PackManager from several PackageManager queries. Each query is
 * wrapped in runCatching, so a failed lookup becomes "unknown" or null instead of throwing.
 * getPackageVersion handles both the store lookup and the services lookup. reportAvailability
 * shares an AtomicBoolean with its callers, so only the first call ends the BillingClient
 * connection, logs the summary and posts the result to the main handler.
 */
package app.billing

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import app.availability.AvailabilityCallback
import app.log.Logger3
import com.android.billingclient.api.BillingClient
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

internal object BillingDiagnostics {

    fun collectEnvironment(context: Context): PackManager {
        val pm = context.packageManager
        val pkg = context.packageName

        // On API 30 and above, getInstallSourceInfo gives three installer package names; older
        // versions have only the deprecated single installer name. Any exception, such as the
        // package not being found, results in "unknown".
        val installSource = runCatching {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                val info = pm.getInstallSourceInfo(pkg)
                "installing=${info.installingPackageName}, initiating=${info.initiatingPackageName}, originating=${info.originatingPackageName}"
            } else {
                @Suppress("DEPRECATION")
                "installer=${pm.getInstallerPackageName(pkg)}"
            }
        }.getOrNull() ?: "unknown"

        // Yields the lowercase hex SHA-256 of the first signing certificate, or null when there is
        // no signing data or the lookup throws.
        val sigSha256 = runCatching {
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val flags = android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                pm.getPackageInfo(pkg, flags)
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(pkg, android.content.pm.PackageManager.GET_SIGNATURES)
            }
            val signatures = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val signingInfo = packageInfo.signingInfo ?: return@runCatching null
                // With several signers the current content signers are read; otherwise the
                // certificate history is read. In both cases firstOrNull below takes only the
                // first entry.
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            } ?: return@runCatching null
            val cert = signatures.firstOrNull() ?: return@runCatching null
            val bytes = cert.toByteArray()
            val md = MessageDigest.getInstance("SHA-256")
            // Each digest byte becomes two hex digits, so the 32-byte digest gives a 64-character
            // string.
            md.digest(bytes).joinToString("") { "%02x".format(it) }
        }.getOrNull()

        val vending = getPackageVersion(pm, "com.android.vending")
        val gms = getPackageVersion(pm, "com.google.android.gms")

        return PackManager(
            packageName = pkg,
            installSource = installSource,
            appSigSha256 = sigSha256,
            playStore = vending,
            gms = gms,
            sdkInt = android.os.Build.VERSION.SDK_INT,
        )
    }

    /**
     * Returns versionName as the label and the version code widened to Long, or null when the
     * package is missing or the query fails. API 33 and above need the PackageInfoFlags overload.
     */
    fun getPackageVersion(pm: PackageManager, pkg: String): LabeledValue? {
        return runCatching {
            val info = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(pkg, 0)
            }
            val code = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // If longVersionCode is missing at runtime, the NoSuchMethodError is caught and
                // the int versionCode is used instead.
                try {
                    info.longVersionCode
                } catch (e: NoSuchMethodError) {
                    @Suppress("DEPRECATION")
                    info.versionCode.toLong()
                }
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
            LabeledValue(label = info.versionName, value = code)
        }.getOrNull()
    }

    fun reportAvailability(
        reportedAvailability: AtomicBoolean,
        mainHandler: Handler,
        billingClient: BillingClient,
        callback: AvailabilityCallback,
        result: AvailabilityResult,
    ) {
        // Only the first caller flips the flag from false to true; every later call returns here
        // without touching the client or the callback.
        if (!reportedAvailability.compareAndSet(false, true)) {
            return
        }
        // Drops pending messages posted with billingClient as the token, so nothing queued for
        // this client runs after the result. endConnection is wrapped so that a failure there
        // cannot skip the log or the callback.
        mainHandler.removeCallbacksAndMessages(billingClient)
        runCatching { billingClient.endConnection() }

        val avail = result.available
        val reason = result.reason
        val responseCode = result.responseCode ?: "n/a"
        val debugMessage = result.debugMessage ?: "n/a"
        val inAppSupported = result.inAppSupported
        val subsSupported = result.subsSupported
        val env = result.env
        // Manufacturer, model and release are read from Build at log time, not from the snapshot.
        // When env is null, the line says "billing_env skipped".
        val envSummary = env?.let {
            "billing_env pkg=${it.packageName}, installSource=${it.installSource}, appSigSha256=${it.appSigSha256}, " +
                "playStore=${it.playStore ?: "n/a"}, gms=${it.gms ?: "n/a"}, " +
                "device=${Build.MANUFACTURER}/${Build.MODEL}, sdk=${it.sdkInt}, release=${Build.VERSION.RELEASE}"
        } ?: "billing_env skipped"

        Logger3.d(
            "GooglePlayBillingDiagnostics",
            "billing_availability available=$avail, reason=$reason, responseCode=$responseCode, debugMessage=$debugMessage, " +
                "inAppSupported=$inAppSupported, subsSupported=$subsSupported, $envSummary",
        )
        // The callback runs on the handler's thread, after the log line is written.
        mainHandler.post { callback.onResult(result) }
    }
}
