/*
 * Shows the EULA page in a WebView with back, forward and reload controls and a single OK button.
 * onCreateView reads a boolean argument, binds the views, installs the WebView callbacks and then
 * starts the load. Those callbacks show and hide the progress bar, enable the agree and reload
 * buttons, and refresh back/forward state once progress reaches 100. A load error on the EULA URL
 * itself goes to updateAgreeButton, which either enables agree or shows an OK dialog whose result
 * finishes the host. Bound views can be cleared by unbinding while the WebView still reports
 * events, so the callbacks check them for null.
 */
package com.draratro.songpal.app.view.welcome;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.AlScreen;
import com.draratro.songpal.app.actionlog.LoggableScreen;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;

/**
 * Eulaの表示画面
 */
public class EulaViewerFragment extends Fragment implements LoggableScreen, OkDialogFragment.Callback {
    static final String TAG = EulaViewerFragment.class.getSimpleName();

    private Unbinder unbinder;


    @BindView(R.id.eula_webview)
    WebView mEulaWebView;

    @BindView(R.id.agree_button)
    Button mAgreeButton;

    @BindView(R.id.disagree_button)
    Button mDisagreeButton;

    @BindView(R.id.ok_button)
    Button mOkButton;

    @BindView(R.id.fore_button)
    ImageButton mForeButton;

    @BindView(R.id.back_button)
    ImageButton mBackButton;

    @BindView(R.id.reload_button)
    ImageButton mReloadButton;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * Read from the arguments in onCreateView. When true, a failure to load the EULA URL disables
     * agree and shows the failure dialog; when false, the same failure enables agree.
     */
    private boolean failedByNetworkError;

    /**
     * Stored under the key "fail_by_network_error", which onCreateView reads back with the same
     * key, using true if the key is absent.
     */
    public static EulaViewerFragment newInstance(boolean fail_by_network_error) {
        EulaViewerFragment frag = new EulaViewerFragment();
        Bundle args = new Bundle();

        args.putBoolean("fail_by_network_error", fail_by_network_error);
        frag.g(args);
        return frag;
    }

    /**
     * Must run after ButterKnife binding, because both clients use the bound views. It must also
     * run before the first loadUrl, so that load's callbacks are received.
     */
    private void setupWebViewClients() {
        mEulaWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Page events can arrive after unbinding has cleared the bound views, so each view
                // access is guarded.
                if(mProgress != null){
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            // Reached only from the request-based error callback on M and later. Failures of other
            // URLs that the page loads are ignored; only a request whose URL ends with the
            // eula_url string reaches updateAgreeButton.
            @TargetApi(23)
            private void handleRequestError(WebResourceRequest request){
                SpLog.error(TAG, "---- onReceivedError: version 3");
                if(!request.getUrl().toString().endsWith(b(R.string.eula_url))){
                    return;
                }
                EulaViewerFragment.this.updateAgreeButton();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Every finished page enables agree and reload, but only while all three views are
                // still bound.
                if(SafeArgsCheck.allNotNull(mProgress, mAgreeButton, mReloadButton)){
                    mProgress.setVisibility(View.INVISIBLE);
                    mAgreeButton.setEnabled(true);
                    mReloadButton.setEnabled(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                SpLog.error(TAG, "---- onReceivedError: version 1 (depreacted)");
                // On M and later the request-based overload handles errors. Stopping here keeps
                // the same failure from being handled twice, because that overload's super call
                // can forward main-frame errors to this one.
                if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){
                    // Marshmallow or laterではここで終了
                    return;
                }

                // Lollipop or formerでの処理のみ継続
                SpLog.debug(TAG, "onReceivedError Lollipop or former");

                // 読み込み完了
                if(mProgress != null){
                    mProgress.setVisibility(View.INVISIBLE);
                }

                // A suffix match, so any URL ending with the eula_url string counts as the EULA
                // page itself.
                if(!failingUrl.endsWith(b(R.string.eula_url))){
                    // Eulaの読み込みエラーのみ対応する
                    return;
                }

                EulaViewerFragment.this.updateAgreeButton();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                SpLog.error(TAG, "---- onReceivedError: version 2");
                // Handles errors only on M and later; older versions are handled by the deprecated
                // overload above.
                if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    // Marshmallow or laterでの処理のみ
                    SpLog.debug(TAG, "onReceivedError Marshmallow or later");

                    // 読み込み完了
                    if(mProgress != null){
                        mProgress.setVisibility(View.INVISIBLE);
                    }

                    handleRequestError(request);
                }
            }
        });

        mEulaWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if(mProgress != null){
                    mProgress.setProgress(newProgress);

                    // Progress runs 0..100, matching setMax(100). The history can change after a
                    // load completes, so the back/forward buttons are refreshed here.
                    if(100 <= newProgress){
                        // 読み込み完了
                        mProgress.setVisibility(View.INVISIBLE);
                        updateNavigationButtons();
                    }
                }
            }
        });
    }

    private void loadEulaPage(){
        mEulaWebView.loadUrl(b(R.string.eula_url));
        // Reload is enabled right away, so the user can retry even if the page never finishes
        // loading.
        mReloadButton.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.j();

        // A missing argument falls back to true, which is the dialog-showing behaviour on error.
        failedByNetworkError = args.getBoolean("fail_by_network_error", true);
        View rootView = inflater.inflate(R.layout.fragment_eula_viewer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The cast needs the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity parent = (AppCompatActivity) m();
        ActionBar bar = parent.f();
        if (bar != null) {
            bar.a(R.string.Screen_Title_EULA);
        }

        setupWebViewClients();

        // In this screen only OK is visible; agree and disagree stay hidden.
        mAgreeButton.setVisibility(View.GONE);
        mDisagreeButton.setVisibility(View.GONE);
        mOkButton.setVisibility(View.VISIBLE);

        mProgress.setVisibility(View.VISIBLE);
        mProgress.setMax(100);

        // Clearing the cache, including disk files, makes the EULA load fresh instead of showing a
        // stored copy.
        mEulaWebView.clearCache(true);

        // EULAページを読み込む
        loadEulaPage();

        // Agree stays disabled until onPageFinished or updateAgreeButton enables it.
        mAgreeButton.setEnabled(false);

        return rootView;
    }

    @Override
    public AlScreen getAlScreen() {
        return AlScreen.EULA_PP;
    }

    /**
     * Mirrors the WebView history: back is enabled only when canGoBack() is true, and forward only
     * when canGoForward() is true.
     */
    final void updateNavigationButtons(){
        if(mEulaWebView.canGoBack()){
            mBackButton.setEnabled(true);
        } else {
            mBackButton.setEnabled(false);
        }

        if(mEulaWebView.canGoForward()){
            mForeButton.setEnabled(true);
        } else {
            mForeButton.setEnabled(false);
        }
    }

    final void updateAgreeButton(){
        // An error callback can arrive after the views are unbound.
        if(mAgreeButton == null){
            return;
        }
        if(!failedByNetworkError){
            mAgreeButton.setEnabled(true);
        } else {
            mAgreeButton.setEnabled(false);

            // Builds the dialog with type FAILED_TO_LOAD_EULA, which is the type onDialogResult
            // checks for.
            OkDialogFragment frag = new OkDialogFragment.Builder(2131231203)
                    .setType(OkDialogFragment.Type.FAILED_TO_LOAD_EULA)
                    .setDefaults()
                    .build();
            frag.a(this, 0);
            frag.a(o(), null);
        }
    }

    @Override
    public void onDialogResult(OkDialogFragment.Type type) {
        // Finishes the host only for the EULA failure dialog, and only when m() returns non-null.
        if (type == OkDialogFragment.Type.FAILED_TO_LOAD_EULA && m() != null) {
            m().finish();
        }
    }

    @Override
    public void f() {
        super.f();

        // Logs the screen as entered after the superclass call.
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void g() {
        // Logs the screen as left before the superclass call, so enter and leave events are
        // paired.
        LoggerWrapper.logScreenLeft(this);

        super.g();
    }

    @Override
    public void h() {
        // After this the bound fields are cleared, which is why the WebView callbacks test them
        // for null.
        unbinder.unbind();

        super.h();
    }

    @OnClick(R.id.back_button)
    void onBackPresssed(ImageButton button){
        mEulaWebView.goBack();
    }

    @OnClick(R.id.fore_button)
    void onForePressed(ImageButton button){
        mEulaWebView.goForward();
    }

    @OnClick(R.id.ok_button)
    void onOkClicked(Button button){
        m().onBackPressed();
    }

    @OnClick(R.id.reload_button)
    void onReloadPressed(ImageButton button){
        // Repeats the initial load setup, but reload() refreshes the page currently shown, which
        // can be a linked page rather than the EULA URL.
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setMax(100);

        mEulaWebView.clearCache(true);
        mEulaWebView.reload();
    }
}
