/*
 * Shows a choice between NFC and manual pairing. One button opens the NFC power-on guide when NFC
 * is enabled and the NFC status screen when it is not. The other opens the manual power-on guide.
 * The fragment takes part in back-key handling from view creation until view destruction, and logs
 * entering and leaving its screen in onStart and onStop.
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
import com.draratro.songpal.app.util.NfcUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BtpairingSelecttypeLayoutBinding;

public class AddDeviceFirstGuideFragment extends BtParingBlockBaseFragment
        implements LoggableScreen, OutOfBackStack {

    private BtpairingSelecttypeLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.ADD_DEVICE_SELECT_NFC_OR_BT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = BtpairingSelecttypeLayoutBinding.inflate(inflater, container, false);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);

        // Paired with unregisterKeyConsumer in onDestroyView, so back handling covers only the
        // life of the view.
        registerKeyConsumer();

        binding.secondButton.setOnClickListener(this::showNfcOrManualGuide);
        binding.firstButton.setOnClickListener(this::showManualGuide);
        return binding.getRoot();
    }

    private void showNfcOrManualGuide(View view) {
        if (NfcUtil.isNfcEnabled()) {
            pushFragmentWithTag(new DevicePowerOnGuideNfcFragment(),
                    DevicePowerOnGuideNfcFragment.class.getName());
        } else {
            pushFragmentWithTag(new NfcStatusFragment(), NfcStatusFragment.class.getName());
        }
    }

    private void showManualGuide(View view) {
        // Pushed with a null tag, unlike the NFC screens, which are tagged by class name.
        pushFragmentWithTag(new DevicePowerOnGuideManualFragment(), null);
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        // Releases the view binding once the view is gone.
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
