/*
 * Shows the privacy policy in a web view after a background check that its URL is reachable, and
 * opens the usage confirmation screen when next is pressed. onCreateView hands the web view,
 * button, error text and progress bar to a PpWebViewConfigurationAdapter. onResume starts the URL
 * check, whose result is applied on the UI thread: it either loads the page or shows an error. The
 * web view's state listener toggles the toolbar and paging bar, and views are read through a
 * per-id cache cleared on onDestroyView.
 */
package com.draratro.songpal.app.view.eulapp.pp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.draratro.songpal.R
import com.draratro.songpal.app.SongPal
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo
import com.draratro.songpal.app.storage.AppSettingsPreference
import com.draratro.songpal.app.util.CountryUtil
import com.draratro.songpal.app.util.DebugToast
import com.draratro.songpal.app.util.UrlAccessibilityCheckTask
import com.draratro.songpal.app.view.SongPalToolbar
import com.draratro.songpal.app.widget.DividerWebView

class PpFragment : Fragment() {

    companion object {
        private val TAG = PpFragment::class.java.simpleName
        private val CLASS_NAME = PpFragment::class.java.name

        fun getClassName(): String {
            return CLASS_NAME
        }

        fun newInstance(): PpFragment {
            return PpFragment()
        }

        /**
         * Returns if the fragment has no activity; otherwise it switches to the UI thread before
         * touching views. Results other than the three listed change nothing.
         */
        private fun forwardUrlChecked(fragment: PpFragment, result: UrlAccessibilityCheckTask.Result) {
            val activity = fragment.activity
            if (activity == null) {
                return
            }
            activity.runOnUiThread {
                when (result) {
                    // Loads the same URL that onResume checked.
                    UrlAccessibilityCheckTask.Result.ACCESSIBLE -> fragment.loadPrivacyPolicy(EulaPpInfo.pp.buildMessage())
                    UrlAccessibilityCheckTask.Result.ACCESS_ERROR -> fragment.showAccessError()
                    UrlAccessibilityCheckTask.Result.NETWORK_ERROR -> fragment.showNetworkError()
                    else -> {
                    }
                }
            }
        }

        private fun forwardStateChange(fragment: PpFragment, userInteraction: Boolean, exist: Boolean) {
            fragment.updateVisibility(userInteraction, exist)
        }
    }

    /**
     * Set in onCreateView; onResume reads isNextEnabled from it, so onResume relies on the view
     * having been created first.
     */
    private lateinit var webViewAdapter: PpWebViewConfigurationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.draratro.songpal.R.layout.fragment_privacy_policy, container, false)

        val msgView = view.findViewById<TextView>(com.draratro.songpal.R.id.msg)
        msgView.setText(getString(R.string.Msg_Check_EULAPP, getString(R.string.Common_PP)))

        val toNextButton = view.findViewById<Button>(R.id.next_button)
        toNextButton.setOnClickListener { forwardNextClicked(this, it) }

        // The adapter gets the same next button found above, looked up again by its id.
        webViewAdapter =
            PpWebViewConfigurationAdapter(
                requireActivity(),
                view.findViewById(com.draratro.songpal.R.id.webview),
                view.findViewById(toNextButton.id),
                view.findViewById(R.id.error_text),
                view.findViewById(R.id.progress)
            )

        webViewAdapter.setupWebView(view.findViewById(R.id.webview))

        view.findViewById<View>(com.draratro.songpal.R.id.webview)
            .setBackgroundColor(resources.getColor(android.R.color.transparent, null))

        // The first flag shows or hides the toolbar view and the second the paging layout, through
        // updateVisibility.
        view.findViewById<DividerWebView>(com.draratro.songpal.R.id.webview)
            .stateChangeListener = { userInteract: Boolean, exist: Boolean ->
                forwardStateChange(this, userInteract, exist)
            }

        setToolbarTitle()

        return view
    }

    override fun onResume() {
        super.onResume()

        // When the adapter already reports next as enabled, resuming does nothing more: no relabel
        // and no new URL check.
        if (webViewAdapter.isNextEnabled) {
            return
        }

        val selectedCountryCode = AppSettingsPreference.getSelectedCountryCode()
        val ppType = CountryUtil.getPrivacyPolicyRegion(selectedCountryCode)
        // For the region "cn" the next button gets its own agree-and-proceed label.
        if (ppType == "cn") {
            val toNextButton = findViewCached(R.id.next_button) as Button?
            toNextButton?.setText(R.string.EULAPP_STRING_TEXT_COMMON_AGREE_AND_PROCEED_CN)
        }

        // The result goes to forwardUrlChecked, which applies it on the UI thread; each resume
        // with next not yet enabled starts a new check.
        UrlAccessibilityCheckTask().checkInBackground(EulaPpInfo.pp.buildMessage()) { result ->
            forwardUrlChecked(
                this@PpFragment,
                result
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cached views belong to the destroyed hierarchy; clearing the cache lets findViewCached
        // find the views of the next inflated layout.
        clearViewCache()
    }

    // =============================================================================================
    // PRIVATE METHODS
    // =============================================================================================
    private fun forwardNextClicked(fragment: PpFragment, view: View) {
        fragment.showUsageDialog()
    }

    private fun updateVisibility(isShowToolbar: Boolean, isShowButton: Boolean) {
        // The toolbar view must exist, since !! throws if it is absent; a missing paging layout is
        // simply skipped.
        findViewCached(R.id.common_toolbar_view)!!.visibility =
            if (isShowToolbar)
                View.VISIBLE
            else
                View.GONE

        findViewCached(R.id.fragment_policy_layout_paging)?.visibility =
            if (isShowButton)
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * Hides progress and error and shows the web view before the load begins.
     */
    private fun loadPrivacyPolicy(url: String) {
        showWebViewState()
        DebugToast.logDebugMessage(SongPal.getAppContext(), url)
        val webView = findViewCached(R.id.webview) as DividerWebView?
        webView?.loadUrl(url)
    }

    /**
     * Replaces this fragment in the activity's container and adds a back-stack entry, so
     * PpActivity's back handling sees more than one entry and pops back here.
     */
    private fun showUsageDialog() {
        parentFragmentManager.beginTransaction().let { transaction ->
            transaction.replace(
                R.id.fragment_container,
                PpUsageFragment.newInstance(),
                PpUsageFragment.className
            )
            transaction.addToBackStack(PpUsageFragment.className)
            transaction.commit()
        }
    }

    /**
     * Replaces the web view and progress bar with a connection error message and keeps the next
     * button disabled.
     */
    private fun showNetworkError() {
        val progressBar = findViewCached(R.id.progress) as android.widget.ProgressBar?
        progressBar?.visibility = View.GONE

        val webView = findViewCached(R.id.webview) as DividerWebView?
        webView?.visibility = View.GONE

        val errorText = findViewCached(R.id.error_text) as TextView?
        errorText?.setText(R.string.Msg_Connect_Error_EULAPP)

        errorText?.visibility = View.VISIBLE

        val agreeBtn = findViewCached(R.id.next_button) as Button?
        agreeBtn?.isEnabled = false
    }

    /**
     * Makes the same layout change as showNetworkError, but with the load-caution text formatted
     * with the privacy policy name.
     */
    private fun showAccessError() {
        val progressBar = findViewCached(R.id.progress) as android.widget.ProgressBar?
        progressBar?.visibility = View.GONE

        val webView = findViewCached(R.id.webview) as DividerWebView?
        webView?.visibility = View.GONE

        val errorText = findViewCached(R.id.error_text) as TextView?
        errorText?.text = getString(R.string.Msg_Caution_Load_EULAPP, getString(R.string.Common_PP))

        errorText?.visibility = View.VISIBLE

        val agreeBtn = findViewCached(R.id.next_button) as Button?
        agreeBtn?.isEnabled = false
    }

    private fun showWebViewState() {
        val progressBar = findViewCached(R.id.progress) as android.widget.ProgressBar?
        progressBar?.visibility = View.GONE

        val webView = findViewCached(R.id.webview) as DividerWebView?
        webView?.visibility = View.VISIBLE

        val errorText = findViewCached(R.id.error_text) as TextView?
        errorText?.text = ""
        errorText?.visibility = View.GONE

        // The next button is disabled in each of the three view states.
        val agreeBtn = findViewCached(R.id.next_button) as Button?
        agreeBtn?.isEnabled = false
    }

    private fun setToolbarTitle() {
        SongPalToolbar.setActivityTitleText(activity, getString(R.string.Common_PP))
    }

    /**
     * Maps a view id to the view found for it in the current hierarchy.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * Looks in the cache first, then in the fragment's view. Only hits are stored, so a missing id
     * is searched again on every call, and null comes back while no view exists.
     */
    fun findViewCached(@IdRes id: Int) : View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = this.view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }
}
