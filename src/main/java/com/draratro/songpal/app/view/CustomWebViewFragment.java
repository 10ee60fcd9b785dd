/*
 * Shows a page in a WebView with back, forward and reload buttons and a progress bar. onCreateView
 * inflates the layout, reads the title and URL arguments, and applies the WebView defaults and
 * button listeners. onActivityCreated installs the page and progress clients and loads the first
 * URL, after which the clients keep currentUrl, the progress bar and the buttons in step with
 * navigation. If an external link opens before any page has finished, the fragment pops itself off
 * the back stack when it resumes. onDestroyView tears the WebView down and nulls the binding,
 * which every helper checks first.
 */
package com.draratro.songpal.app.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.databinding.AppsettingsEulaNavigationLayoutBinding;
import com.draratro.songpal.databinding.HelpOfflineLayoutBinding;
import com.draratro.songpal.util.SpLog;

public class CustomWebViewFragment extends Fragment
        implements OutOfBackStack {
    private static final String logTag = CustomWebViewFragment.class.getSimpleName();

    private String url;
    private String currentUrl;
    private HelpOfflineLayoutBinding binding;
    /**
     * -1 means no title was passed; onCreateView then logs a warning instead of setting the
     * toolbar title.
     */
    private int titleResId = -1;

    /**
     * Set when an external link opens while currentUrl is still null; onResume then pops this
     * fragment.
     */
    private boolean externalLinkOpened;

    private void setupNavigationButtons() {
        if (binding == null) {
            return;
        }

        AppsettingsEulaNavigationLayoutBinding web_navigation = binding.navigation;


        final ProgressBar progressBar = web_navigation.progressBar;
        final ImageButton closeButton = web_navigation.closeButton;
        final ImageButton nextButton = web_navigation.nextButton;
        final ImageButton backButton = web_navigation.backButton;

        final WebView webView = binding.webView;

        progressBar.setVisibility(View.VISIBLE);
        // The progress value carries an offset of 6, also added in onProgressChanged, so the bar
        // shows 6 rather than 0 before loading starts.
        progressBar.setProgress(0 + 6); // From 0 to 100 is expected

        // The button stays disabled until onPageFinished enables it, so a reload cannot start
        // before any page exists.
        closeButton.setEnabled(false);

        // The close button acts as a reload that first clears the WebView cache, disk files
        // included. Its max of 106 matches the offset of 6, so a progress of 100 fills the bar.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100 + 6);
                webView.clearCache(true);
                webView.reload();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (binding == null) {
            return;
        }

        final WebView webView = binding.webView;
        final ProgressBar progressBar = binding.navigation.progressBar;
        final ImageButton closeButton = binding.navigation.closeButton;
        final ImageButton nextButton = binding.navigation.nextButton;
        final ImageButton backButton = binding.navigation.backButton;

        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both shouldOverrideUrlLoading versions return true after either starting an ACTION_VIEW
        // intent or calling loadUrl themselves. The string version serves older platforms and the
        // WebResourceRequest version serves Android N and later, so every navigation passes
        // through isExternalUrl.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SpLog.debug(logTag, "shouldOverrideUrlLoading: " + url);

                if (isExternalUrl(url)) {
                    // currentUrl is null only until the first onPageFinished, so only external
                    // links reached while the first page, or its redirects, is loading set the
                    // flag.
                    if (currentUrl == null) {
                        externalLinkOpened = true;
                    }
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                SpLog.debug(logTag, "shouldOverrideUrlLoading: " + url.toString());

                if (isExternalUrl(url.toString())) {
                    if (currentUrl == null) {
                        externalLinkOpened = true;
                    }
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
                } else {
                    view.loadUrl(url.toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SpLog.debug(logTag, "onPageFinished: " + url);
                // Once a URL has been recorded, later external links no longer mark the fragment
                // for removal.
                currentUrl = url;
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(true);
                updateNavigationButtons();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                updateNavigationButtons();
                SpLog.debug(logTag, "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress + 6);
                // Full progress also hides the bar and refreshes the buttons here, in addition to
                // onPageFinished.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    updateNavigationButtons();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    /**
     * Back and forward follow the WebView's own history. This runs on page start, on page finish
     * and at full progress.
     */
    private void updateNavigationButtons() {
        if (binding == null) {
            return;
        }

        WebView webView = binding.webView;

        AppsettingsEulaNavigationLayoutBinding web_navigation = binding.navigation;

        final ImageButton nextButton = web_navigation.nextButton;
        final ImageButton backButton = web_navigation.backButton;

        backButton.setEnabled(webView.canGoBack());
        nextButton.setEnabled(webView.canGoForward());
    }

    /**
     * Protected, so a subclass can load something other than the KEY_URL argument.
     */
    protected void loadInitialUrl() {
        loadUrl(url);
    }

    protected void loadUrl(String loadUrl) {
        if (binding == null) {
            return;
        }

        WebView webView = binding.webView;
        // A null URL, as when KEY_URL was absent, leaves the WebView untouched.
        if (loadUrl != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(loadUrl);
        }
    }

    protected void readArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("KEY_TITLE_RESID")) {
                this.titleResId = args.getInt("KEY_TITLE_RESID");
            }
            if (args.containsKey("KEY_URL")) {
                this.url = args.getString("KEY_URL");
            }
        }
    }

    protected int getTitleResId() {
        return titleResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        SpLog.debug(logTag, "onCreateView");
        // The binding must exist before setupWebViewDefaults, which reads binding.webView.
        binding = HelpOfflineLayoutBinding.inflate(inflater, container, false);

        readArguments(getArguments());

        setupWebViewDefaults();

        // The registration is undone in onDestroyView, so it follows the view's lifetime rather
        // than the fragment's.
        BusProvider.getBus().register(this);
        if (getTitleResId() != -1) {
            SongPalToolbar.setActivityTitleRes(getActivity(), getTitleResId());
        } else {
            SpLog.warn(logTag, "Invalid titleResId for title.");
        }

        if (binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    protected void setupWebViewDefaults() {
        if (binding == null) {
            return;
        }

        WebView webView = binding.webView;
        // onResume sets the software layer type again each time the fragment resumes.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 背景色を透過させる
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDrawingCacheEnabled(true);

        setupNavigationButtons();
    }

    @Override
    public void onDestroyView() {
        // The clients are detached before destroy so that no late callback reaches the progress
        // bar or buttons. The binding is then nulled, which makes every helper return early.
        BusProvider.getBus().unregister(this);
        if (binding != null) {
            WebView webView = binding.webView;
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        binding = null;
        super.onDestroyView();
    }

    /**
     * As written no URL counts as external, so every link loads inside the WebView unless a
     * subclass overrides this.
     */
    protected boolean isExternalUrl(String url) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (binding != null) {
            binding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // When an external app was opened before the first page finished, returning here
            // removes this fragment from the back stack.
            if (externalLinkOpened) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       if (binding == null) {
           return;
       }

        View webView = binding.webView;
        webView.setSaveEnabled(true);
        webView.setSaveFromParentEnabled(true);

        // Reset before loading, so a recreated view starts without the flag.
        externalLinkOpened = false;

        // The clients are installed before loadInitialUrl, so the first load's callbacks are
        // handled.
        setupWebView();

        loadInitialUrl();
    }

}
