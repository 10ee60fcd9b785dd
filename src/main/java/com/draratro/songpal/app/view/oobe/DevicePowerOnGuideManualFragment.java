/*
 * Guides the user to power on the device while adding it. Prev goes back through the activity's
 * back handling, and Next pushes DeviceBtParingGuideFragment tagged with its class name. A
 * troubleshooting link is attached to the title text. The key consumer is registered in
 * onCreateView and unregistered in onDestroyView, and screen entry and exit are logged in onStart
 * and onStop.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BtpairingDevicepowerLayoutBinding;

public class DevicePowerOnGuideManualFragment extends BtParingBlockBaseFragment implements LoggableScreen, OutOfBackStack {

    private BtpairingDevicepowerLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_POWER_ON_DEVICE_EXTENSION;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                   @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {

        binding = BtpairingDevicepowerLayoutBinding.inflate(inflater, container, false);

        if (binding != null) {
            binding.prevButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            binding.nextButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pushFragmentWithTag(new DeviceBtParingGuideFragment(), DeviceBtParingGuideFragment.class.getName());
                }
            });

            setupTroubleshootingLink(binding.titleText);
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.power_on_guide_title);

        registerKeyConsumer();

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {

        unregisterKeyConsumer();

        // Drops the binding so the destroyed view hierarchy is not held by this fragment.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Entry and exit are logged with the AlScreen value returned by getScreen.
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);
        super.onStop();
    }

}
