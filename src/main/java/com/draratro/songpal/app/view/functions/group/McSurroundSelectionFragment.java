/*
 * Fragment that shows one side of a surround group creation step: a header of device icons and
 * names above a list of players. The boolean passed to newInstance picks the role. True means the
 * target header and attachRightView; false means the non-target header and attachLeftView. In
 * onResume the fragment attaches itself to the presenter owned by the parent
 * McSurroundCreationFragment. The presenter then drives it through the header, list and dialog
 * methods. Dialog buttons report back through onDeviceSelected, clearSelection or startGroupName.
 * Dialogs are child fragments found by tag, so their listeners can be attached again after
 * recreation.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupSurroundCreationSelectionBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.UUID;

public class McSurroundSelectionFragment extends Fragment implements McSurroundView.StepLeftView, McSurroundView.StepRightView {
    private GroupSurroundCreationSelectionBinding binding;

    /**
     * Read from the arguments in onCreateView; each header method throws IllegalArgumentException
     * when called for the other role.
     */
    private boolean targetPosition;
    /**
     * Device shown in the "used in other group" dialog; set when that dialog opens and saved under
     * "deviceId_uuid" so the dialog's listener can be rebuilt for the same device.
     */
    private DeviceId deviceId;

    /**
     * The flag goes into the arguments rather than a field so it is still there when the fragment
     * is recreated.
     */
    static McSurroundSelectionFragment newInstance(boolean targetPosition) {
        Bundle args = new Bundle();
        args.putBoolean("targetPosition", targetPosition);
        McSurroundSelectionFragment fm = new McSurroundSelectionFragment();

        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupSurroundCreationSelectionBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the fragment keeps the default false, the non-target role.
            targetPosition = args.getBoolean("targetPosition", false);
        }

        // Runs after the first layout pass. On phones, and on tablets only in landscape, it sets
        // the toolbar background bitmap.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SongPal songPal = (SongPal) SongPal.getContext();
                if (!songPal.isTablet() || isFragmentLandscape(McSurroundSelectionFragment.this)) {
                    FragmentActivity activity = getActivity();
                    Utils.setToolbarBackgroundBitmap(activity);
                }

                // Removing the listener inside the callback makes it run once; left registered, it
                // would run again on every layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Dialogs restored by the fragment manager need their listeners attached again
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            InfoDialogFragment createGroupDialog = (InfoDialogFragment) fragmentManager.findFragmentByTag("srDialogCreteGroup");
            InfoDialogFragment usedInOtherGroupDialog = (InfoDialogFragment) fragmentManager.findFragmentByTag("srDialogUsedInOtherGroup");

            // Only one dialog is rebound, and the used-in-other-group dialog is checked first. If
            // no UUID was saved, deviceId stays null and the listener gets a null device.
            if (usedInOtherGroupDialog != null) {
                Object deviceIdObj = savedInstanceState.getSerializable("deviceId_uuid");
                if (deviceIdObj instanceof UUID) {
                    deviceId = DeviceId.of((UUID) deviceIdObj);
                }

                usedInOtherGroupDialog.setButtonClickListener(
                        createUsedInOtherGroupListener(usedInOtherGroupDialog,
                                deviceId != null ? getParentPresenter().getFoundation().getDeviceRegistry().getDevice(deviceId) : null
                        ));
            } else if (createGroupDialog != null) {
                createGroupDialog.setButtonClickListener(
                        createCreateGroupListener(createGroupDialog));
            }
        }
        return rootView;
    }

    /**
     * Positive selects the given device and negative clears the selection. Both dismiss the dialog
     * even when no presenter is reachable.
     */
    private InfoDialogFragment.ButtonClickListener createUsedInOtherGroupListener(final InfoDialogFragment dialog, final Device device){
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                // The presenter is null whenever the parent is not a McSurroundCreationFragment,
                // so each click checks it before use.
                if(null != getPresenter(McSurroundSelectionFragment.this)) {
                    getPresenter(McSurroundSelectionFragment.this).onDeviceSelected(device);
                }
                dialog.dismiss();
            }
            @Override
            public void onNegativeClick() {
                if(null != getPresenter(McSurroundSelectionFragment.this)) {
                    getPresenter(McSurroundSelectionFragment.this).clearSelection();
                }
                dialog.dismiss();
            }
        };
    }

    @Override
    public void updateTargetHeader(final Device topSpeaker, final Device bottomSpeaker, final Device subWoofer) {
        // topSpeaker and bottomSpeaker are dereferenced and must be non-null; only subWoofer is
        // optional.
        if (!targetPosition) {
            throw new IllegalArgumentException();
        }

        binding.header.firstIcon.setImageResource(R.drawable.surround_target_icon_first);
        binding.header.secondIcon.setImageResource(R.drawable.surround_target_icon_second);
        binding.header.thirdIcon.setImageResource(R.drawable.surround_target_icon_third);

        binding.header.fourthIcon.setImageResource(DeviceInfoUtil.getDeviceImageResId(topSpeaker));
        binding.header.label.setText(topSpeaker.getCapability().getDisplayName());

        binding.header.fifthIcon.setImageResource(DeviceInfoUtil.getDeviceImageResId(bottomSpeaker));
        binding.header.firstText.setText(bottomSpeaker.getCapability().getDisplayName());

        // A missing subwoofer shows the empty-device image and a blank name in the third slot.
        if (subWoofer != null) {
            binding.header.secondText.setText(subWoofer.getCapability().getDisplayName());
            binding.header.sixthIcon.setImageResource(DeviceInfoUtil.getDeviceImageResId(subWoofer));
        } else {
            binding.header.secondText.setText("");
            binding.header.sixthIcon.setImageResource(R.drawable.surround_device_empty);
        }
    }

    @Override
    public void updateNonTargetHeader(final Device rearSpeaker, final Device subWoofer) {
        if (targetPosition) {
            throw new IllegalArgumentException();
        }

        // Uses the non-target icon set; rearSpeaker is required and subWoofer fills the second
        // slot when present.
        binding.header.firstIcon.setImageResource(R.drawable.surround_icon_first);
        binding.header.secondIcon.setImageResource(R.drawable.surround_icon_second);
        binding.header.thirdIcon.setImageResource(R.drawable.surround_icon_third);

        binding.header.fourthIcon.setImageResource(DeviceInfoUtil.getDeviceImageResId(rearSpeaker));
        binding.header.label.setText(rearSpeaker.getCapability().getDisplayName());
        if (subWoofer != null) {
            binding.header.fifthIcon.setImageResource(DeviceInfoUtil.getDeviceImageResId(subWoofer));
            binding.header.firstText.setText(subWoofer.getCapability().getDisplayName());
        } else {
            binding.header.fifthIcon.setImageResource(R.drawable.surround_device_empty);
            binding.header.firstText.setText("");
        }
        // The third slot is always blank here, with the third-device placeholder image.
        binding.header.secondText.setText("");
        binding.header.sixthIcon.setImageResource(R.drawable.surround_third_device_empty);
    }
    
    @Override
    public void setListAdapter(final McPlayerListAdapter adapter) {
        binding.surroundList.setAdapter(adapter);
    }

    @Override
    public void setListSelection(final int position) {

        binding.surroundList.setSelection(position);
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view hierarchy, so header and list updates are only
        // valid between onCreateView and onDestroyView.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no parent presenter nothing is attached and the presenter cannot drive this view.
        if (getParentPresenter() == null) {
            return;
        }
        if (targetPosition) {
            getParentPresenter().attachRightView(this);
        } else {
            getParentPresenter().attachLeftView(this);
        }
    }

    @Override
    public void showUsedInOtherGroupDialog(Device device, String groupName) {
        InfoDialogFragment dialogFragment = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.device_in_other_group_message,groupName,groupName))
                .setPositiveText(getString(R.string.dialog_positive_label))
                .setNegativeText(getString(R.string.dialog_negative_label))
                .build();

        dialogFragment.setButtonClickListener(
                createUsedInOtherGroupListener(dialogFragment,device)
        );
        // Recorded before show so onSaveInstanceState can persist the device behind the open
        // dialog.
        deviceId = device.getId();
        // The tag must match the lookup in onCreateView, or the restored dialog keeps no listener.
        dialogFragment.show(getChildFragmentManager(), "srDialogUsedInOtherGroup");
    }

    @Override
    public void showCreateGroupDialog() {
        InfoDialogFragment dialogFragment = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.create_group_confirm))
                .setPositiveText(getString(R.string.dialog_positive_label))
                .setNegativeText(getString(R.string.dialog_negative_label))
                .build();

        dialogFragment.setButtonClickListener(
                createCreateGroupListener(dialogFragment)
        );

        // Same tag as the createGroupDialog lookup in onCreateView, which rebinds its listener
        // after recreation.
        dialogFragment.show(getChildFragmentManager(), "srDialogCreteGroup");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != deviceId) {
            // Stored as the raw UUID and rebuilt with DeviceId.of on restore.
            outState.putSerializable("deviceId_uuid", deviceId.getUuid());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Static pass-throughs let the anonymous listeners reach the private presenter lookup and
     * orientation check.
     */
    static McSurroundPresenter getPresenter(McSurroundSelectionFragment fragment) {
        return fragment.getParentPresenter();
    }

    static boolean isFragmentLandscape(McSurroundSelectionFragment fragment) {
        return fragment.isLandscape();
    }

    InfoDialogFragment.ButtonClickListener createCreateGroupListener(final InfoDialogFragment dialog){
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
            @Override
            public void onPositiveClick() {
                // The dialog is dismissed before group naming starts, whether or not a presenter
                // is found.
                dialog.dismiss();
                    if (null != getPresenter(McSurroundSelectionFragment.this)) {
                        getPresenter(McSurroundSelectionFragment.this).startGroupName();
                    }
            }
        };
    }

    /**
     * The presenter is owned by the parent McSurroundCreationFragment; any other parent, or none,
     * yields null.
     */
    private McSurroundPresenter getParentPresenter() {
        Fragment parent = getParentFragment();
        if (parent instanceof McSurroundCreationFragment) {
            return ((McSurroundCreationFragment) parent).getPresenter();
        }
        return null;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
