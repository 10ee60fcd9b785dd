/*
 * Shows a privacy policy page for a target device during setup, loaded from a domain passed in the
 * arguments. newInstance packs the device UUID, the setting state and the domain into a Bundle,
 * and restoreArguments reads them back at the end of onCreateView. On each onResume, until the
 * WebView adapter reports next enabled, the URL is checked in the background. The result is posted
 * to the main thread and picks one of three screens: the loaded page, an access error or a network
 * error. The WebView's state listener toggles the dividers, and the button pushes the usage
 * fragment with the same device and domain.
 */
package com.draratro.songpal.app.view.oobe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import com.draratro.songpal.R
import com.draratro.songpal.app.util.EciaPresenter.SettingRequiredState
import com.draratro.songpal.app.util.EciaUtil
import com.draratro.songpal.app.util.UrlAccessibilityCheckTask
import com.draratro.songpal.app.view.SongPalToolbar
import com.draratro.songpal.app.view.eulapp.pp.PpWebViewConfigurationAdapter
import com.draratro.songpal.databinding.FragmentEciaPrivacyPolicyBinding
import com.draratro.songpal.foundation.j2objc.device.DeviceId
import com.draratro.songpal.util.SpLog
import java.util.UUID

/**
 * Screen for the ECIA Privacy Policy.
 *
 * The policy URL is checked for accessibility first; when reachable it is shown
 * in a WebView, otherwise an error message is shown.
 */
class EciaPpFragment : OobeBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, and getBinding throws
     * IllegalStateException outside that window.
     */
    private var binding: FragmentEciaPrivacyPolicyBinding? = null

    /**
     * These lateinit fields are set only by restoreArguments, so a fragment created without
     * newInstance arguments throws on their first use.
     */
    private lateinit var deviceId: DeviceId
    private lateinit var settingRequired: SettingRequiredState
    private lateinit var ppDomain: String
    private lateinit var webViewAdapter: PpWebViewConfigurationAdapter

    private fun getBinding() = checkNotNull(binding)

    companion object {
        @JvmStatic
        fun newInstance(deviceId: DeviceId, settingRequired: SettingRequiredState, ppDomain: String) = EciaPpFragment().apply {
            val bundle = Bundle().apply {
                // The UUID is stored rather than the DeviceId, and restoreArguments rebuilds the
                // DeviceId with DeviceId.of.
                putSerializable(targetDeviceUuidKey, deviceId.uuid)
                putSerializable(settingRequiredKey, settingRequired)
                putString(ppDomainKey, ppDomain)
            }
            arguments = bundle
        }

        private val targetDeviceUuidKey = "key_target_device_uuid"
        private val settingRequiredKey = "key_ecia_setting_required"
        private val ppDomainKey = "key_ecia_pp_domain"
        private val TAG: String = EciaPpFragment::class.java.simpleName
        private val className: String = EciaPpFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentEciaPrivacyPolicyBinding.inflate(inflater, container, false)
        val view = getBinding().root

        // Bypass the cache so the policy is always loaded from the network
        getBinding().dividerWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        getBinding().firstTextView.text = getString(R.string.ecia_pp_description, getString(R.string.ecia_pp_target_name))
        getBinding().button.setOnClickListener { openUsage() }

        // Apply common WebView configuration
        webViewAdapter = PpWebViewConfigurationAdapter(
            requireActivity(),
            getBinding().dividerWebView,
            getBinding().button,
            getBinding().secondTextView,
            getBinding().progressBar,
        )
        webViewAdapter.setupWebView(getBinding().dividerWebView)

        // Set WebView background transparent
        getBinding().dividerWebView.setBackgroundColor(resources.getColor(android.R.color.transparent, null))

        // Toggle the bottom divider and divider from the WebView state
        getBinding().dividerWebView.stateChangeListener = { bottomVisible: Boolean, dividerVisible: Boolean ->
            updateVisibility(bottomVisible, dividerVisible)
        }

        SongPalToolbar.setActivityTitleText(activity, getString(R.string.ecia_pp_title, getString(R.string.ecia_pp_target_name)))

        // Runs inside onCreateView, so ppDomain is set before onResume starts loading.
        restoreArguments()
        return view
    }

    override fun onDestroyView() {
        // Cleared before super. Any later getBinding() call throws, so a late accessibility result
        // is dropped.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the check on every resume while the adapter keeps next disabled; once next is
        // enabled, the page is not reloaded on later resumes.
        if (!webViewAdapter.isNextEnabled) {
            loadPpContent()
        }
    }

    /**
     * Loads the PP content: checks URL accessibility,
     * then displays the WebView or an error message.
     */
    private fun loadPpContent() {
        SpLog.debug(TAG, "loadPpContent: url=$ppDomain")

        val url = EciaUtil.buildEciaUrl(ppDomain)

        UrlAccessibilityCheckTask().checkInBackground(url) { result ->
            postToMainThread {
                if (binding == null) return@postToMainThread
                when (result) {
                    UrlAccessibilityCheckTask.Result.ACCESSIBLE -> showWebPage(url)
                    UrlAccessibilityCheckTask.Result.ACCESS_ERROR -> showAccessError()
                    UrlAccessibilityCheckTask.Result.NETWORK_ERROR -> showNetworkError()
                }
            }
        }
    }

    private fun restoreArguments() {
        arguments?.run {
            // Every key must be present: a missing UUID or state fails its cast, and a missing
            // domain fails checkNotNull.
            deviceId = DeviceId.of(getSerializable(targetDeviceUuidKey) as UUID)
            settingRequired = getSerializable(settingRequiredKey) as SettingRequiredState
            ppDomain = checkNotNull(getString(ppDomainKey))
        }
    }

    private fun showLoading() {
        // Shows the WebView for the page load, clears any earlier error text and keeps the button
        // disabled.
        getBinding().progressBar.visibility = View.GONE
        getBinding().dividerWebView.visibility = View.VISIBLE
        getBinding().secondTextView.text = ""
        getBinding().secondTextView.visibility = View.GONE
        getBinding().button.isEnabled = false
    }

    private fun showAccessError() {
        // Differs from showNetworkError only in its message, which names the policy target.
        getBinding().progressBar.visibility = View.GONE
        getBinding().dividerWebView.visibility = View.GONE
        getBinding().secondTextView.text = getString(R.string.ecia_pp_access_error, getString(R.string.ecia_pp_target_name))
        getBinding().secondTextView.visibility = View.VISIBLE
        getBinding().button.isEnabled = false
    }

    private fun showNetworkError() {
        getBinding().progressBar.visibility = View.GONE
        getBinding().dividerWebView.visibility = View.GONE
        getBinding().secondTextView.setText(R.string.ecia_pp_network_error)
        getBinding().secondTextView.visibility = View.VISIBLE
        getBinding().button.isEnabled = false
    }

    private fun showWebPage(url: String) {
        showLoading()
        // Must follow showLoading, which makes the WebView visible again after an earlier error
        // hid it.
        getBinding().dividerWebView.loadUrl(url)
    }

    /**
     * Updates visibility of the bottom divider and divider from the WebView state.
     */
    private fun updateVisibility(bottomVisible: Boolean, dividerVisible: Boolean) {
        getBinding().secondView.visibility = if (bottomVisible) View.VISIBLE else View.GONE
        // firstView is nullable in the binding, so this step is skipped on layouts that lack it.
        getBinding().firstView?.visibility = if (dividerVisible) View.VISIBLE else View.GONE
    }

    private fun openUsage() {
        // The usage fragment's className serves as the back-stack tag.
        pushFragmentWithTag(
            EciaPpUsageFragment.newInstance(deviceId, ppDomain),
            EciaPpUsageFragment.className,
        )
    }
}
