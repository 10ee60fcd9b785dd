/*
 * Shows an instruction screen with a troubleshooting link and a back button that forwards to the
 * activity's back handling. It registers as a key consumer while its view exists and logs screen
 * entry and exit in onStart and onStop.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BtpairingNfctouchLayoutBinding;

/**
 * Instruction to touch the device with NFC.
 */

public class NfcTouchGuideFragment extends BtParingBlockBaseFragment implements LoggableScreen {

    @Nullable
    private BtpairingNfctouchLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_TOUCH_NFC;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = BtpairingNfctouchLayoutBinding.inflate(inflater, container, false);
        if (binding != null) {
            setupTroubleshootingLink(binding.messageText);
            // The back button calls onBackPressed, the same path the system back key takes.
            binding.prevButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        registerKeyConsumer();
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registerKeyConsumer call from onCreateView so the provider no longer holds
        // this fragment once the view is gone.
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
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
