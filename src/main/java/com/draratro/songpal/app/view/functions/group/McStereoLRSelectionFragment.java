/*
 * First step of the stereo flow: it shows the target device and asks which side it should be. The
 * host adds it without a back-stack entry, so while it is displayed the host's OK and back buttons
 * choose right or left. The presenter supplies the device on each onResume.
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

public class McStereoLRSelectionFragment extends Fragment implements McStereoView.StepLorRSelectionView  {
    private GroupStereoCreationLrSelectionBinding binding;


    /**
     * Null unless the parent is a McStereoCreationFragment; onResume then shows nothing.
     */
    @Nullable
    private McStereoPresenter getPresenter() {
        if (getParentFragment() instanceof McStereoCreationFragment) {
            return ((McStereoCreationFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    static McStereoLRSelectionFragment newInstance() {
        return new McStereoLRSelectionFragment();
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

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            getPresenter().showLrSelection(this);
        }
    }

    @Override
    public void showDevice(@NonNull Device device) {
        // binding is null after onDestroyView; calls that arrive then are ignored.
        if (binding == null) {
            return;
        }
        binding.icon.setImageResource(DeviceInfoUtil.getDeviceImageResId(device));
        String deviceName = device.getCapability().getDisplayName();
        binding.subtitle.setText(deviceName);
        // The label is formatted with the device's display name.
        binding.label.setText(getString(R.string.xh,deviceName));

        // adjust icons according to selection
        binding.checkSecond.setImageResource(R.drawable.f1);
        binding.iconFour.setImageResource(R.drawable.l1);
    }
}
