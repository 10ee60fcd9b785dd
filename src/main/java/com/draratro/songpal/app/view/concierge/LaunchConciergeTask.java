/*
 * Fetches a concierge URL on a background thread, then shows it in-app, opens it in a browser or
 * shows an error. start hands requestAndLaunch to ThreadProvider. That worker posts a loading
 * dialog, issues the request and blocks on a latch until a callback fires or ten seconds pass,
 * then posts the dismissal. The callback writes url, which the worker reads after the wait. UI
 * steps run through activity.runOnUiThread and are skipped while the screen is not resumed.
 */
package com.draratro.songpal.app.view.concierge;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.view.LoadingProgressDialogFragment;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchConciergeTask {

    private static final String TAG = LaunchConciergeTask.class.getSimpleName();

    private final ConciergeRequestHelper requestHelper;

    private final Set<String> supportedUrls;

    private final ConciergeContextData contextData;

    private final ScreenActivity activity;

    private final FragmentManager fragmentManager;

    /**
     * Written by the request callback and read by the worker after the latch; it stays null if no
     * URL arrives.
     */
    private String url;
    private LoadingProgressDialogFragment loadingDialog;

    public LaunchConciergeTask(ConciergeRequestHelper requestHelper,
                               Set<String> supportedUrls,
                               ConciergeContextData contextData,
                               ScreenActivity activity) {
        this.requestHelper = requestHelper;
        this.supportedUrls = supportedUrls;
        this.contextData = contextData;
        this.activity = activity;
        // A null manager makes showHelpPage use the activity's manager and add the page to the
        // back stack.
        this.fragmentManager = null;
    }

    public LaunchConciergeTask(ConciergeRequestHelper requestHelper,
                               Set<String> supportedUrls,
                               ConciergeContextData contextData,
                               ScreenActivity activity,
                               FragmentManager fragmentManager) {
        this.requestHelper = requestHelper;
        this.supportedUrls = supportedUrls;
        this.contextData = contextData;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void start() {
        ThreadProvider.execute(this::requestAndLaunch);
    }

    private void requestAndLaunch() {
        // A count of one, so whichever callback fires first releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);

        activity.runOnUiThread(this::showLoading);

        ConciergeController.RequestUrlCallback callback = new ConciergeController.RequestUrlCallback() {
            @Override
            public void onUrlObtained(String resultUrl) {
                SpLog.debug(TAG, "Concierge URL is obtained: " + resultUrl);
                url = resultUrl;
                latch.countDown();
            }

            @Override
            public void onFailure() {
                SpLog.debug(TAG, "Failed to obtain Concierge URL");
                latch.countDown();
            }
        };

        ConciergeController.requestConciergeUrl(requestHelper, contextData, supportedUrls, callback);

        // Wait up to 10 seconds for the URL request to finish.
        try {
            // On timeout or interrupt the worker goes on with url as it is, so a request that
            // never answered leaves it null and leads to the error dialog.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SpLog.logException(TAG, e);
        } finally {
            // In finally so the loading dialog is dismissed even after an interrupt.
            activity.runOnUiThread(this::dismissLoading);
        }

        if (TextUtils.isEmpty(url)) {
            showErrorOnUiThread();
        } else if (url.startsWith("file://")) {
            showErrorOnUiThread();
        } else if (ConciergeController.isUrlRequestable(url, contextData.getDirectId())) {
            activity.runOnUiThread(() -> showHelpPage(url));
        } else {
            openUrlInBrowser(url);
        }
    }

    private void showHelpPage(String url) {
        if (!activity.isScreenResumed()) {
            return;
        }
        FragmentTransaction transaction;
        if (fragmentManager != null) {
            transaction = fragmentManager.beginTransaction();
        } else {
            transaction = activity.getSupportFragmentManager().beginTransaction();
        }

        HelpFragment helpFragment = HelpFragment.newInstance(url);
        // Replaces whatever is in container R.id.Q2, tagged with the class name.
        transaction.replace(R.id.Q2, helpFragment, HelpFragment.class.getName());
        // Only the activity-manager path joins the back stack, so Back there returns to the
        // previous screen.
        if (fragmentManager == null) {
            transaction.addToBackStack(HelpFragment.class.getName());
        }
        transaction.commit();
    }

    /**
     * Returns null without a diag id or request helper; otherwise fills the chosen message with
     * the helper's device name.
     */
    private String buildDiagMessage() {
        if (contextData.getDiagId() == null || requestHelper == null) {
            return null;
        }

        int messageResId;
        switch (contextData.getDiagId()) {
            case NETWORK_CONNECT_TEST:
                messageResId = R.string.A8;
                break;
            case WIFI_SIGNAL_TEST:
                messageResId = R.string.C8;
                break;
            default:
                SpLog.warn(TAG, "unexpected diag id: " + contextData.getDiagId().name());
                messageResId = -1;
                break;
        }

        return String.format(activity.getResources().getString(messageResId), requestHelper.getDeviceName());
    }

    private void showLoading() {
        if (!activity.isScreenResumed()) {
            return;
        }

        // Left null when the screen is not resumed, which makes dismissLoading do nothing.
        loadingDialog = LoadingProgressDialogFragment.newInstance(buildDiagMessage());
        loadingDialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Uses dismiss only while the screen is resumed and requestDismiss otherwise; the field is
     * cleared either way, so a second call does nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            if (activity.isScreenResumed()) {
                loadingDialog.dismiss();
            } else {
                loadingDialog.requestDismiss();
            }
            loadingDialog = null;
        }
    }

    private void showErrorOnUiThread() {
        activity.runOnUiThread(this::showErrorDialog);
    }

    private void showErrorDialog() {
        if (!activity.isScreenResumed()) {
            return;
        }

        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.p4)
                .build();
        dialog.show(activity.getSupportFragmentManager(), OkDialogFragment.class.getName());
    }

    private void openUrlInBrowser(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
