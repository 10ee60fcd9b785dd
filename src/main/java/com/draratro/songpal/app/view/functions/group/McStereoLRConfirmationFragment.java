/*
 * Step view showing the device the user picked, with its left or right label and a matching set of
 * position icons. The binding lives only between onCreateView and onDestroyView, and the presenter
 * is fetched from the parent each time it is needed.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.databinding.GroupStereoCreationLrSelectionBinding;
import com.draratro.songpal.foundation.Device;

/**
 * Shows the chosen device with its left or right label. The presenter fills it in from onResume through
 * showLrConfirmation.
 */
public class McStereoLRConfirmationFragment extends Fragment implements McStereoView.StepLorRConfirmationView {
    private GroupStereoCreationLrSelectionBinding binding;

    @Nullable
    private McStereoPresenter getPresenter() {
        // Returns null whenever getParentFragment() is not a McStereoCreationFragment, and onResume then shows nothing.
        if (getParentFragment() instanceof McStereoCreationFragment) {
            return ((McStereoCreationFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    static McStereoLRConfirmationFragment newInstance() {
        return new McStereoLRConfirmationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = GroupStereoCreationLrSelectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * Runs on every resume, so coming back to this step shows the presenter's current choice
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            getPresenter().showLrConfirmation(this);
        }
    }

    @Override
    public void showSpeakerPosition(@NonNull Device device, SpeakerPosition speakerPosition) {
        // binding is null after onDestroyView; calls that arrive then are ignored.
        if (binding == null) {
            return;
        }

        binding.icon.setImageResource(DeviceInfoUtil.getDeviceImageResId(device));
        String deviceName = device.getCapability().getDisplayName();
        binding.subtitle.setText(deviceName);
        // LEFT uses one label string; any other value, including null, uses the other.
        if (speakerPosition == SpeakerPosition.LEFT) {
            binding.label.setText(getString(R.string.A9, deviceName));
        } else {
            binding.label.setText(getString(R.string.B9, deviceName));
        }

        // adjust icons according to selection
        if (speakerPosition == SpeakerPosition.LEFT) {
            binding.checkSecond.setImageResource(R.drawable.e1);
            binding.checkFirst.setImageResource(R.drawable.i1);
            binding.iconFour.setImageResource(R.drawable.l1);
        } else if (speakerPosition == SpeakerPosition.RIGHT) {
            binding.checkSecond.setImageResource(R.drawable.f1);
            binding.iconFour.setImageResource(R.drawable.k1);
            binding.checkThird.setImageResource(R.drawable.j1);
        } else {
            binding.checkSecond.setImageResource(R.drawable.f1);
            binding.iconFour.setImageResource(R.drawable.l1);
        }
    }
}
