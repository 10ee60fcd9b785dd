/*
 * Guides the user to turn NFC on. One button opens the system NFC settings, or general settings
 * when no activity handles the NFC settings action, and another goes back. Each time the fragment
 * resumes, including on return from settings, it checks NfcUtil.isNfcEnabled and pushes the
 * power-on guide when NFC is on. Screen entry and exit are logged in onStart and onStop.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.NfcUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BtpairingNfcstatusLayoutBinding;

import java.util.List;

/**
 * NFC off guide.
 */

public class NfcStatusFragment extends BtParingBlockBaseFragment implements LoggableScreen {

    @Nullable
    private BtpairingNfcstatusLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_ENABLE_NFC;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = BtpairingNfcstatusLayoutBinding.inflate(inflater, container, false);

        setupTroubleshootingLink(binding.messageText);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        registerKeyConsumer();

        binding.prevButton.getRoot().setOnClickListener(this::onBackButtonClicked);
        binding.yesButton.getRoot().setOnClickListener(this::onSettingsButtonClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
    }

    private void onBackButtonClicked(View v) {
        navigateBack();
    }

    private void onSettingsButtonClicked(View v) {
        openNfcSettings();
    }

    private void navigateBack() {
        // Forwards to the activity's own back handling, the same path the system back key takes.
        getActivity().onBackPressed();
    }

    private void openNfcSettings() {
        openNfcSettingsOrDefault();
    }

    /**
     * NEW_TASK makes the settings screen start in its own task.
     */
    private void startSettingsAction(@NonNull final String action) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * queryIntentActivities with MATCH_DEFAULT_ONLY lists activities that can take the NFC
     * settings action as an implicit intent. An empty list falls back to Settings.ACTION_SETTINGS.
     */
    private void openNfcSettingsOrDefault() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NFC_SETTINGS);

        // Any RuntimeException here is swallowed, including one from a null activity or from
        // startActivity, so the tap can end with nothing shown and nothing logged.
        try {
            // Check if NFC settings exists
            List<?> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                //  Open NFC settings
                startSettingsAction(Settings.ACTION_NFC_SETTINGS);
            } else {
                // Open ordinary settings
                startSettingsAction(Settings.ACTION_SETTINGS);
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, so the first resume after creation also advances
        // straight away when NFC is already on. pushFragment replaces the screen only when the
        // host is AddDeviceActivity.
        if (NfcUtil.isNfcEnabled()) {
            pushFragment(new DevicePowerOnGuideNfcFragment(), DevicePowerOnGuideNfcFragment.class.getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);
        super.onStop();
    }
}
