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
        // Names this screen in the action log.
        return AlScreen.ADD_DEVICE_ENABLE_BT_PAIRING_MODE;
    }

    @Override
    public View E3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BtpairingDeviceparingmodeLayoutBinding.inflate(inflater, container, false);

        if (binding != null) {
            binding.prevButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through the back-press path rather than popping a fragment
                    // directly.
                    i2().onBackPressed();
                }
            });
            binding.nextButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragmentWithTag(new SystemBtSettingGuideFragment(), SystemBtSettingGuideFragment.class.getName());
                }
            });

            setupTroubleshootingLink(binding.textView1);
        }

        SongPalToolbar.setActivityTitleRes(i2(), R.string.mi);

        registerKeyConsumer();

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void H3() {
        // Mirrors the key consumer registered when the view was created.
        unregisterKeyConsumer();
        binding = null;
        super.H3();
    }

    @Override
    public void X3() {
        super.X3();
        // Entry is logged after the superclass call and leaving is logged before it, so the logged
        // span sits inside the base class's handling.
        LoggerWrapper.logScreenEntered(this);
    }
    @Override
    public void Y3() {
        LoggerWrapper.logScreenLeft(this);
        super.Y3();
    }
}
