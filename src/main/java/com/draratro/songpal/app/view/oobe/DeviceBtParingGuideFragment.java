/*
 * One Bluetooth pairing guide step that shows a screen with previous and next buttons and a
 * troubleshooting link. Previous hands control to the activity's back handling, and next pushes a
 * new SystemBtSettingGuideFragment tagged with its class name. The screen reports itself to the
 * action logger as ADD_DEVICE_ENABLE_BT_PAIRING_MODE, logging entry in onStart and exit in onStop,
 * and registers its key consumer only while its view exists.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BtpairingDeviceparingmodeLayoutBinding;

public class DeviceBtParingGuideFragment extends BtParingBlockBaseFragment implements LoggableScreen {
    private BtpairingDeviceparingmodeLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_ENABLE_BT_PAIRING_MODE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BtpairingDeviceparingmodeLayoutBinding.inflate(inflater, container, false);

        if (binding != null) {
            binding.prevButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through the activity, so the back stack decides which screen
                    // reappears.
                    getActivity().onBackPressed();
                }
            });
            binding.nextButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press creates a fresh guide instance; the class name serves as its tag.
                    pushFragmentWithTag(new SystemBtSettingGuideFragment(), SystemBtSettingGuideFragment.class.getName());
                }
            });

            // The troubleshooting link setup from the base class is attached to textView1.
            setupTroubleshootingLink(binding.textView1);
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        registerKeyConsumer();

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged after super.onStart and left before super.onStop, so the logged span lies inside
        // the started state.
        LoggerWrapper.logScreenEntered(this);
    }
    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);
        super.onStop();
    }
}
