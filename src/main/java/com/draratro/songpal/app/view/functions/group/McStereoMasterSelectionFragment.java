/*
 * Master-selection step with two device rows, each wrapped by a DeviceViewHolder with a radio
 * button. Tapping a row or its radio reports that device to the presenter as master and unchecks
 * the other row. The presenter fills the rows through showSelection on each onResume and can call
 * showConfirmDialog. The positive choice there moves on to group name input. A dialog restored
 * after recreation gets a fresh listener in onCreateView.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.foundation.Device;

/*
Master selection step in stereo creation flow
 */
public class McStereoMasterSelectionFragment extends Fragment
        implements McStereoView.StepMasterSelectionView {
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView leftName;
    private TextView rightName;
    private View leftItem;
    private View rightItem;
    private TextView hintText;

    /**
     * Holders for the left and right rows; they and all view fields are set to null in
     * onDestroyView.
     */
    private DeviceViewHolder leftHolder;
    private DeviceViewHolder rightHolder;

    static McStereoMasterSelectionFragment newInstance() {
        return new McStereoMasterSelectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.u2, container, false);

        leftImage = view.findViewById(R.id.Nc);
        rightImage = view.findViewById(R.id.Yc);
        leftName = view.findViewById(R.id.Oc);
        rightName = view.findViewById(R.id.Zc);
        leftItem = view.findViewById(R.id.Lc);
        rightItem = view.findViewById(R.id.Wc);
        hintText = view.findViewById(R.id.e8);

        leftHolder = new DeviceViewHolder(leftItem);
        rightHolder = new DeviceViewHolder(rightItem);

        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftHolder.select();
            }
        });

        rightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightHolder.select();
            }
        });

        // A dialog restored under the same tag is given a listener bound to this fragment
        // instance, so its buttons reach the current presenter.
        if (savedInstanceState != null) {
            InfoDialogFragment existingDialog =
                    (InfoDialogFragment) getChildFragmentManager().findFragmentByTag("stDialogCreteGroup");
            if (existingDialog != null) {
                existingDialog.setButtonClickListener(createDialogListener(existingDialog));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        leftImage = null;
        rightImage = null;
        leftName = null;
        rightName = null;
        leftItem = null;
        rightItem = null;
        hintText = null;
        leftHolder = null;
        rightHolder = null;
        super.onDestroyView();
    }

    @Override
    public void showConfirmDialog() {
        InfoDialogFragment dialogFragment = new InfoDialogFragment.Builder()
                .setTitle(getString(R.string.l7))
                .setPositiveText(getString(R.string.N1))
                .setNegativeText(getString(R.string.z1))
                .build();

        dialogFragment.setButtonClickListener(createDialogListener(dialogFragment));
        // The tag must match the lookup in onCreateView for the listener to be reattached after
        // recreation.
        dialogFragment.show(getChildFragmentManager(), "stDialogCreteGroup");
    }

    /**
     * The listener captures the given dialog instance so each button dismisses that exact dialog.
     */
    private InfoDialogFragment.ButtonClickListener createDialogListener(final InfoDialogFragment dialogFragment) {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onNegativeClick() {
                dialogFragment.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // Both buttons call dismiss(). Only the positive one moves on to group name input, and
                // only when a presenter is reachable.
                dialogFragment.dismiss();
                if (getPresenter() != null) {
                    getPresenter().showGroupNameInput();
                }
            }
        };
    }

    /**
     * Devices are compared by reference. Example: tapping the right row leaves left's device
     * different, so left is unchecked. Tapping the left row makes the first test false and the
     * second true, so right is unchecked.
     */
    private void onDeviceSelected(@NonNull Device device) {
        if (getPresenter() != null) {
            getPresenter().setMasterDevice(device);
        }

        if (DeviceViewHolder.getDevice(leftHolder) != device) {
            leftHolder.setChecked(false);
        } else if(DeviceViewHolder.getDevice(rightHolder) != device) {
            rightHolder.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            getPresenter().showMasterSelection(this);
        }
    }

    /**
     * The radio matching positionLeft starts checked: LEFT checks the left row, RIGHT the right
     * row, and any other value neither. Views are used without null checks, so this must only run
     * between onCreateView and onDestroyView.
     */
    @Override
    public void showSelection(@NonNull Device left, @NonNull Device right, SpeakerPosition positionLeft) {
        leftImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(left));
        leftName.setText(left.getCapability().getDisplayName());
        rightImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(right));
        rightName.setText(right.getCapability().getDisplayName());

        leftHolder.bind(left, getString(R.string.sh), positionLeft == SpeakerPosition.LEFT);
        rightHolder.bind(right, getString(R.string.uh), positionLeft == SpeakerPosition.RIGHT);

        String masterName = positionLeft == SpeakerPosition.RIGHT ?
                right.getCapability().getDisplayName() : left.getCapability().getDisplayName();

        hintText.setText(getString(R.string.aa));
    }

    @Nullable
    private McStereoPresenter getPresenter() {
        if (getParentFragment() instanceof McStereoCreationFragment) {
            return ((McStereoCreationFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    /**
     * Inner class, so its clicks reach the enclosing fragment's onDeviceSelected.
     */
    class DeviceViewHolder {
        /**
         * Null until bind; clicks before then change the radio but report nothing.
         */
        private Device device;

        private final RadioButton radio;
        private final DeviceImageView image;
        private final TextView nameText;
        private final TextView roleText;

        DeviceViewHolder(View root) {
            radio = root.findViewById(R.id.P7);
            image = root.findViewById(R.id.X5);
            nameText = root.findViewById(R.id.sd);
            roleText = root.findViewById(R.id.g7);

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRadioClicked(v);
                }
            });
        }

        static Device getDevice(DeviceViewHolder holder) {
            return holder.device;
        }

        /**
         * The radio has already toggled itself, so only the device is reported here.
         */
        private void onRadioClicked(View v) {
            if (device != null) {
                onDeviceSelected(device);
            }
        }

        /**
         * Changes only the radio and does not notify the presenter, unlike select.
         */
        public void setChecked(boolean isChecked) {
            radio.setChecked(isChecked);
        }

        /**
         * Used for row taps: checks the radio and then reports the device, just as a direct radio
         * tap does.
         */
        public void select() {
            radio.setChecked(true);
            if (device != null) {
                onDeviceSelected(device);
            }
        }

        /**
         * Called from showSelection on each resume; it stores the device so later taps report it.
         * It then sets the initial checked state.
         */
        void bind(@NonNull Device device, @NonNull String role, boolean selected) {
            this.device = device;
            radio.setChecked(selected);
            image.showMrImage(DeviceInfoUtil.getDeviceImageResId(device), false, true);
            nameText.setText((device.getCapability().getDisplayName()));
            roleText.setText(role);
        }
    }
}
