/*
 * Shows the welcome step of the setup flow, with a don't-show-again checkbox, a cancel button and,
 * unless opened from settings, a next button. The device UUID and a from-settings flag come from
 * the arguments in onCreateView. The FoundationService arrives only through a bus event after the
 * fragment registers. Both buttons first call saveDontShowAgain, which needs that service and the
 * device id to lock the device. Cancel finishes the activity, and next replaces this fragment with
 * IASetupIntroSpAppFragment for the same device.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.IaSetupWelcomeLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class IASetupWelcomeFragment extends Fragment implements LoggableScreen {
    private static final String logTag = "IASetupWelcomeFragment";
    private DeviceId deviceId;
    /**
     * False unless the arguments say the screen came from settings; while it is false,
     * onCreateView reveals the next button.
     */
    private boolean fromSettings = false;
    private RemoteDeviceLog deviceLog;
    /**
     * Set only by onSongPalServicesBound. Until then it is null, and saveDontShowAgain does
     * nothing.
     */
    private FoundationService service;
    private IaSetupWelcomeLayoutBinding binding;

    /**
     * Locks the device only when the service, device id and view all exist and the box is checked.
     * An unchecked box never unlocks it.
     */
    private void saveDontShowAgain() {
        if (service != null && deviceId != null) {
            if (this.binding != null && this.binding.checkBox.isChecked()) {
                this.service.setDeviceLocked(deviceId, true);
            }
        }
    }

    private void showNextButton() {
        if (this.binding == null) {
            return;
        }

        this.binding.secondLinearLayout.setVisibility(View.VISIBLE);
        // Re-anchors the scroll view above the now-visible button row so its content is not
        // covered. The old ABOVE rule is removed first so that only one anchor applies.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.binding.scrollView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, this.binding.secondLinearLayout.getId());
    }

    private void onCancelClick(View view) {
        SpLog.debug(logTag, "onClickCancelBtn");
        saveDontShowAgain();
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_WELCOME_CLOSE);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onNextClick(View view) {
        SpLog.debug(logTag, "onClickNextBtn");
        saveDontShowAgain();
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_WELCOME_NEXT);
        }
        // Moving on needs an IASetupActivity host; with any other host the tap only saves and
        // logs.
        if (!(getActivity() instanceof IASetupActivity)) {
            return;
        }
        ((IASetupActivity) getActivity()).replaceFragment(IASetupIntroSpAppFragment.newInstance(deviceId));
    }

    /**
     * The flag is always stored, while the UUID is stored only for a non-null device id.
     */
    public static IASetupWelcomeFragment newInstance(DeviceId deviceId, boolean fromSetting) {
        SpLog.debug(logTag, "newInstance");
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }
        bundle.putBoolean("transition_from_setting", fromSetting);
        IASetupWelcomeFragment fragment = new IASetupWelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindScrollView() {
        if (this.binding == null) {
            return;
        }
        ScrollViewUtil.hideWhenNotScrollable(this.binding.separatorView, this.binding.scrollView);
    }

    @Override // com.draratro.songpal.app.j2objc.actionlog.LoggableScreen
    public AlScreen getScreen() {
        return AlScreen.IA_SETUP_WELCOME;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        SpLog.debug(logTag, "onCreateView");
        this.binding = IaSetupWelcomeLayoutBinding.inflate(layoutInflater, viewGroup, false);
        View root = this.binding.getRoot();
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("target_device_id_uuid");
            if (serializable instanceof UUID) {
                this.deviceId = DeviceId.of((UUID) serializable);
                this.deviceLog = AlUtils.createRemoteDeviceLogForId(this.deviceId);
            }
            this.fromSettings = arguments.getBoolean("transition_from_setting");
        }
        BusProvider.getBus().register(this);
        Activity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.IDMR_TEXT_INTELLIGENT_ASSET_AR_ASSISTANTS);
            SongPalToolbar songPalToolbar = (SongPalToolbar) activity.findViewById(R.id.ia_setup_toolbar);
            if (songPalToolbar != null) {
                songPalToolbar.hideNavigationIcon();
            }
        }
        // From settings, the button row keeps the visibility set in the layout and the scroll view
        // keeps its original anchor.
        if (!this.fromSettings) {
            showNextButton();
        }
        // Runs after showNextButton, so the scroll view's anchor is already final when it is
        // passed on.
        bindScrollView();
        this.binding.button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                IASetupWelcomeFragment.this.onCancelClick(view);
            }
        });
        this.binding.secondButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                IASetupWelcomeFragment.this.onNextClick(view);
            }
        });
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        SpLog.debug(logTag, "onDestroyView");
        // Paired with the register in onCreateView, so the fragment stops receiving service events
        // once its view is gone.
        BusProvider.getBus().unregister(this);
        this.binding = null;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        RemoteDeviceLog remoteDeviceLog = this.deviceLog;
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        RemoteDeviceLog remoteDeviceLog = this.deviceLog;
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent songPalServicesConnectionEvent) {
        // The service is kept only while the fragment is attached; a detached fragment ignores the
        // event.
        if (!isDetached()) {
            this.service = songPalServicesConnectionEvent.getFoundationService();
        }
    }
}
