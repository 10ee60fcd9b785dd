/*
 * Shows the screen that ends a successful Cast setup. It has a message naming the device, an
 * underlined link that opens the Cast learning page in a browser, and a next button. newInstance
 * stores the device id, device name, a privacy-policy display state and a policy URL as arguments,
 * and onCreateView reads them back. The next button goes to the privacy policy screen only when
 * the state is REQUIRED or NEED_UPDATE, a URL is set and a network fetch succeeds; in every other
 * case it goes to the device name editor. Screen entry and exit go to a per-device log once a
 * services event has supplied the device, and to the general logger before that.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.EciaPresenter.SettingRequiredState;
import com.draratro.songpal.app.util.NetworkUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.CastsetupCompletionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.HttpException;
import com.squareup.otto.Subscribe;

/**
 * The fragment for Cast setup completion.
 */
public class CastSetupCompletionFragment extends OobeBaseFragment implements LoggableScreen {

    /**
     * Opened by openCastLearnPage through an ACTION_VIEW intent, so whichever app handles web
     * links shows it.
     */
    private final String castLearnUrl = "https://www.google.com/cast/learn/audio/?partner=Sony&webview=true";
    private String deviceName;
    private DeviceId deviceId;
    private CastsetupCompletionBinding binding;

    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Both stay null when the arguments lack them, and the next button then skips the policy step.
     */
    private SettingRequiredState settingRequiredState = null;
    private String ppUrl = null;


    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SERVICE_SETTING_COMPLETION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned root view itself.
        binding = CastsetupCompletionBinding.inflate(inflater, container, false);

        // Arguments must be read before updateDescription, which formats deviceName into the
        // message.
        readArguments();
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fk);
        // Registered here and unregistered in onDestroyView, so services events reach this
        // fragment only while it has a view.
        BusProvider.getBus().register(this);
        updateDescription();
        registerKeyConsumer();

        if(binding != null) {
            binding.nextButton.getRoot().setOnClickListener( v -> {
                // Example: state NEED_UPDATE with a non-empty ppUrl starts a fetch. Any other
                // state, a null state or an empty URL goes straight to the name editor.
                if(settingRequiredState != null && !TextUtils.isEmpty(ppUrl)) {

                    switch(settingRequiredState) {
                        case REQUIRED:
                        case NEED_UPDATE:
                            // The callbacks may run off the main thread, so each one uses
                            // postToMainThread before it touches the fragment stack.
                            NetworkUtil.fetchWithDefaultTimeout(new NetworkUtil.Callback() {
                                @Override
                                public void onSuccess(String contents) {
                                    postToMainThread(() -> {
                                        navigateToPrivacyPolicy();
                                    });
                                }

                                @Override
                                public void onError(HttpException e) {
                                    postToMainThread(() -> {
                                        navigateToNameEditor();
                                    });
                                }

                                private void navigateToPrivacyPolicy() {
                                    // The fetch can finish after the screen has changed, so the
                                    // push is guarded by isResumed(). With a null deviceId no policy
                                    // screen is pushed and the tap does nothing.
                                    if(isResumed()  && deviceId != null) {
                                        pushFragmentWithTag(
                                                EciaPpFragment.newInstance(deviceId, settingRequiredState, ppUrl),
                                                null);
                                    }
                                }

                                private void navigateToNameEditor() {
                                    // Uses the same isResumed() guard as the policy push, but
                                    // deviceId is not checked here.
                                    if(isResumed()) {
                                        pushFragmentWithTag(
                                                DeviceNameEditFragment.newInstance(deviceId, deviceName),
                                                null);
                                    }
                                }
                            });
                            break;

                        default:
                            pushFragmentWithTag(
                                    DeviceNameEditFragment.newInstance(deviceId, deviceName),
                                    null);
                            break;
                    }

                } else {
                    pushFragmentWithTag(
                            DeviceNameEditFragment.newInstance(deviceId, deviceName),
                            null);
                }
            });
        }

        if(binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        // Dropped so the view hierarchy is not held after the view is gone; every later use of
        // binding checks it for null first.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(binding != null) {
            // Set on every resume, so the link handler is in place again after the user returns
            // from another screen.
            TextViewUtil.setUnderlinedLink(binding.detailText, R.string.Uj, this::openCastLearnPage);
        }
    }

    private void openCastLearnPage(View v) {
        Uri uri = Uri.parse(castLearnUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // remoteDeviceLog exists only after onSongPalServicesBound has run with a device id, so
        // earlier entries use LoggerWrapper.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart. If the device log arrived while the screen was visible, the exit goes
        // to it even though the entry went to LoggerWrapper.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    public static CastSetupCompletionFragment newInstance(DeviceId deviceId,
                                                          String deviceName,
                                                          SettingRequiredState settingRequiredState,
                                                          String ppUrl) {
        CastSetupCompletionFragment fragment = new CastSetupCompletionFragment();

        // The base helper stores the id and name. The policy state and URL go under the same keys
        // that readArguments reads.
        Bundle bundle = OobeBaseFragment.createArgumentsWithName(deviceId, deviceName);
        bundle.putSerializable("ECIA_DISPLAY_STATUS", settingRequiredState);
        bundle.putString("ECIA_PP_URL", ppUrl);

        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        deviceId = getTargetDeviceId();
        deviceName = getDeviceName();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields null, which the click handler treats as no policy step.
            settingRequiredState = (SettingRequiredState)bundle.get("ECIA_DISPLAY_STATUS");
            ppUrl = bundle.getString("ECIA_PP_URL");
        }
    }

    private void updateDescription() {
        if (binding != null) {
            binding.messageText.setText(getString(R.string.yd, deviceName));
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events are ignored once isDetached() holds.
        if (isDetached()) {
            return;
        }

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        if(deviceId != null) {
            // The registry lookup by deviceId supplies the device that per-device screen logging
            // is bound to.
            remoteDeviceLog = new RemoteDeviceLog(foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId));
        }
    }
}
