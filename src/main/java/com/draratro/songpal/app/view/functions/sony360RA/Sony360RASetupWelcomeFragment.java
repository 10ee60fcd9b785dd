/*
 * Shows the welcome step of a device setup flow. newInstance packs the device id and a
 * from-settings flag into arguments, and onCreateView reads them back, binds the views and
 * registers on the Otto bus. The bus registration is how the fragment receives the
 * FoundationService. Both buttons first store the "never show" choice; cancel then finishes the
 * activity, and next swaps in the intro fragment. Screen entry and exit are logged against the
 * device when an id was given. onDestroyView undoes the bus registration and the view binding made
 * in onCreateView.
 */
package com.draratro.songpal.app.view.functions.sony360RA;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.AlScreen;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.LoggableScreen;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class Sony360RASetupWelcomeFragment extends Fragment implements LoggableScreen {
    private static final String TAG = "Sony360RASetupWelcomeFragment";

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_CONFIRMATION;
    }

    @BindView(R.id.neverShowCheckboxArea)
    LinearLayout mNeverShowCheckBoxArea;
    @BindView(R.id.neverShowCheckbox)
    CheckBox mNeverShowCheckbox;
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    private Unbinder unbinder;

    /**
     * This stays null when the arguments are missing or hold no id, and then nothing is saved and
     * no device log is made.
     */
    private DeviceId targetDeviceId;

    /**
     * This is set only after a connection event arrives on the bus. Until then,
     * saveNeverShowSetting does nothing.
     */
    private FoundationService foundationService;
    private RemoteDeviceLog mRemoteDeviceLog;
    private boolean transitionFromSetting = false;

    @OnClick(R.id.cancel)
    public void onClickCancelBtn() {
        SpLog.debug(TAG,"onClickCancelBtn");

        // The choice is saved before finishing, so it is kept even when the user leaves the flow
        // here.
        saveNeverShowSetting();

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @OnClick(R.id.next)
    public void onClickNextBtn() {
        SpLog.debug(TAG,"onClickNextBtn");

        saveNeverShowSetting();

        // If the host is some other activity, the choice is still saved but no navigation happens.
        if (!(getActivity() instanceof Sony360RASetupActivity)) {
            return;
        }

        ((Sony360RASetupActivity) getActivity()).replaceFragment(
                Sony360RASetupIntroSpAppFragment.newInstance(targetDeviceId));
    }

    /**
     * The argument keys must match the ones onCreateView reads.
     */
    public static Sony360RASetupWelcomeFragment newInstance(DeviceId deviceId, boolean transitionFromSetting) {
        SpLog.debug(TAG,"newInstance");

        Bundle args = new Bundle();
        args.putParcelable("target_device_id", deviceId);
        args.putBoolean("transition_from_setting", transitionFromSetting);

        Sony360RASetupWelcomeFragment fragment = new Sony360RASetupWelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(TAG,"onCreateView");

        View view = inflater.inflate(2131493220, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // getParcelable returns null when the key is missing, which the check below handles.
            targetDeviceId = args.getParcelable("target_device_id");
            if (targetDeviceId != null) {
                mRemoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
            transitionFromSetting = args.getBoolean("transition_from_setting");
        }

        // This is paired with the unregister in onDestroyView, so bus events are handled only
        // while the view exists.
        BusProvider.getBus().register(this);
        unbinder = ButterKnife.bind(this, view);

        Activity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, 2131755622);
            SongPalToolbar toolbar = (SongPalToolbar) activity.findViewById(R.id.spToolbar);
            if (toolbar != null) {
                // The toolbar is refreshed after the title is set, so it shows the new title.
                toolbar.refreshAppearance();
            }
        }
        // The "never show" checkbox is shown only when the screen was not opened from settings.
        if (!transitionFromSetting) {
            updateDividerLayout();
        }
        setupScrollView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A device-specific logger is used when a device id was given; otherwise the generic
        // logger records the screen.
        if (mRemoteDeviceLog != null) {
            mRemoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (mRemoteDeviceLog != null) {
            mRemoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG,"onDestroyView");

        // This must pair with the register call in onCreateView.
        BusProvider.getBus().unregister(this);

        // Clearing the unbinder after use prevents a second unbind, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events that arrive while the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        foundationService = event.getFoundationService();
    }

    // Shows the "never show" checkbox and places the divider above it.
    private void updateDividerLayout() {
        mNeverShowCheckBoxArea.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDivider.getLayoutParams();
        // The old ABOVE anchor is removed before the new one is added, so the divider is anchored
        // only to the checkbox area.
        params.removeRule(RelativeLayout.ABOVE);
        params.addRule(RelativeLayout.ABOVE, mNeverShowCheckBoxArea.getId());
    }

    private void setupScrollView() {
        ScrollViewUtil.hideWhenNotScrollable(mDivider, mScrollView);
    }

    /**
     * All three conditions must hold. The setting is only ever set to true here and never cleared.
     */
    private void saveNeverShowSetting() {
        if (foundationService != null &&
                targetDeviceId != null &&
                mNeverShowCheckbox.isChecked()) {
            foundationService.setNeverShowSetup(targetDeviceId, true);
        }
    }
}
