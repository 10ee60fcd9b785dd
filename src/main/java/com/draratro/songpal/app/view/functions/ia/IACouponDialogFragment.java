/*
 * Shows a coupon web page in a WebView inside an alert dialog, with two buttons whose labels and
 * visibility depend on the arguments. newInstance writes those arguments, and onCreateDialog reads
 * them back into fields, binds the views, sets up the WebView and registers on the event bus. When
 * a services-connection event arrives, the fragment asks the concierge controller for the page URL
 * and loads the result on the UI thread. The accent button opens a GHA or Alexa setup dialog or
 * the coupon page in a browser. The flat button launches the provider app, offers a store dialog,
 * or just closes, and every click path ends in dismiss(). onDestroyView unregisters from the bus,
 * destroys the WebView and unbinds the views.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ApplicationCastType;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Set;
import java.util.UUID;

public class IACouponDialogFragment extends DialogFragment {
    private static final String TAG = IACouponDialogFragment.class.getSimpleName();

    /**
     * Hidden when either setup flag is set. When visible, its label is Close if there is no
     * service provider app, or Confirm if there is one.
     */
    @BindView(R.id.cancel_tap_area)
    Button mFlatButton;

    /**
     * Its label is Confirm when either setup flag is set, and Start otherwise.
     */
    @BindView(R.id.coupon_tap_area)
    Button mAccentButton;

    /**
     * Stays invisible until the first page finishes loading, and is destroyed in onDestroyView.
     */
    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;


    /**
     * Rebuilt from the UUID argument. When no UUID was passed it stays null, and then no remote
     * log is created and no concierge request helper is built.
     */
    private DeviceId deviceId;
    /**
     * Null means the flat button only logs a close and dismisses.
     */
    private ServiceProviderApp serviceProviderApp;
    /**
     * When both this and isAlexaSetup are true, onAccentButton takes the GHA branch only.
     */
    private boolean isGhaSetup = false;
    private boolean isAlexaSetup = false;
    /**
     * Exists only when a device id was passed, so every logging call checks it for null first.
     */
    private RemoteDeviceLog remoteDeviceLog;
    /**
     * Kept so onDestroyView can release the bindings, then nulled so they are never released
     * twice.
     */
    private Unbinder unbinder;

    /**
     * Must run after ButterKnife.bind, because mWebView is assigned by the binding. Caching is
     * turned off, so every load of the page goes to the network.
     */
    private void setupWebView() {
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            // Each client instance keeps its own flag. Until the first onPageFinished, navigations
            // such as redirects stay inside the WebView.
            private boolean pageLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(mWebView, url);
                // The bound fields are nulled by unbind(), so the callback checks them before
                // touching the views.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the URL. If the flag is set but
                // no browser exists, false is returned and the WebView loads the link itself.
                boolean externalBrowserLaunched = false;

                // Links followed after the first page has loaded open in an external browser
                if (pageLoaded) {
                    try {
                        view.getContext().startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        android.net.Uri.parse(url)));
                        externalBrowserLaunched = true;
                    }
                    catch (ActivityNotFoundException e) {
                        SpLog.warn(TAG, "No web browser application is installed to open the link.");
                    }
                }

                return externalBrowserLaunched;
            }
        });
    }

    /**
     * A null deviceId or app leaves its key out of the bundle, and the matching field then stays
     * null in onCreateDialog.
     */
    public static IACouponDialogFragment newInstance(DeviceId deviceId, ServiceProviderApp app, boolean isGhaSetup, boolean isAlexaSetup) {
        final Bundle bundle = new Bundle();

        if (deviceId != null) {
            // Only the UUID is stored. onCreateDialog wraps it back into a DeviceId with
            // DeviceId.of.
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }

        if (app != null) {
            bundle.putSerializable("service_provider_app", app);
        }

        // Both flags are always written. Bundle.getBoolean would return false for a missing key
        // anyway.
        bundle.putBoolean("is_gha_setup", isGhaSetup);
        bundle.putBoolean("is_alexa_setup", isAlexaSetup);

        final IACouponDialogFragment fragment = new IACouponDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * When getActivity() yields null, the runnable is dropped, not deferred.
     */
    private void runOnActivityUiThread(Runnable runnable) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Binds the views, reads the arguments and registers on the bus. The registration is paired
     * with the unregister in onDestroyView().
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no result from getActivity(), the layout is not inflated and nothing is bound or registered.
        // The button handlers and the services subscriber are then never reached.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // The dialog is built from the activity's context. The inflated view has no parent until
        // builder.setView attaches it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = View.inflate(getContext(), R.layout.ia_coupon_dialog, null);
        // The returned unbinder must be kept, because unbind() on it may run only once.
        unbinder = ButterKnife.bind(this, view);

        setupWebView();

        final Bundle arguments = getArguments();

        if (arguments != null) {
            final Serializable uuidObj = arguments.getSerializable("target_device_id_uuid");
            // The instanceof test also rejects a missing key, since getSerializable then returns
            // null.
            if (uuidObj instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuidObj);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }

            final Serializable serviceProviderAppObj = arguments.getSerializable("service_provider_app");
            if (serviceProviderAppObj instanceof ServiceProviderApp) {
                serviceProviderApp = (ServiceProviderApp)serviceProviderAppObj;
            }

            isGhaSetup = arguments.getBoolean("is_gha_setup");

            isAlexaSetup = arguments.getBoolean("is_alexa_setup");
        }

        // The fields are set before registering, so onSongPalServicesBound always sees the final
        // deviceId.
        BusProvider.getBus().register(this);

        // Example: with isGhaSetup true the accent label is Confirm and the flat button is gone.
        // With both flags false the label is Start and the flat button is visible.
        mAccentButton.setText(
                isGhaSetup || isAlexaSetup ?
                        R.string.IASetup_FreeTrialCoupon_Confirm : R.string.IASetup_FreeTrialCoupon_Start);

        mFlatButton.setVisibility(
                isGhaSetup || isAlexaSetup ?
                        View.GONE : View.VISIBLE);

        mFlatButton.setText(
                serviceProviderApp == null ?
                        R.string.Common_Close : R.string.IASetup_FreeTrialCoupon_Confirm);

        // Logs the dialog display only when a device log exists.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.IA_COUPON);
        }

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Undoes the register() in onCreateDialog.
        BusProvider.getBus().unregister(this);

        if (mWebView != null) {
            // Loading stops and the client is dropped before destroy(), so no client callback runs
            // against a destroyed view. This happens before unbind, which would null mWebView.
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }
        if (unbinder != null) {
            // unbind() throws if it is called twice, which is why the field is nulled right after.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * Logs the coupon-site click, then either opens the matching setup dialog or opens the coupon
     * page in a browser. dismiss() runs in every branch.
     */
    @OnClick(R.id.coupon_tap_area)
    @SuppressWarnings("unused")
    void onAccentButton() {
        // Logged on every click before branching, so the GHA and Alexa branches record two UI
        // parts.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.IA_SETUP_COUPON_DIALOG_COUPON_SITE);
        }

        if (isGhaSetup) {
            // Without an activity no setup dialog is shown, but dismiss() below still runs.
            if (getActivity() != null) {
                if (remoteDeviceLog != null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_START);
                }

                IAGHASetupDialogFragment.newInstance(deviceId)
                        .show(getActivity().getSupportFragmentManager(), null);
            }
        }
        else if (isAlexaSetup) {
            if (getActivity() != null) {
                if (remoteDeviceLog != null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_START);
                }

                IAAlexaSetupDialogFragment.newInstance(deviceId)
                        .show(getActivity().getSupportFragmentManager(), null);
            }
        }
        else {
            // Reached only when neither setup flag is set.
            final Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://coupon.example/trial/"));

            // Without a browser, startActivity throws ActivityNotFoundException. It is only
            // logged, and dismiss() still runs.
            try {
                startActivity(openBrowserIntent);
            }
            catch (ActivityNotFoundException e) {
                SpLog.warn(TAG, "Information does not displayed, because web browser application does not installed.");
            }
        }

        dismiss();
    }

    @OnClick(R.id.cancel_tap_area)
    @SuppressWarnings("unused")
    void onFlatButton() {
        // A null provider app means the button serves as Close.
        if (serviceProviderApp != null) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_SETUP_COUPON_DIALOG_CONFIRM);
            }

            final String targetApp = serviceProviderApp.getPackageName();

            // An installed app is launched. Otherwise a store-jump dialog offers the app's store
            // page.
            if (PackageUtil.isInstalled(targetApp)) {
                if (remoteDeviceLog != null) {
                    final ApplicationCastType appType = serviceProviderApp.getCastType();

                    // Cast types other than these two log nothing extra before the launch.
                    if (appType == ApplicationCastType.CHROME_CAST) {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_APP_LAUNCH);
                    }
                    else if (appType == ApplicationCastType.ALEXA) {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_APP_LAUNCH);
                    }
                }

                Intent intent = SongPal.getInstance().getPackageManager().
                        getLaunchIntentForPackage(targetApp);

                // The broad catch logs any failure from startActivity, and dismiss() below still
                // runs.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    SpLog.warn(TAG, "There is no target app:" + targetApp);
                }
            }
            else {
                if (getActivity() != null) {
                    // Needs an activity to reach its fragment manager. Without one, nothing is
                    // shown.
                    IAStoreJumpDialogFragment.newInstance(deviceId, serviceProviderApp.getAppName(), serviceProviderApp.getStoreUrl())
                            .show(getActivity().getSupportFragmentManager(), null);
                }
            }
        }
        else {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_SETUP_COUPON_DIALOG_CLOSE);
            }
        }

        dismiss();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // When isDetached() is true, no request is made.
        if (isDetached()) {
            return;
        }

        // Both stay null when the service, device id or foundation is missing, and are passed to
        // requestUrl as null.
        ConciergeRequestHelper conciergeRequestHelper = null;
        Set reportParam = null;

        FoundationService service = event.getFoundationService();
        if (service != null) {
            if (deviceId != null) {
                conciergeRequestHelper = new ConciergeRequestHelper(service, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
            }

            if (service.getFoundation() != null) {
                reportParam = ConciergeController.createReportParams(service.getFoundation().getDevices());
            }
        }

        // Tagged with the logger's current session id so the request can be tied to that session.
        ConciergeContextData contextData = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());

        contextData.setDirectType(ConciergeContextData.DirectType.SONY_360RA_COUPON_GUIDE_MC_ANDROID);

        ConciergeController.requestUrl(
                conciergeRequestHelper,
                contextData,
                reportParam,
                new ConciergeController.RequestUrlCallback() {
                    @Override
                    public void onUrlObtained(String url) {
                        SpLog.debug(TAG, "Concierge URL is obtained: " + url);

                        // The callback thread is not assumed to be the UI thread, so the load is
                        // posted there. It is silently dropped when there is no activity.
                        runOnActivityUiThread(() -> loadConciergeUrl(url));
                    }

                    @Override
                    public void onUrlFailed() {
                        SpLog.debug(TAG, "Failed to obtain Concierge URL");
                    }

                    private void loadConciergeUrl(String url) {
                        // After onDestroyView, mWebView is null, so a URL that arrives late is
                        // ignored.
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                    }
                });
    }
}
