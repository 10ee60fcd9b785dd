/*
 * Provides the screen for creating a wireless multi-room group around one device, or editing the
 * group that device already leads. onCreateView reads the device UUID, inflates the layout and
 * reattaches listeners to restored dialogs. The bus-delivered services event then fetches or
 * creates the presenter, which drives the screen through the MrGroupView callbacks below.
 * Callbacks that arrive while the fragment is not resumed only set pending fields, and onResume
 * replays them. Dialog buttons route the user's choice back into presenter calls such as
 * moveItemToGroup, moveItemFromGroup and submitChanges.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ShowGroupNameDialogEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.protocol.upnp.MrGroupUtils;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Collection;
import java.util.UUID;

/**
 * ワイヤレスマルチグループ追加・編集画面を提供するFragmentです。
 */
public class MrGroupSelectionFragment extends Fragment implements KeyConsumer, MrGroupView, LoggableScreen, OkDialogFragment.Callback, GroupingProgressScreen {

    /**
     * Also serves as the tag of the presenter helper fragment in the activity's fragment manager,
     * so a recreated instance finds the same helper.
     */
    private static final String logTag = "MrGroupSelectionFragment";
    /**
     * Rebuilt from the "deviceId_uuid" argument in onCreateView; stays null when the arguments
     * carry no UUID.
     */
    private DeviceId deviceId;
    /**
     * True when the group registry already holds a group containing this device, checked once
     * services are bound.
     */
    private boolean hasGroup;

    private GroupingLayoutBinding binding;
    private FoundationService foundationService;
    /**
     * Null until onSongPalServicesBound runs, which is why every click and dialog handler checks
     * it first.
     */
    private MrGroupPresenter presenter;
    /**
     * Lives in the activity's fragment manager rather than the child manager, so the presenter it
     * holds can be handed to a recreated instance of this fragment.
     */
    private MrGroupEditPresenterHelperFragment presenterHelper;

    //画面がResume状態でない間に保留し、onResumeで実行する処理のFlag。
    private boolean progressDismissPending = false;
    /**
     * Set by finishView while paused; onResume then shows the OK dialog.
     */
    private boolean okDialogPending = false;
    /**
     * Set by hideProgress while paused; onResume then triggers the back press.
     */
    private boolean backPressPending = false;
    /**
     * Set by showEmpty while paused; onResume then finishes the activity.
     */
    private boolean finishPending = false;
    /**
     * Group kept by showGroupInfo while paused; onResume opens its device control screen and
     * clears it.
     */
    private MrGroup pendingGroup;
    /**
     * List row of the last device dialog; saved under "keyBundlePosition" so restored dialog
     * listeners act on the same row.
     */
    private int selectedPosition;


    /**
     * ロギング用
     */
    private TargetLog targetLog;

    /**
     * Starts as GROUP_UNKNOWN and becomes GROUP_CREATION in showDevice or GROUP_EDIT in showGroup;
     * reported through getScreen for action logging.
     */
    private AlScreen screen = AlScreen.GROUP_UNKNOWN;

    /**
     * 戻るキーで画面を閉じるか。
     */
    private boolean closeRequested = false;


    /**
     * Check orientation
     *
     * @return true if landscape
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Init Fragment by DeviceId
     */
    public static MrGroupSelectionFragment newInstance(DeviceId deviceId) {
        // A null deviceId leaves the bundle empty, so onCreateView finds no UUID and passes a null
        // deviceId to ArgsCheck.notNull.
        Bundle bundle = new Bundle();

        if (deviceId != null) {
            // The UUID is stored rather than the DeviceId; onCreateView wraps it again with
            // DeviceId.of.
            bundle.putSerializable("deviceId_uuid", deviceId.getUuid());
        }

        MrGroupSelectionFragment fragment = new MrGroupSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so the services and group-name events only
        // reach this fragment while its view exists.
        BusProvider.getBus().register(this);
    }

    /**
     * Stop Event subscription
     */
    @Override
    public void onDestroyView() {
        // Undoes the addKeyConsumer made in onCreateView so the activity stops routing back keys
        // here.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(MrGroupSelectionFragment.this);
        }

        // Same condition as the layout listener in onCreateView: the toolbar bitmap set on phones
        // or landscape tablets is reset here.
        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
            Utils.resetToolbarColor(getActivity());
        }

        BusProvider.getBus().unregister(this);
        // The presenter is held by the helper fragment beyond this view, so its reference to this
        // fragment is cleared; onSongPalServicesBound attaches a view again.
        if (presenter != null) {
            presenter.setView(null);
        }

        // The adapter and binding are dropped so the list does not keep the destroyed views; view
        // callbacks check for a null binding afterwards.
        if (binding != null && binding.groupList != null) {
            binding.groupList.setAdapter(null);
        }
        binding = null;
        super.onDestroyView();
    }

    /**
     * Configure listener
     *
     * @param inflater           layout inflater
     * @param container          parent view
     * @param savedInstanceState state data
     * @return root view
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable id = getArguments().getSerializable("deviceId_uuid");
            if (id instanceof UUID) {
                deviceId = DeviceId.of((UUID) id);
            }
            ArgsCheck.notNull(deviceId);
        }

        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // One-shot listener: applies the toolbar bitmap after the first layout pass, then removes
        // itself so later layouts do not repeat it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
                    Utils.setToolbarBackgroundBitmap(getActivity());
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Makes consumeKey receive back-key presses while this view exists.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(MrGroupSelectionFragment.this);
        }

        // After recreation the fragment manager restores the dialogs but not their anonymous
        // listeners, so each is found by its tag and given a new one; only the first dialog found
        // in this order is reattached.
        if (savedInstanceState != null) {
            FragmentManager fm = getChildFragmentManager();

            GroupInfoDialog dialog = (GroupInfoDialog) fm.findFragmentByTag("dialogGroupCreateConfirm");
            GroupInfoDialog removeMasterDialog = (GroupInfoDialog) fm.findFragmentByTag("dialogRemoveMaster");
            GroupInfoDialog inOtherGroupDialog = (GroupInfoDialog) fm.findFragmentByTag("dialogInOtherGroup");
            GroupNameDialogFragment groupNameDialog = (GroupNameDialogFragment) fm.findFragmentByTag("dialogGroupName");

            // Restored before the listeners are built so remove/move actions target the row the
            // dialog was opened for.
            selectedPosition = savedInstanceState.getInt("keyBundlePosition");

            if (dialog != null) {
                dialog.setListener(createGroupInfoListener());
            } else if (removeMasterDialog != null) {
                removeMasterDialog.setListener(createRemoveMasterListener(selectedPosition));
            } else if (inOtherGroupDialog != null) {
                inOtherGroupDialog.setListener(createInOtherGroupListener(selectedPosition));
            } else if (groupNameDialog != null) {
                groupNameDialog.setListener(createGroupNameListener());
            }
        }

        // Both buttons defer to the presenter and do nothing before services are bound.
        binding.buttons.confirmButton.getRoot().setOnClickListener(this::onPrimaryClick);
        binding.buttons.cancelButton.getRoot().setOnClickListener(this::onSecondaryClick);

        return root;

    }

    private void onPrimaryClick(View view) {
        if (presenter != null) {
            presenter.onDone();
        }
    }

    private void onSecondaryClick(View view) {
        if (presenter != null) {
            presenter.onCancel();
        }
    }

    /**
     * Open device control screen of the group
     */
    public void openDeviceControl(final MrGroup group) {
        // Navigation only happens while resumed; showGroupInfo stores the group instead, and
        // onResume retries.
        if (!isResumed()) {
            return;
        }

        Activity activity = getActivity();
        Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
        // Opens control of the group's master device, then finishes this activity so back does not
        // return to the grouping screen.
        intent.putExtra("TARGET_DEVICE_UUID", group.masterId.getUuid());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // targetLog exists only after services are bound; before that, generic LoggerWrapper
        // logging is used, and the return keeps the screen from being logged twice.
        if (targetLog != null) {
            targetLog.onEnteredScreen(this);
            return;
        }

        SpLog.warn(logTag, "onStart: mLogger == null");
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onStop() {
        // Mirrors onStart: the per-device logger when available, otherwise the generic fallback.
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        } else {
            SpLog.warn(logTag, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Set up presenter when services are bound
     *
     * @param event SongPalServicesConnectionEvent
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A services event without a foundation service leaves the fragment without a presenter.
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // The helper is added only when none exists under logTag, so recreation reuses the one
        // holding the existing presenter.
        presenterHelper = (MrGroupEditPresenterHelperFragment) fragmentManager.findFragmentByTag(logTag);
        if (presenterHelper == null) {
            presenterHelper = new MrGroupEditPresenterHelperFragment();
            fragmentManager.beginTransaction().add(presenterHelper, logTag).commit();
        }

        // An empty helper gets a new presenter bound to this view, which requires a deviceId; an
        // existing presenter gets this view reattached and reloads to repopulate it.
        presenter = presenterHelper.getPresenter();
        if (presenter == null) {
            if (deviceId != null) {
                presenter = new MrGroupPresenter(getActivity(), foundationService, this, deviceId);
                presenterHelper.setPresenter(presenter);
            }
        } else {
            presenter.setView(MrGroupSelectionFragment.this);
            presenter.reload();
        }

        // If the device already belongs to a group, setLoading(true) is posted with runOnUiThread
        // because it touches views.
        hasGroup = foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(deviceId) != null;
        if (hasGroup && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
        }
        // Created last; onStart and onStop use it from then on instead of the fallback logging.
        targetLog = AlUtils.createTargetLog(foundationService, deviceId);
    }

    @Override
    public AlScreen getScreen() {
        return screen;
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (binding != null) {
            binding.buttons.confirmButton.getRoot().setEnabled(isLoading);
        }
    }

    @Override
    public boolean isProgressShowing() {
        return true;
    }

    @Override
    public boolean consumeKey() {
        // While the contentFrame overlay of an ongoing operation is visible the back key is
        // swallowed. After the progress dialog was dismissed (closeRequested), or when the
        // presenter needs recreation, the activity is finished. Otherwise false lets the default
        // back handling run.
        if (binding != null && binding.contentFrame.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (closeRequested || (presenter != null && presenter.isRecreationNeeded())) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (binding == null) {
            return;
        }

        // A vertical linear layout manager is installed on each call together with the adapter.
        binding.groupList.setAdapter(adapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void showOperationStart(MrGroupPresenter.GroupOperationType operationType) {
        if (isResumed() && binding != null) {
            // Ignored unless resumed: non-CREATE operations show the inline contentFrame overlay,
            // while CREATE shows the progress dialog.
            if (operationType != MrGroupPresenter.GroupOperationType.CREATE) {
                binding.contentFrame.setVisibility(View.VISIBLE);
            } else {
                showProgressDialog();
            }
        }
    }

    @Override
    public void showOperationError(MrGroupPresenter.GroupOperationType operationType) {
        if (isResumed() && binding != null) {
            // Hides the overlay and dismisses the progress dialog; when paused, the dismissal
            // waits in progressDismissPending for onResume.
            binding.contentFrame.setVisibility(View.GONE);
            GroupProgressDialogFragment dialogFragment = findProgressDialog();
            if (dialogFragment == null) {
                return;
            }
            dialogFragment.dismiss();
        } else {
            progressDismissPending = true;
        }
    }

    @Override
    public void showEmpty() {
        // An empty group list ends the screen now, or at the next onResume.
        if (isResumed()) {
            getActivity().finish();
        } else {
            finishPending = true;
        }
    }

    public void showProgressDialog() {
        // At most one progress dialog is shown; its tag is the class simple name that
        // findProgressDialog looks up.
        if (findProgressDialog() != null) {
            return;
        }
        GroupProgressDialogFragment dialog =
                new GroupProgressDialogFragment.Builder()
                        .value(20)
                        .create();
        dialog.show(getChildFragmentManager(), GroupProgressDialogFragment.class.getSimpleName());
    }

    @Override
    public void showGroupInfo(MrGroup group) {
        // Defers navigation, because openDeviceControl does nothing unless resumed.
        if (!isResumed()) {
            pendingGroup = group;
            return;
        }
        openDeviceControl(group);
    }

    public void showGroupNameDialog() {
        if (foundationService == null) {
            return;
        }

        // Names of existing and observed groups are passed with the device's display name to
        // generateGroupName for a default name; the display name is empty when the device or its
        // capability is unknown.
        Collection<MrGroup> groups = foundationService.getFoundation().getMrGroupRegistry().getGroups();
        groups.addAll(foundationService.getFoundation().getMrGroupRegistry().getObservedGroups());

        String deviceName = (deviceId != null && findDevice(deviceId) != null &&
                findDevice(deviceId).getCapability() != null) ? findDevice(deviceId).getCapability().getDisplayName() : "";
        GroupNameDialogFragment fragment = GroupNameDialogFragment.newInstance(MrGroupUtils.generateGroupName(deviceName, groups));

        fragment.setListener(createGroupNameListener());
        // The "dialogGroupName" tag lets onCreateView find the dialog and reattach its listener
        // after recreation.
        fragment.show(getFragmentManager(), "dialogGroupName");
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {

    }

    /**
     * Confirming submits the entered name to the presenter; cancelling does nothing.
     */
    private GroupNameDialogFragment.ActionListener createGroupNameListener() {
        return new GroupNameDialogFragment.ActionListener() {
            @Override
            public void onConfirm(String groupName) {
                if (presenter != null) {
                    presenter.submitChanges(groupName);
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Override
    public void finishView() {
        // Shows the OK notice now, or sets okDialogPending for onResume.
        if (!isResumed()) {
            okDialogPending = true;
            return;
        }
        showOkDialog();
    }

    @Override
    public void onProgressDismissed() {
        // Marks that the next back key in consumeKey should finish the activity.
        closeRequested = true;
    }

    @Override
    public void hideProgress() {
        // Ends the step by simulating a back press, deferred to onResume while paused.
        if (!isResumed()) {
            backPressPending = true;
            return;
        }

        getActivity().onBackPressed();
    }

    @Override
    public void showDevice(Device device) {
        if (binding == null) {
            return;
        }

        // Creation mode for a lone device: its icon and name, the create title and the
        // GROUP_CREATION logging screen.
        binding.icon.setImageResource(DeviceInfoUtil.getDeviceImageResId(device));
        binding.emptyText.setText(device.getCapability().getDisplayName());
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.group_create_title);
        screen = AlScreen.GROUP_CREATION;
    }

    @Override
    public void showGroup(MrGroup group) {
        if (binding == null) {
            return;
        }

        // Edit mode: icon of the group's master device, a "name | count" line from buildTitle, the
        // edit title and the GROUP_EDIT logging screen.
        Device device = findDevice(group.masterId);
        binding.icon.setImageResource(DeviceInfoUtil.getDeviceImageResId(device));
        binding.emptyText.setText(buildTitle(group));
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.group_edit_title);
        screen = AlScreen.GROUP_EDIT;
    }

    @Override
    public void selectDeviceItem(SelectSpeakerAdapter.DeviceItem item, int position) {
        String message;

        // A disabled item shows the generic notice; otherwise the message says which other group
        // holds the device. Positive moves the item into this group.
        if (item.disabled) {
            message = getString(R.string.group_device_notice);
        } else {
            message = getString(R.string.group_device_in_other_group_format, item.subtitle, item.subtitle);
        }

        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .deviceIcon(item.imageResId)
                .deviceName(item.name)
                .message1(message)
                .message1Alignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .positive(getString(R.string.dialog_positive_label))
                .negative(getString(R.string.dialog_negative_label))
                .create();
        // Kept so onSaveInstanceState can preserve it and the listener can be rebuilt for the same
        // row.
        selectedPosition = position;

        dialog.setListener(createInOtherGroupListener(position));
        dialog.show(getChildFragmentManager(), "dialogInOtherGroup");
    }

    @Override
    public void updateDeviceItem(SelectSpeakerAdapter.DeviceItem item, int position) {
        // Confirmation for taking the item at position out of the group; positive calls
        // moveItemFromGroup.
        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .deviceIcon(item.imageResId)
                .deviceName(item.name)
                .message1(getString(R.string.group_device_notice))
                .message1Alignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .positive(getString(R.string.dialog_positive_label))
                .negative(getString(R.string.dialog_negative_label))
                .create();
        selectedPosition = position;

        dialog.setListener(createRemoveMasterListener(position));
        dialog.show(getChildFragmentManager(), "dialogRemoveMaster");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Replays work deferred while paused: the progress dismissal first, then at most one of
        // the OK dialog, pending group, back press and finish, in that order, since each returns
        // after running.
        if (progressDismissPending && binding != null) {
            binding.contentFrame.setVisibility(View.GONE);
            DialogFragment dialog = findProgressDialog();
            if (dialog == null) {
                return;
            }
            dialog.dismiss();
            progressDismissPending = false;
        }

        if (okDialogPending) {
            showOkDialog();
            okDialogPending = false;
            return;
        }

        if (pendingGroup != null) {
            openDeviceControl(pendingGroup);
            pendingGroup = null;
            return;
        }

        if (backPressPending) {
            getActivity().onBackPressed();
            backPressPending = false;
            return;
        }

        if (finishPending) {
            getActivity().finish();
            finishPending = false;
        }
    }

    @Subscribe
    public void onShowGroupNameDialog(ShowGroupNameDialogEvent event) {
        // Bus entry point for showing the group name dialog.
        showGroupNameDialog();
    }

    public void showOkDialog() {
        // Not cancellable and shown without a tag; onConfirmed ignores the result.
        new OkDialogFragment.Builder(R.string.group_notice_message)
                .setTitle(R.string.group_notice_title)
                .makeNotCancellable()
                .build()
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void showProgress() {
        // Asks whether to create a group; positive leads on to showGroupNameDialog through
        // createGroupInfoListener.
        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .message1(getString(R.string.group_create_confirm_message))
                .positive(getString(R.string.dialog_positive_label))
                .negative(getString(R.string.group_create_negative_label))
                .create();
        dialog.setListener(createGroupInfoListener());
        dialog.show(getChildFragmentManager(), "dialogGroupCreateConfirm");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the UUID under the argument key together with the selected row that onCreateView
        // restores.
        if (deviceId != null) {
            outState.putSerializable("deviceId_uuid", deviceId.getUuid());
        }
        outState.putInt("keyBundlePosition", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    /* PRIVATE */
    private GroupProgressDialogFragment findProgressDialog() {

        // The instanceof check also yields null when no fragment has that tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(GroupProgressDialogFragment.class.getSimpleName());
        if (!(fragment instanceof GroupProgressDialogFragment)) {
            return null;
        }
        return (GroupProgressDialogFragment) fragment;
    }

    private GroupInfoDialog.ActionListener createGroupInfoListener() {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                // Logs the choice, then continues to the name dialog.
                LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.GROUP_CREATION_DIALOG_POSITIVE);
                showGroupNameDialog();
            }

            @Override
            public void onNegativeClick() {
                LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.GROUP_CREATION_DIALOG_NEGATIVE);
            }
        };
    }

    private GroupInfoDialog.ActionListener createRemoveMasterListener(final int position) {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                if (presenter != null) {
                    // Uses the row captured when the listener was created, which survives
                    // recreation through selectedPosition.
                    presenter.moveItemFromGroup(position);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        };
    }

    private GroupInfoDialog.ActionListener createInOtherGroupListener(final int position) {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                if (presenter != null) {
                    // Moves the row captured at creation into the group being edited.
                    presenter.moveItemToGroup(position);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        };
    }

    private Device findDevice(DeviceId id) {
        // Null before services are bound, so showGroupNameDialog and showGroup must cope with a
        // missing device.
        if (foundationService == null) {
            return null;
        }
        return foundationService.getFoundation().getDeviceRegistry().getDevice(id);
    }

    private String buildTitle(MrGroup group) {

        String separator = " | ";
        // The count adds one for the master to the slaves; with groupName "Living" and two
        // slaveIds, 3 is formatted and the title becomes "Living | " followed by that text.
        String numOfDevice = String.format(SongPal.getContext().getString(R.string.group_device_count_format), group.slaveIds.size() + 1);
        return group.groupName + separator + numOfDevice;
    }
}
