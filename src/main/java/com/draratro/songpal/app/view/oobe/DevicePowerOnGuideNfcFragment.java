/*
 * Shows the power-on step of the NFC pairing flow and moves on to the NFC touch guide.
 * onCreateView inflates the binding, wires the back and next buttons, sets the toolbar title and
 * registers the key consumer. onDestroyView releases what onCreateView acquired. onStart and
 * onStop report entry to and exit from the screen returned by getScreen.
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
import com.draratro.songpal.databinding.BtpairingDevicepowerLayoutBinding;

public class DevicePowerOnGuideNfcFragment extends BtParingBlockBaseFragment
        implements LoggableScreen {

    /**
     * Holds the inflated views from onCreateView until onDestroyView. It is null outside that
     * window, which is why every use is guarded.
     */
    private BtpairingDevicepowerLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_POWER_ON_DEVICE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BtpairingDevicepowerLayoutBinding.inflate(inflater, container, false);

        if (binding != null) {

            setupTroubleshootingLink(binding.titleText);

            binding.prevButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            binding.nextButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushFragmentWithTag(new NfcTouchGuideFragment(), NfcTouchGuideFragment.class.getName());
                }
            });

        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.power_on_guide_title);
        // Paired with unregisterKeyConsumer in onDestroyView, so the consumer is active only while
        // this view exists.
        registerKeyConsumer();

        if (binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        // Dropping the binding lets the old view tree be released even while the fragment instance
        // itself is kept.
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
