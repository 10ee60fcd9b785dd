/*
 * Shows a privacy-policy usage screen with a description whose embedded phrase opens the policy
 * URL, an underlined link that opens a usage dialog, and agree and disagree buttons whose choice
 * goes to the hosting activity through ConfirmationListener. On each resume, unless the usage
 * dialog is already showing, a background check of the usage URL runs behind a non-cancelable
 * progress dialog. Its result, applied on the UI thread, enables or disables both buttons together
 * and shows a snackbar on either error. The enabled state survives recreation through the saved
 * instance state and starts disabled otherwise. Views are read through viewCache, which is emptied
 * when the view is destroyed.
 */
package com.draratro.songpal.app.view.eulapp.pp

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draratro.songpal.R
import com.draratro.songpal.app.SongPal
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo
import com.draratro.songpal.app.storage.AppSettingsPreference
import com.draratro.songpal.app.util.AccessibilityUtil
import com.draratro.songpal.app.util.DebugToast
import com.draratro.songpal.app.util.SnackBarUtil
import com.draratro.songpal.app.util.UrlAccessibilityCheckTask
import com.draratro.songpal.app.view.SongPalToolbar
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment

class PpUsageFragment : Fragment() {
    /**
     * The hosting activity is expected to implement this; if it does not, the safe cast yields
     * null and agree or disagree taps do nothing.
     */
    interface ConfirmationListener {
        fun onConfirm(isAgree: Boolean)
    }

    /**
     * Assigned in onCreateView, so showing or hiding progress before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProgress: ProgressDialogFragment

    /**
     * Maps a view id to a view found in the current hierarchy; entries are valid only until
     * onDestroyView clears them.
     */
    public val viewCache = mutableMapOf<Int, View>()

    private fun hideProgress() {
        // The dialog is null until the fragment has been shown, so a hide before any show does
        // nothing.
        mProgress.dialog?.let {
            if (it.isShowing) mProgress.dismiss()
        }
    }

    private fun checkUrlAccessibility() {
        showProgressDialog()

        // The callback may arrive off the main thread, hence runOnUiThread; if the fragment has no
        // activity by then, the result is dropped.
        UrlAccessibilityCheckTask().checkInBackground(EulaPpInfo.ppUsage.buildMessage()) { result: UrlAccessibilityCheckTask.Result ->

                activity?.runOnUiThread {
                    hideProgress()
                    when (result) {
                        UrlAccessibilityCheckTask.Result.ACCESSIBLE -> {
                            findCachedView(R.id.agree_button)?.isEnabled =  true

                            findCachedView(R.id.disagree_button)?.isEnabled = true
                        }
                        // Both error results disable the buttons and differ only in which snackbar
                        // message is shown.
                        UrlAccessibilityCheckTask.Result.ACCESS_ERROR -> {
                            findCachedView(R.id.agree_button)?.isEnabled =  false

                            findCachedView(R.id.disagree_button)?.isEnabled = false

                            showCautionSnackBar()
                        }

                        UrlAccessibilityCheckTask.Result.NETWORK_ERROR -> {
                            findCachedView(R.id.agree_button)?.isEnabled =  false

                            findCachedView(R.id.disagree_button)?.isEnabled = false

                            showConnectError()
                        }
                        else -> {
                        }
                    }
                }
            }
    }

    private fun openUrl(url: String) {
        val activity = activity
        // Starting an activity needs a live host; a detached or finishing activity makes the tap a
        // no-op.
        if (activity == null || activity.isFinishing) {
            return
        }
        DebugToast.logDebugMessage(SongPal.getAppContext(), url)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showPpUsageDialog() {
        val ppUsageDialogFragment = EulaPpPpUsageDialogFragment.newInstance(
            EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ON_WELCOME,
            EulaPpInfo.ppUsage.buildMessage(),
            AppSettingsPreference.getSelectedCountryCode()
        )
        // With no fragment manager, meaning the fragment is not attached, the dialog is silently
        // not shown.
        fragmentManager?.let {
            ppUsageDialogFragment.show(it, EulaPpPpUsageDialogFragment.className)
        }
    }

    private fun showCautionSnackBar() {
        view?.let {
            SnackBarUtil.makeShortMultilineTextSnackBar(
                it,
                getString(
                    R.string.Msg_Caution_Load_EULAPP,
                    getString(R.string.Common_PP)
                )
            ).show()
        }
    }

    private fun showProgressDialog() {
        // Not cancelable, so the user cannot dismiss it while the check is still running.
        mProgress
            .apply { isCancelable = false }
            .apply { this@PpUsageFragment.fragmentManager?.let { this.show(it, ProgressDialogFragment::class.java.name) } }
    }

    private fun showConnectError() {
        view?.let {
            SnackBarUtil.makeShortSnackBar(it, R.string.Msg_Connect_Error_EULAPP).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // A showing usage dialog, for example one restored after rotation, skips the check so the
        // buttons keep their restored state.
        requireFragmentManager().findFragmentByTag(EulaPpPpUsageDialogFragment.className)?.let {
            return
        }

        checkUrlAccessibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the agree button is saved; both buttons are always enabled or disabled together, so
        // one flag restores both.
        outState.putBoolean(
            KEY_BUTTON_STATUS,
            (findCachedView(R.id.agree_button) as Button).isEnabled
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A single space leaves the toolbar title visually blank.
        SongPalToolbar.setActivityTitleText(activity, " ")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_privacy_policy_usage, container, false)

        mProgress = ProgressDialogFragment()

        val pp = getString(R.string.STRING_TEXT_PRIVACY_POLICY_HERE)
        val description = getString(
            R.string.Msg_Description_AgreeDisagree_Proceed,
            pp
        )
        val ppSpannableStr = SpannableString(description)
        // The span covers the first occurrence of pp in description, so pp must appear there; if
        // it sits at index 20 with length 4, the span is 20 to 24.
        ppSpannableStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    val ctx = context ?: return
                    // When TalkBack is off the span handles the tap; when it is on, the whole-text
                    // listener below does, so only one path opens the URL per tap.
                    if (!AccessibilityUtil.isTalkBackEnabled(ctx)) {
                        openUrl(EulaPpInfo.pp.buildMessage())
                    }
                }
            },
            description.indexOf(pp),
            description.indexOf(pp) + pp.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        view.findViewById<TextView>(R.id.pp_description_text).text = ppSpannableStr

        view.findViewById<TextView>(R.id.pp_description_text).setOnClickListener {
            val ctx = context ?: return@setOnClickListener
            if (AccessibilityUtil.isTalkBackEnabled(ctx)) {
                openUrl(EulaPpInfo.pp.buildMessage())
            }
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        view.findViewById<TextView>(R.id.pp_description_text).movementMethod = LinkMovementMethod.getInstance()

        // OR-ing keeps the existing paint flags and only adds underlining.
        view.findViewById<TextView>(R.id.pp_usage_link).paintFlags = view.findViewById<TextView>(R.id.pp_usage_link).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(R.id.pp_usage_link).setOnClickListener {
            this.showPpUsageDialog()
        }

        // On first creation there is no saved state, so both buttons stay disabled until the check
        // reports ACCESSIBLE.
        val isEnable = savedInstanceState?.getBoolean(KEY_BUTTON_STATUS) ?: false
        view.findViewById<Button>(R.id.agree_button).isEnabled = isEnable
        view.findViewById<Button>(R.id.agree_button).setOnClickListener {
            (activity as? ConfirmationListener)?.onConfirm(true)
        }

        view.findViewById<Button>(R.id.disagree_button).setOnClickListener {
            (activity as? ConfirmationListener)?.onConfirm(false)
        }
        view.findViewById<Button>(R.id.disagree_button).isEnabled = isEnable

        return view
    }

    override fun onPause() {
        // Hiding before super.onPause stops the dialog outliving the paused screen; onResume runs
        // the check again and shows it anew.
        hideProgress()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing them stops stale lookups and
        // keeps them from being held.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up in the cache first, then in the fragment's view; only found views are cached
    public fun findCachedView(resId: Int): View? = viewCache.getOrPut(resId) { view?.findViewById<View>(resId) ?: return null }

    companion object {
        private val tag = PpUsageFragment::class.java.simpleName

        val className = PpUsageFragment::class.java.name

        /**
         * Bundle key under which the agree button's enabled state is saved and read back in
         * onCreateView.
         */
        private const val KEY_BUTTON_STATUS = "key_button_status"

        fun newInstance(): PpUsageFragment {
            return PpUsageFragment()
        }
    }
}
