/*
 * Shows progress while a stereo or surround group is being created, acting as the progress view
 * for the presenter owned by the parent creation fragment. On its first view creation it shows a
 * progress dialog. onError and onTimeout replace that dialog with a non-cancelable message dialog
 * whose button tells the matching presenter to dismiss or finish. An error that arrives while the
 * fragment is not resumed is kept in pendingErrorRes and shown on the next onResume. showDialog is
 * saved so that a recreated view does not show the progress dialog again.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupCreationGroupingProgressBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.upnp.client.multichannel.GroupType;

public class McGroupProgressFragment extends Fragment implements McSurroundView.StepProgressView, McStereoView.StepProgressView {

    private GroupType groupType;
    @Nullable
    private GroupCreationGroupingProgressBinding binding;
    /**
     * True only until the progress dialog has been shown or an error has replaced it; saved under
     * "dialogDisplay".
     */
    private boolean showDialog = true;
    /**
     * Holds the error message when isResumed() is false at showError time; onResume shows it later.
     * Non-zero means an error is pending.
     */
    private int pendingErrorRes;

    /**
     * Stores the type as its string value; onCreateView turns it back with GroupType.fromValue and
     * expects these arguments to be present.
     */
    static McGroupProgressFragment newInstance(@NonNull GroupType groupType) {
        McGroupProgressFragment fragment = new McGroupProgressFragment();
        Bundle args = new Bundle();
        args.putString("GroupType", groupType.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    private void showError(final int message) {
        if (!isResumed()) {
            pendingErrorRes = message;
            return;
        }

        // Finds the progress dialog by its tag and dismisses it so that only the error dialog
        // stays on screen.
        GroupProgressDialogFragment oldDialog = (GroupProgressDialogFragment) getChildFragmentManager().findFragmentByTag("tagDialogProgress");
        if (oldDialog != null) {
            oldDialog.dismiss();
        }
        // Cleared so that a view recreated from saved state does not bring the progress dialog
        // back.
        showDialog = false;

        InfoDialogFragment dialog =
                new InfoDialogFragment.Builder()
                        .setMessage(getString(message))
                        .setPositiveText(getString(R.string.N1))
                        .setCancelable(false)
                        .build();
        dialog.setButtonClickListener(createButtonListener());
        // The tag lets onCreateView reattach the listener after recreation.
        dialog.show(getChildFragmentManager(), "tagDialogError");
    }

    /**
     * The error dialog is built with positive text only, so the negative callback does nothing.
     */
    @NonNull
    private InfoDialogFragment.ButtonClickListener createButtonListener() {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {
                // Only the presenter matching groupType is told. If getParentFragment() is not the matching
                // creation fragment, nothing happens.
                switch (groupType) {
                    case SURROUND_DOUBLE_REAR:
                        if (getSurroundPresenter() != null) {
                            getSurroundPresenter().finishActivity();
                        }
                        break;
                    case STEREO:
                        if (getStereoPresenter() != null) {
                            getStereoPresenter().dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Null whenever the parent is not a stereo creation fragment, including when there is no
     * parent.
     */
    @Nullable
    private McStereoPresenter getStereoPresenter()
    {
        if(getParentFragment() instanceof McStereoCreationFragment)
            return ((McStereoCreationFragment)getParentFragment()).getPresenter();
        else
            return null;
    }

    @Nullable
    private McSurroundPresenter getSurroundPresenter()
    {
        if(getParentFragment() instanceof McSurroundCreationFragment)
            return ((McSurroundCreationFragment)getParentFragment()).getPresenter();
        else
            return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = GroupCreationGroupingProgressBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();
        // Assumes getArguments() is set, as newInstance does.
        groupType = GroupType.fromValue(getArguments().getString("GroupType"));

        if (savedInstanceState != null) {
            // Defaults to true when the key is missing, matching the field's initial value.
            showDialog = savedInstanceState.getBoolean("dialogDisplay", true);

            InfoDialogFragment error = (InfoDialogFragment) getChildFragmentManager().findFragmentByTag("tagDialogError");
            if (error != null) {
                error.setButtonClickListener(createButtonListener());
            }
        }

        // Shown at most once per fragment instance, because the flag is cleared right after, even
        // if the view is created again.
        if (showDialog) {
            new GroupProgressDialogFragment.Builder()
                    .value(20)
                    .create().show(getChildFragmentManager(), "tagDialogProgress");
            showDialog = false;
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void showDeviceInfo(Device device, String name) {
        // Does nothing when called after onDestroyView has cleared binding.
        if (binding != null) {
            DashboardHeaderView header = binding.header;
            // STEREO maps to the stereo header type; every other group type, NONE included, gets
            // the surround one.
            UIGroupType type = (groupType == GroupType.STEREO) ? UIGroupType.GROUP_MC_STEREO : UIGroupType.GROUP_MC_SURROUND;

            header.setSecondaryGroupIcons(type, false, false);
            header.setPrimaryGroupIcons(type, true, false);
            header.setTertiaryGroupIcons(type, false);

            header.setGroupText(type, name);
            header.showMcMainDeviceImage(DeviceInfoUtil.getDeviceImageResId(device), type, true, true);
            header.updateHandleButton(false, false, false);
        }
    }

    @Override
    public void onError() {
        showError(R.string.P4);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attaches itself to the presenter on every resume, so a recreated fragment is picked up
        // again. The two presenters use different method names for this.
        switch (groupType) {
            case SURROUND_DOUBLE_REAR:
                if (getSurroundPresenter() != null)
                    getSurroundPresenter().attachProgressView(this);
                break;
            case STEREO:
                if (getStereoPresenter() != null)
                    getStereoPresenter().showProgress(this);
                break;
        }

        // Replayed only after the presenter has been attached, and cleared first so the same
        // message is not shown twice.
        if (pendingErrorRes != 0) {
            int res = pendingErrorRes;
            pendingErrorRes = 0;
            showError(res);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("dialogDisplay", showDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTimeout() {
        showError(R.string.C4);
    }
}
