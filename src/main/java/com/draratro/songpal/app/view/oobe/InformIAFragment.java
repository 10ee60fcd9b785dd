/*
 * Shows an information screen whose title and subtitle are built from formatted string resources.
 * An underlined body text opens a fixed web page, and an action button pushes
 * InformGhaSetupFragment for the same device, passing the flow flag through unchanged. Screen
 * entry and exit are logged in onStart and onStop. They go through a per-device log when a target
 * id was found at view creation, and through the general logger otherwise.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.InformIaDescriptionLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

public class InformIAFragment extends OobeBaseFragment
        implements LoggableScreen, OutOfBackStack {

    private static final String TAG = InformIAFragment.class.getSimpleName();

    @Nullable
    private InformIaDescriptionLayoutBinding binding;

    /**
     * Created in onCreateView only when the arguments hold a device id. It stays null otherwise,
     * which switches onStart and onStop to LoggerWrapper.
     */
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    private static final String LEARN_MORE_URL = "https://www.maker.example/360RA/";

    public static final String EXTRA_IS_BLE_FLOW = "IS_BLE_FLOW";

    /**
     * A missing argument bundle counts as the BLE flow, while a bundle without the key reads as
     * false.
     */
    private boolean isBleFlow() {
        Bundle arg = getArguments();
        return arg == null || arg.getBoolean(EXTRA_IS_BLE_FLOW);
    }

    public static InformIAFragment newInstance(DeviceId id, boolean isBleFlow) {
        InformIAFragment fragment = new InformIAFragment();
        Bundle arg = OobeBaseFragment.createArguments(id);
        arg.putBoolean(EXTRA_IS_BLE_FLOW, isBleFlow);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    @NonNull
    public AlScreen getScreen() {
        return AlScreen.ABOUT_IA;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InformIaDescriptionLayoutBinding.inflateAttached(inflater, container, false);
        View root = binding.getRoot();
        DeviceId targetDeviceId = getTargetDeviceId();
        if (targetDeviceId != null) {
            remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
        }

        ScrollViewUtil.hideWhenNotScrollable(binding.contentFrame, binding.scrollView);
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.J5);

        // ORs the underline flag into the existing paint flags so any flags already set stay in
        // place.
        binding.bodyText.setPaintFlags(binding.bodyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The title is string H5 formatted with string Ic as its argument; the subtitle below is
        // likewise I5 formatted with L1.
        binding.titleText.setText(getString(R.string.H5, getString(R.string.Ic)));

        String screenTitle = getString(R.string.I5, getString(R.string.L1));
        binding.subtitleText.setText(screenTitle);

        registerKeyConsumer();

        binding.bodyText.setOnClickListener(this::onLearnMoreClicked);
        binding.actionButton.setOnClickListener(this::onContinueClicked);

        return root;
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    private void onLearnMoreClicked(View view) {
        openLearnMoreUrl();
    }

    private void onContinueClicked(View view) {
        openGhaSetup();
    }

    private void openGhaSetup() {
        DeviceId id = getTargetDeviceId();
        if (id == null) {
            SpLog.warn(TAG, "Target DeviceId is not found.");
            return;
        }

        // Does nothing unless the host is AddDeviceActivity, where showFragment receives the new
        // screen under the tag INFORM_GOOGLE_HOME.
        pushFragmentWithTag(InformGhaSetupFragment.newInstance(id, isBleFlow()), "INFORM_GOOGLE_HOME");
    }

    private void openLearnMoreUrl() {
        SpLog.debug(TAG, "onLearnMoreAboutApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LEARN_MORE_URL));
        // When no installed app handles the VIEW intent, startActivity throws
        // ActivityNotFoundException. It is caught and logged, so the tap has no visible effect
        // instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.warn(TAG, "Information does not displayed, because web browser application does not installed.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        // Leaving is logged before super.onStop, mirroring onStart, which logs entering after
        // super.onStart; the same logger path is chosen in both.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }
}
