/*
 * Describes Amazon Music in the IA setup flow, with one button that moves on to
 * IAAboutAlexaFragment and one that goes back. The device UUID and ServiceProviderApp arrive
 * through the fragment arguments and are restored in onCreateView. Moving on is done by
 * IASetupActivity.replaceFragment, which puts that step on the back stack so back returns here.
 * Separator visibility depends on the laid-out content, so it is set up from onResume rather than
 * during view creation. Screen logging uses the device-specific log when a UUID was given, and the
 * generic logger otherwise.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.IaAmazonMusicDescLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

/**
 * Description screen of Amazon Music in the IA setup flow.
 */
public class IAAmazonMusicDescriptionFragment extends Fragment implements LoggableScreen {

    private static final String LOG_TAG = IAAmazonMusicDescriptionFragment.class.getSimpleName();
    /**
     * Valid only between onCreateView and onDestroyView; refreshScrollView and setupScrollView
     * check it for null.
     */
    private IaAmazonMusicDescLayoutBinding binding;

    @Nullable
    private DeviceId targetDeviceId;
    @Nullable
    private ServiceProviderApp serviceProviderApp;
    /**
     * Null when no device UUID was supplied, in which case button logging is skipped.
     */
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    private static final String TARGET_DEVICE_ID_UUID_KEY = "target_device_id_uuid";
    private static final String TARGET_SERVICE_PROVIDER_APP_KEY = "target_service_provider_app";

    /**
     * Runs only when isResumed() returns true and a binding still exists, because the binding is cleared
     * when the view is destroyed.
     */
    private void refreshScrollView() {
        // A binding that is still set while the fragment is resumed means a view exists to
        // measure.
        if (isResumed() && binding != null) {
            setupScrollView();
        }
    }

    private void onSetupButtonClicked(View v) {
        // Both the provider app and a host activity are needed, because the next screen is built
        // from the same device and provider app.
        if (serviceProviderApp == null || getActivity() == null) {
            return;
        }
        ((IASetupActivity) getActivity()).replaceFragment(IAAboutAlexaFragment.newInstance(targetDeviceId, serviceProviderApp));
    }

    private void onBackButtonClicked(View v) {
        if (getActivity() != null) {
            if (remoteDeviceLog != null) {
                // The back choice is logged under the Alexa setup UI part.
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_BACK);
            }
            getActivity().onBackPressed();
        }
    }

    @NonNull
    public static IAAmazonMusicDescriptionFragment newInstance(@Nullable DeviceId deviceId, @Nullable ServiceProviderApp serviceProviderApp) {
        SpLog.debug(LOG_TAG, "newInstance");

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_ID_UUID_KEY, deviceId.getUuid());
        }
        bundle.putSerializable(TARGET_SERVICE_PROVIDER_APP_KEY, serviceProviderApp);

        IAAmazonMusicDescriptionFragment fragment = new IAAmazonMusicDescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the separator when the content does not need scrolling. It is called from onResume() through
     * refreshScrollView, not from onCreateView, and any missing view skips it.
     */
    private void setupScrollView() {
        if (binding == null) {
            return;
        }
        View separatorView = binding.separatorView;
        ScrollView scrollView = binding.scrollView;
        if (separatorView == null || scrollView == null) {
            return;
        }
        ScrollViewUtil.hideWhenNotScrollable(separatorView, scrollView);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SELECT_AMAZON_MUSIC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SpLog.debug(LOG_TAG, "onCreateView");
        binding = IaAmazonMusicDescLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        Bundle arg = getArguments();
        if (arg != null) {
            Serializable deviceIdSerializable = arg.getSerializable(TARGET_DEVICE_ID_UUID_KEY);
            if (deviceIdSerializable instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) deviceIdSerializable);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
            Serializable serializable = arg.getSerializable(TARGET_SERVICE_PROVIDER_APP_KEY);
            if (serializable instanceof ServiceProviderApp) {
                serviceProviderApp = (ServiceProviderApp) serializable;
            }
        }

        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            // Sets the title from a resolved string, and the toolbar's navigation icon is hidden
            // so the second button serves as the way back.
            SongPalToolbar.setActivityTitleText(hostActivity, getString(R.string.IA_MSG_E5));
            SongPalToolbar toolbar = hostActivity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.hideNavigationIcon();
            }
        }
        binding.firstButton.setOnClickListener(this::onSetupButtonClicked);
        binding.secondButton.setOnClickListener(this::onBackButtonClicked);
        return view;
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(LOG_TAG, "onDestroyView");
        // Dropping the binding here lets the view be garbage collected while the fragment sits on
        // the back stack.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the separator is re-evaluated when the user comes back to this
        // screen.
        refreshScrollView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Entry and exit are logged in onStart and onStop, so each time the screen becomes visible
        // counts again.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }
}
