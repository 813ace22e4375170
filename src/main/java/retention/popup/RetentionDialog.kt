/*
 * A non-cancelable dialog that offers a rewarded ad and shows the drama cover and ad progress. It
 * adds a lifecycle observer to the activity in onCreate and removes it in dismiss, so destroying
 * the activity closes the dialog. Button clicks go to WatchAdClickListener and CloseClickListener.
 * Ad outcomes return through RetentionAdListener, which dismisses the dialog and calls onAdWatched
 * or onClose.
 */
package retention.popup

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import ad.rewarded.RewardedAdListener
import app.report.ReportUtil
import com.white.light.valvora.R
import com.white.light.valvora.image.FrescoLoader
import toast.ToastUtil
import util.DensityUtil
import dialogs.DialogUtils
import retention.content.RetentionContent
import retention.databinding.RetentionDialogBinding

internal class RetentionDialog(
    val activity: FragmentActivity,
    val content: RetentionContent?,
    val onAdWatched: (Boolean) -> Unit,
    val onClose: () -> Unit
) : Dialog(activity, R.style.ValvoRa_Dialog_Translucent) {

    private val binding by lazy { RetentionDialogBinding.inflate(layoutInflater) }
    private val lifecycleObserver = DismissOnDestroyObserver(this)

    fun dismissSafely() {
        // Any exception thrown by dismiss is swallowed, so the listeners and the lifecycle
        // observer can call this without guarding it.
        runCatching { dismiss() }
    }

    override fun dismiss() {
        // Because the observer is removed here, every dismissal path unregisters it, including the
        // one triggered by the observer's own onDestroy.
        activity.lifecycle.removeObserver(lifecycleObserver)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        DialogUtils.setup(this)

        // Back presses and outside touches cannot close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        activity.lifecycle.addObserver(lifecycleObserver)

        content?.coverUrl?.let { coverUrl ->
            binding.ivDramaCover.setCornerRadius(DensityUtil.dp(16).toFloat())
            FrescoLoader.loadImage(binding.ivDramaCover, coverUrl)
        }

        // Missing unlock info shows 0 of 0. For example, 1 finished of 3 needed formats the title
        // with 1 then 3.
        val needed = content?.unlockInfo?.adsNeeded() ?: 0
        val finished = content?.unlockInfo?.adsFinished() ?: 0
        binding.titleText.text = context.getString(R.string.retention_popup_title, finished, needed)
        binding.subtitleText.text = context.getString(R.string.retention_popup_subtitle, "1")

        binding.watchAdButton.setOnClickListener(WatchAdClickListener(this))
        binding.closeButton.setOnClickListener(CloseClickListener(this))

        ReportUtil.report("ad_retention_popup_show", RetentionAnalytics.buildAnalyticsParams(content), 4)
    }

    override fun show() {
        // Nothing is shown when DialogUtils reports the dialog not showable. If show throws,
        // dismiss is called to clean up.
        if (!DialogUtils.isShowable(this)) return
        runCatching { super.show() }.onFailure { dismiss() }
    }

    internal class RetentionAdListener(dialog: RetentionDialog) : RewardedAdListener {
        /**
         * The reference is weak so that a pending ad callback does not keep a dismissed dialog
         * alive.
         */
        private val dialogRef = java.lang.ref.WeakReference(dialog)
        /**
         * Set by onEarned, then read and reset in onAdDismissed, so each ad's reward is reported
         * once.
         */
        private var rewarded = false

        override fun onAdShowedFull() {}
        /**
         * A failed show displays a load-failed toast and closes the dialog the way the close
         * button does, but without the click report.
         */
        override fun onAdFailedToShow(error: Int, errorMsg: String) {
            dialogRef.get()?.let {
                ToastUtil.show(it.context, it.context.getString(R.string.ad_load_failed))
                it.dismissSafely()
                it.onClose.invoke()
            }
        }
        override fun onAdImpression() {}
        override fun onAdClicked() {}
        override fun onEarned(seriesId: String?, videoId: Int) {
            rewarded = true
        }
        override fun onAdDismissed() {
            // Example: onEarned followed by onAdDismissed yields onAdWatched(true). Dismissing
            // without earning yields onAdWatched(false).
            val watched = rewarded
            rewarded = false
            dialogRef.get()?.let { dialog ->
                dialog.dismissSafely()
                dialog.onAdWatched(watched)
            }
        }
    }
}
