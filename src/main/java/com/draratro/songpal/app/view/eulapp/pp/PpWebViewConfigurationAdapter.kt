/*
 * Sets up a WebView that shows a document and turns a "next" button on only when the page loads
 * with no main-frame error. setupWebView applies the settings and installs the inner client. The
 * client's callbacks then drive the progress bar, the error text, the next button and the hasError
 * flag, which they share with the outer class. Link navigations after loading are sent to an
 * external activity instead of being followed in place. setupWebView must run before a URL is
 * loaded, or the client's callbacks are not in place for that load.
 */
package com.draratro.songpal.app.view.eulapp.pp

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.draratro.songpal.R
import com.draratro.songpal.util.SpLog

class PpWebViewConfigurationAdapter(private val context: Context, private val webView: WebView, private val nextButton: Button, private val errorView: TextView, private val progressBar: ProgressBar) {
    /**
     * Set by either onReceivedError overload and never cleared in this class, so after one
     * main-frame error onPageFinished never enables next for later loads.
     */
    private var hasError: Boolean = false

    /**
     * Becomes true only through enableNext and is read back through isNextEnabled.
     */
    private var nextEnabled: Boolean = false

    /**
     * Works on the WebView passed in, while displayError hides the WebView given to the
     * constructor, so callers normally pass the same instance.
     */
    fun setupWebView(webView: WebView) {
        val settings: WebSettings = webView.getSettings()
        applySettings(settings)
        configureScrollBars(webView)
        webView.setWebViewClient(PlaneWebViewClient())
    }

    private fun configureScrollBars(view: WebView) {
        view.setScrollBarStyle(0)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun applySettings(webSettings: WebSettings) {
        webSettings.setJavaScriptEnabled(true)
        webSettings.setSavePassword(false)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.setDomStorageEnabled(true)
        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setNeedInitialFocus(false)
        webSettings.setUseWideViewPort(true)
        // The user agent is read only to be logged.
        val userAgent: String = webSettings.getUserAgentString()
        SpLog.error(TAG, "useAgentString: $userAgent")
    }

    private fun enableNext() {
        this.nextEnabled = true
        this.nextButton.setEnabled(true)
    }

    /**
     * Inner so its callbacks can set the outer hasError and reach the progress bar, views and
     * context.
     */
    private inner class PlaneWebViewClient : WebViewClient {
        constructor()

        /**
         * On API 23 and later this variant also reports failed subresources; only main-frame
         * errors set hasError and hide the page.
         */
        @TargetApi(23)
        override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            SpLog.debug(TAG, "WebView: onReceivedError() error=" + webResourceError.getErrorCode())
            if (!webResourceRequest.isForMainFrame()) {
                return
            }
            this@PpWebViewConfigurationAdapter.hasError = true
            displayError(context.getString(R.string.V6, context.getString(R.string.P1)))
        }

        /**
         * Redirects return false so the WebView follows them in place; any other request opens
         * externally and returns true, which stops the WebView from loading it.
         */
        @TargetApi(24)
        override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
            SpLog.debug(TAG, "WebView: shouldOverrideUrlLoading() request=" + webResourceRequest.getUrl())
            return if (webResourceRequest.isRedirect()) {
                false
            } else {
                openExternalLink(webResourceRequest.getUrl().toString())
                true
            }
        }

        /**
         * While the progress bar is visible (from onPageStarted until onPageFinished), navigation
         * stays in the WebView; once loading ends, taps go to openExternalLink.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            SpLog.debug(TAG, "WebView: shouldOverrideUrlLoading() url=$url")
            return if (progressBar.getVisibility() == 0) {
                false
            } else {
                openExternalLink(url)
                true
            }
        }

        /**
         * Unlike the newer overload there is no main-frame check, so every error it reports sets
         * hasError and replaces the page.
         */
        override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(webView, errorCode, description, failingUrl)
            SpLog.debug(TAG, "WebView: onReceivedError() errorCode=$errorCode")
            this@PpWebViewConfigurationAdapter.hasError = true
            displayError(context.getString(R.string.V6, context.getString(R.string.P1)))
        }

        /**
         * The progress bar is hidden on every finish, including after an error, and next is
         * enabled only if no error was recorded.
         */
        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            SpLog.debug(TAG, "WebView: onPageFinished()")
            progressBar.setVisibility(View.GONE)
            if (!this@PpWebViewConfigurationAdapter.hasError) {
                enableNext()
            }
        }

        /**
         * The visibility set here is what the older shouldOverrideUrlLoading overload checks.
         */
        override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
            SpLog.debug(TAG, "onPageStarted: url = " + webView.getUrl() + ", title = " + webView.getTitle())
            super.onPageStarted(webView, url, bitmap)
            progressBar.setVisibility(View.VISIBLE)
        }
    }

    private fun displayError(errorMessage: String) {
        progressBar.setVisibility(8)
        webView.setVisibility(8)
        errorView.setText(errorMessage)
        this.errorView.setVisibility(0)
        nextButton.setEnabled(false)
    }

    /**
     * If no app handles the URL, the exception is only logged and the tap does nothing.
     */
    private fun openExternalLink(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            SpLog.error(TAG, "No activity to open url: $url")
        }
    }

    val isNextEnabled: Boolean
        get() = this.nextEnabled

    companion object {
        private val TAG = PpWebViewConfigurationAdapter::class.java.simpleName
    }
}
