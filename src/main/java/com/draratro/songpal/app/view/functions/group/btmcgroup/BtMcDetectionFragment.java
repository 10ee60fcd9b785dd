/*
 * Runs the screen where the user picks Bluetooth speakers to group with one target device, acting
 * as the view side of BtMcDetectionContract. onViewCreated builds a BtMcDetectionPresenter from
 * this view, the target device id read from the arguments, and the saved state; mPresenter itself
 * is assigned only in setPresenter. The presenter then drives the screen through updateDeviceList,
 * setDetectButtonEnabled, updateDeviceHeader and the show/hide dialog methods, while lifecycle
 * hooks forward start, onBackground, getState and clear to it. The foundation service arrives by
 * an event bus subscription that is open between onCreateView and onDestroyView. The next button
 * either asks for confirmation, whose OK calls createGroup, or pushes BtMcCreationFragment with
 * the presenter's player list.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.GroupProgressDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupingProgressScreen;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BtMcDetectionFragment extends Fragment implements BtMcDetectionContract.View, GroupingProgressScreen, KeyConsumer, ErrorWithLinkDialogFragment.Listener, LoggableScreen {
    private static final String TAG = "BtMcDetectionFragment";

    /**
     * Created in onCreateView and set to null in onDestroyView, so each presenter callback that
     * touches views checks it first and does nothing while no view exists.
     */
    private GroupingLayoutBinding mGroupingBinding;

    /**
     * Created in onCreateView and not cleared in onDestroyView; updateDeviceList and
     * onDeviceItemSelected use its null state to drop calls that arrive before the first view
     * exists.
     */
    private SelectSpeakerAdapter mSelectSpeakerAdapter;
    /**
     * Assigned only in setPresenter and never reset, so after onDestroy it still refers to the
     * cleared presenter.
     */
    private BtMcDetectionContract.Presenter mPresenter;
    /**
     * Filled by onSongPalServicesBound; until then showNoDevicesFoundDialog uses an empty device
     * name and launchConciergeDirect returns without launching.
     */
    private FoundationService mService;

    // Flag to indicate if this fragment is for Bluetooth Speaker Group (bt_sp_group)
    private boolean mIsBtSpGroup = false;

    // Tracks whether hideGroupingDialog was called while paused and needs to run in onResume
    private boolean mPendingHideGrouping = false;

    @Override
    public void updateDeviceList(@NonNull List<SelectSpeakerAdapter.DeviceItem> items) {
        // Updates that arrive before onCreateView has built the adapter are dropped.
        if (mSelectSpeakerAdapter == null) {
            return;
        }

        // Split items into grouped and free lists
        List<SelectSpeakerAdapter.DeviceItem> groups = new ArrayList<>();
        List<SelectSpeakerAdapter.DeviceItem> frees = new ArrayList<>();

        for (SelectSpeakerAdapter.DeviceItem item : items) {
            // Selectable items fill the grouped section and all others the free section; for
            // example, three items of which two are selectable give groups of size two and frees
            // of size one.
            if (item.isSelectable()) {
                groups.add(item);
            } else {
                frees.add(item);
            }
        }

        // Both lists are fresh copies built on the calling thread, and only the adapter setters
        // run inside the posted runnable, so the adapter is changed on the main thread whatever
        // thread calls this.
        runOnMainThread(() -> updateSpeakerLists(groups, frees));
    }

    /**
     * A new main-looper Handler is made per call and the runnable is always posted, never run
     * inline, even on the main thread, so updates run later in the order they were posted.
     */
    protected void runOnMainThread(@NonNull Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void onDeviceItemSelected(SelectSpeakerAdapter.DeviceItem item) {
        // Ignore items that are already listed
        if (mSelectSpeakerAdapter == null || mSelectSpeakerAdapter.findDeviceItem(item.getDeviceId()) != null) {
            return;
        }
        // Only ids not yet in the adapter reach here, and the add is queued on the main thread the
        // same way updateSpeakerLists is.
        runOnMainThread(() -> toggleDeviceSelection(item));
    }

    /**
     * Only adds, never removes; the section is chosen by isSelectable, the same split
     * updateDeviceList uses.
     */
    private void toggleDeviceSelection(@NonNull SelectSpeakerAdapter.DeviceItem item) {
        // Add the item to the grouped or the free list
        if (item.isSelectable()) {
            mSelectSpeakerAdapter.addGroupedDevice(item);
        } else {
            mSelectSpeakerAdapter.addFreeDevice(item);
        }
    }

    /**
     * Replaces both sections, grouped first and then free, so the adapter reflects exactly the
     * last list the presenter sent.
     */
    private void updateSpeakerLists(@NonNull List<SelectSpeakerAdapter.DeviceItem> groups, @NonNull List<SelectSpeakerAdapter.DeviceItem> frees) {
        mSelectSpeakerAdapter.setGroupedDevices(groups);
        mSelectSpeakerAdapter.setFreeDevices(frees);
    }

    /**
     * targetDeviceId is optional. When it is null the "deviceId_uuid" key is absent, and
     * showCreationFragment, showNoDevicesFoundDialog, onViewCreated and launchConciergeDirect all return
     * early. isBtSpGroup is always stored.
     */
    public static BtMcDetectionFragment newInstance(@Nullable DeviceId targetDeviceId, boolean isBtSpGroup) {
        final Bundle bundle = new Bundle();
        if (targetDeviceId != null) {
            // The UUID is stored rather than the DeviceId; every reader checks instanceof UUID and
            // rebuilds the id with DeviceId.of.
            bundle.putSerializable("deviceId_uuid", targetDeviceId.getUuid());
        }
        bundle.putBoolean("isBtSpGroup", isBtSpGroup);
        final BtMcDetectionFragment fragment = new BtMcDetectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pushes the creation step; it returns silently if the argument is missing, DeviceId.of gives
     * null, no presenter is set, or no fragment manager is attached.
     */
    private void showCreationFragment() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final Serializable bundleSerializable = bundle.getSerializable("deviceId_uuid");
        if (!(bundleSerializable instanceof UUID)) {
            return;
        }

        final DeviceId deviceId = DeviceId.of((UUID) bundleSerializable);
        if (deviceId == null
                || mPresenter == null) {
            return;
        }

        // Uses the manager that holds this fragment, not the child manager, so the creation
        // fragment replaces content in R.id.fragment_container and a back press restores this
        // screen from the named back stack entry.
        FragmentManager oManager = getFragmentManager();
        if (oManager == null) {
            return;
        }

        FragmentTransaction oTransaction = oManager.beginTransaction();
        oTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);

        // The player list is taken from the presenter at the moment of the push, so selections
        // made afterwards on this screen are not carried over.
        final BtMcCreationFragment newFragment = BtMcCreationFragment.newInstance(deviceId,
                mPresenter.getPlayerList(),
                mIsBtSpGroup);

        oTransaction.replace(R.id.fragment_container, newFragment, BtMcCreationFragment.class.getName());

        oTransaction.addToBackStack(BtMcCreationFragment.class.getName());

        oTransaction.commit();
    }

    @Override
    public void onConfirmed() {
        // Back navigation happens only while isResumed() is true.
        if (isResumed()) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
        }
    }

    @Override
    public void onCancelledByUser() {
    }

    @Override
    public void setPresenter(BtMcDetectionContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        mPresenter = presenter;
    }

    @Override
    public void onPause() {
        // The presenter is told it is going to the background before the framework's own pause
        // work runs.
        if (mPresenter != null) {
            mPresenter.onBackground();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start is called on every resume, not only the first, so the presenter must accept
        // repeated start and onBackground pairs.
        if (mPresenter != null) {
            mPresenter.start();
        }

        // A hide requested while paused is replayed here; the flag is cleared after the call, so a
        // request is replayed at most once.
        if (mPendingHideGrouping) {
            hideGroupingDialog();
            mPendingHideGrouping = false;
        }
    }

    /**
     * Save the presenter state.
     *
     * @param outState        Bundle to fill in with state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenter state is merged into outState before super. It comes back as
        // savedInstanceState in onViewCreated when the presenter is rebuilt. Keys already in outState with
        // the same name are overwritten.
        if (mPresenter != null) {
            outState.putAll(mPresenter.getState());
        }
        super.onSaveInstanceState(outState);
    }

    private class GroupConfirmDialogListener implements GroupInfoDialog.ActionListener {
        /**
         * Only the positive button has an effect: it starts group creation in the presenter, if
         * one is set.
         */
        @Override
        public void onNegativeClick() {
        }

        @Override
        public void onPositiveClick() {
            if (mPresenter != null) {
                mPresenter.createGroup();
            }
        }
    }

    /**
     * Built fresh both in showFailedDialog and in restoreDialogListeners, which reattaches it to a
     * failed dialog found by tag after the view is rebuilt.
     */
    private InfoDialogFragment.ButtonClickListener createFailedDialogListener() {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                popBackStackFromListener(BtMcDetectionFragment.this);
            }
        };
    }

    /**
     * The positive button of the prompt dialog finishes the whole activity rather than going back
     * one screen.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createPromptDialogListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, int which, int id) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        };
    }

    /**
     * Reattached only by restoreDialogListeners for a dialog tagged "dialog_no_devices"; its
     * button goes back one screen.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createNoDeviceDialogListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, int which, int id) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        };
    }

    @Override
    public void setDetectButtonEnabled(boolean enable) {
        if (mGroupingBinding != null) {
            mGroupingBinding.buttons.nextButton.getRoot().setEnabled(enable);
        }
    }

    @Override
    public void updateDeviceHeader(@DrawableRes int deviceIconId, @NonNull String deviceName) {
        SpLog.debug(TAG, "updateDeviceHeader: " + deviceName);
        // If binding is not yet set, return
        if (mGroupingBinding == null) {
            return;
        }
        mGroupingBinding.icon.setImageResource(deviceIconId);
        mGroupingBinding.emptyText.setText(deviceName);
    }

    @Override
    public boolean isProgressShowing() {
        if(mPresenter == null) {
            return false;
        }
        return mPresenter.isGrouping();
    }

    @Override
    public void showFailedDialog() {
        SpLog.debug(TAG, "showFailedDialog");
        // Unlike hideGroupingDialog, a request made while not resumed is dropped, not queued.
        if (!isResumed()) {
            return;
        }
        final FragmentManager oManager = getChildFragmentManager();
        final FragmentTransaction oTransaction = oManager.beginTransaction();
        final InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.grouping_failed_message))
                .setPositiveText(getString(R.string.common_ok))
                .setCancelable(false)
                .build();
        com.draratro.songpal.app.view.information.InfoDialogFragment.ButtonClickListener listener = createFailedDialogListener();
        dialog.setButtonClickListener(listener);
        // The "failed_dialog" back stack entry and tag match the lookup in restoreDialogListeners;
        // the dialog cannot be cancelled, so only its OK button closes it.
        oTransaction.addToBackStack("failed_dialog");
        dialog.show(oTransaction, "failed_dialog");
    }

    @Override
    public void hideCreateGroupConfirmDialog() {
        SpLog.debug(TAG, "hideCreateGroupConfirmDialog");
        // Looks up the tag that showCreateGroupConfirmPopup uses for the confirmation dialog.
        GroupInfoDialog dialog = (GroupInfoDialog) getChildFragmentManager().findFragmentByTag("create_group_confirm");
        // If dialog is already hidden, return
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void showGroupingDialog() {
        // If not in foreground, ignore
        SpLog.debug(TAG, "showGroupingDialog");
        if (!isResumed()) {
            return;
        }

        // The tag lookup keeps a second progress dialog from being stacked when the presenter asks
        // again.
        GroupProgressDialogFragment dialog = (GroupProgressDialogFragment)
                getChildFragmentManager().findFragmentByTag("bt_group_progress");

        if (dialog != null) {
            return;
        }

        // Shown without a back stack entry, unlike the other dialogs here, so hideGroupingDialog's
        // dismiss alone removes it.
        new GroupProgressDialogFragment.Builder().value(20).create()
                .show(getChildFragmentManager(), "bt_group_progress");
    }

    @Override
    public void hideGroupingDialog() {
        SpLog.debug(TAG, "hideGroupingDialog");
        // If not in foreground, hide it once resumed
        if (!isResumed()) {
            // The hide is not dropped while isResumed() is false; onResume replays it.
            mPendingHideGrouping = true;
            return;
        }

        GroupProgressDialogFragment dialog = (GroupProgressDialogFragment)
                getChildFragmentManager().findFragmentByTag("bt_group_progress");

        // If group dialog is already hidden, return
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void onProgressDismissed() {
        //Do nothing
    }

    /**
     * A plain framework dialog, not a fragment, so it is not rebuilt with the view; onDestroyView
     * dismisses it through hideDetectingDialog.
     */
    private ProgressDialog detectingDialog;

    @Override
    public void showDetectingDialog() {
        SpLog.debug(TAG, "showDetectingDialog");

        // Reuses the dialog already on screen instead of stacking a second one.
        if (detectingDialog != null && detectingDialog.isShowing()) {
            return;
        }

        detectingDialog = new ProgressDialog(getContext());
        detectingDialog.show();

        // Outside touches do not cancel it, but any other cancel runs the listener below, which
        // sends a back press and so leaves this screen.
        detectingDialog.setCanceledOnTouchOutside(false);

        Window window = detectingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        detectingDialog.setOnCancelListener(dialog -> {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        // The layout is set after show() has been called on the dialog.
        detectingDialog.setContentView(R.layout.detecting_progress);
    }

    @Override
    public void hideDetectingDialog() {
        SpLog.debug(TAG, "hideDetectingDialog");
        if (detectingDialog == null) {
            return;
        }
        detectingDialog.dismiss();
        // Cleared after dismissing so the next showDetectingDialog builds a new dialog.
        detectingDialog = null;
    }

    /**
     * Show dialog to notify "No Bluetooth speaker found"
     */
    @Override
    public void showNoDevicesFoundDialog() {
        SpLog.debug(TAG, "showNoDevicesFoundDialog");
        if (!isResumed()) {
            return;
        }

        // Return if argument is not specified
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        final Serializable devIdArg = args.getSerializable("deviceId_uuid");
        if (!(devIdArg instanceof UUID)) {
            return;
        }

        final DeviceId deviceId = DeviceId.of((UUID) devIdArg);
        final String devName;
        // The name stays empty when the service is not bound yet or has no model for this id; the
        // dialog is still shown.
        if (mService != null && deviceId != null) {
            DeviceModel deviceModel = mService.getDeviceModel(deviceId);
            devName = deviceModel != null ? DeviceUtil.getModelName(deviceModel) : "";
        } else {
            devName = "";
        }

        // Dialog is already showing, return
        if (getChildFragmentManager().findFragmentByTag(ErrorWithLinkDialogFragment.class.getName()) != null) {
            return;
        }

        // The error type follows mIsBtSpGroup, and this fragment is passed as the listener, so the
        // result comes back through onConfirmed or onCancelledByUser.
        ErrorWithLinkDialogFragment dialog = ErrorWithLinkDialogFragment.newInstance(
                mIsBtSpGroup ? ConciergeContextData.ErrorType.NO_BT_SPEAKER_STEREO_PAIR : ConciergeContextData.ErrorType.NO_BT_SPEAKER_BT_ADD,
                devName,
                this);
        if (deviceId != null) {
            dialog.setDeviceId(deviceId);
        }
        // The class name is the tag that the duplicate check above and hideNoDevicesFoundDialog
        // look up; no back stack entry is added.
        dialog.show(getChildFragmentManager(), ErrorWithLinkDialogFragment.class.getName());
    }

    /**
     * Hide dialog to notify "No Bluetooth speaker found"
     */
    @Override
    public void hideNoDevicesFoundDialog() {
        SpLog.debug(TAG, "hideNoDevicesFoundDialog");
        // Unlike the show method there is no isResumed check, so the dismiss is attempted in any
        // state.
        final FragmentManager oManager = getChildFragmentManager();
        ErrorWithLinkDialogFragment dialog = (ErrorWithLinkDialogFragment) oManager.findFragmentByTag(ErrorWithLinkDialogFragment.class.getName());
        // If dialog is already hidden, return
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Show dialog to notify "Max speakers reached"
     */
    @Override
    public void showMaxDeviceReachedDialog() {
        SpLog.debug(TAG, "showMaxDeviceReachedDialog");
        if (!isResumed()) {
            return;
        }
        final FragmentManager oManager = getChildFragmentManager();
        final FragmentTransaction oTransaction = oManager.beginTransaction();
        // The message follows mIsBtSpGroup; the positive listener does nothing, so this dialog
        // only informs.
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(mIsBtSpGroup ? R.string.max_stereo_pair_devices_message : R.string.max_bt_mc_devices_message))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, int id) {

                    }
                }).build();
        oTransaction.addToBackStack("dialog_max_devices");
        dialog.show(oTransaction, "dialog_max_devices");
    }

    @Override
    public void showInOtherGroupConfirmationDialog(DeviceId deviceId) {
        SpLog.debug(TAG, "showInOtherGroupConfirmationDialog");
        if (!isResumed()) {
            return;
        }
        // The dialog takes the device's icon and name from the adapter entry, so an id missing
        // from the adapter shows nothing.
        SelectSpeakerAdapter.DeviceItem item = mSelectSpeakerAdapter.findDeviceItem(deviceId);
        // item should be nonnull
        if (item == null) {
            return;
        }
        final FragmentManager oManager = getChildFragmentManager();
        final FragmentTransaction oTransaction = oManager.beginTransaction();
        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .deviceIcon(item.getImageResId())
                .deviceName(item.getName())
                .message1(getString(R.string.in_other_group_message))
                .message1Alignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .positive(getString(R.string.common_ok))
                .negative(getString(R.string.other_group_cancel))
                .create();

        dialog.setListener(new GroupInfoDialog.ActionListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                // The item is looked up again at click time because updateDeviceList may have
                // replaced the adapter's entries since the dialog opened; if it is gone, nothing
                // is marked but the presenter is still told.
                SelectSpeakerAdapter.DeviceItem checkedItem = mSelectSpeakerAdapter.findDeviceItem(item.getDeviceId());

                if (checkedItem != null) {
                    checkedItem.markChecked();
                }

                // markChecked changes the item only, so the whole list is refreshed to redraw it.
                mSelectSpeakerAdapter.notifyDataSetChanged();

                if (mPresenter != null) {
                    mPresenter.selectPlayer(item.getDeviceId(), true, false);
                }
            }
        });

        oTransaction.addToBackStack("dialog_group_confirm");
        dialog.show(oTransaction, "dialog_group_confirm");
    }

    @Override
    public boolean consumeKey() {
        // Fragment does not handle any key press
        return false;
    }

    @Override
    public AlScreen getScreen() {
        return mIsBtSpGroup ? AlScreen.STEREO_PAIR_GROUP_ADD_DEVICE_DETECTION
                : AlScreen.BTMC_GROUP_ADD_DEVICE_DETECTION;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final Serializable bundleSerializable = bundle.getSerializable("deviceId_uuid");
        if (!(bundleSerializable instanceof UUID)) {
            return;
        }

        final DeviceId deviceId = DeviceId.of((UUID) bundleSerializable);
        new BtMcDetectionPresenter(this, deviceId, savedInstanceState);
    }

    /**
     * Opens the help guide for the help link; the mode picks the guide, with BT_MC_GROUP_CREATE
     * giving the speaker add guide and any other mode the stereo pair guide.
     */
    private void launchConciergeDirect(SelectSpeakerAdapter.Mode mode) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final Serializable bundleSerializable = bundle.getSerializable("deviceId_uuid");
        if (!(bundleSerializable instanceof UUID)) {
            return;
        }
        final DeviceId deviceId = DeviceId.of((UUID) bundleSerializable);

        if (mService == null || mService.getFoundation() == null) {
            return;
        }

        // The names of devices already in the registry are sent along with the request.
        Set<String> existingDevices = ConciergeController.collectDeviceNames(mService.getFoundation().getDeviceRegistry());
        ConciergeContextData contextData = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
        contextData.setDirectType(mode == SelectSpeakerAdapter.Mode.BT_MC_GROUP_CREATE ? ConciergeContextData.DirectType.SPEAKER_ADD_COMPATIBLE_DEV_GUIDE : ConciergeContextData.DirectType.STEREO_PAIR_COMPATIBLE_DEV_GUIDE);
        ConciergeRequestHelper requestHelper = new ConciergeRequestHelper(mService, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
        // The activity is cast to ScreenActivity, so the host activity must be one.
        new LaunchConciergeTask(requestHelper, existingDevices, contextData, (ScreenActivity) activity).start();
    }

    private static void popBackStackFromListener(@NonNull BtMcDetectionFragment fragment) {
        fragment.popBackStack();
    }

    /**
     * Acts on the activity's manager, not the child manager, so it pops activity-level entries
     * rather than the failed dialog's own child entry.
     */
    private void popBackStack(){
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE.
        activity.getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned root itself.
        mGroupingBinding = GroupingLayoutBinding.inflate(inflater, container, false);
        View view = mGroupingBinding.getRoot();

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The toolbar bitmap is set on phones and on tablets in landscape. onDestroyView resets the
                // colour under the same condition, so the two checks must match.
                if (!((SongPal) SongPal.getInstance()).isTablet() || isLandscape()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Utils.setToolbarBackgroundBitmap(activity);
                    }
                }
                // Removing the listener inside its own callback means the toolbar bitmap is set
                // once per view, after the first layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This fragment is added as a key consumer while its view exists and removed in onDestroyView,
        // so these two calls must stay paired.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // Read here, before the adapter mode, toolbar title and later getScreen use it; until this
        // runs the flag stays false.
        if (getArguments() != null) {
            mIsBtSpGroup = getArguments().getBoolean("isBtSpGroup", false);
        }

        // Checking and unchecking are allowed only when selectPlayer returns true, so the
        // presenter can refuse a toggle; with no presenter no toggle happens.
        mSelectSpeakerAdapter = new SelectSpeakerAdapter(getActivity(), new SelectSpeakerAdapter.ItemCheckedChangeListener() {
            @Override
            public boolean canUncheck(SelectSpeakerAdapter.DeviceItem item, int position) {
                if (mPresenter == null) {
                    return false;
                }
                return mPresenter.selectPlayer(item.getDeviceId(), true, true);
            }

            @Override
            public boolean canCheck(SelectSpeakerAdapter.DeviceItem item, int position) {
                if (mPresenter == null) {
                    return false;
                }
                return mPresenter.selectPlayer(item.getDeviceId(), false, true);
            }
        }, mIsBtSpGroup ? SelectSpeakerAdapter.Mode.BT_SP_GROUP_CREATE : SelectSpeakerAdapter.Mode.BT_MC_GROUP_CREATE);
        // The adapter passes its mode to launchConciergeDirect, which picks the guide from it.
        mSelectSpeakerAdapter.setHelpLinkClickListener(this::launchConciergeDirect);

        mGroupingBinding.groupList.setAdapter(mSelectSpeakerAdapter);
        mGroupingBinding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This registration is paired with the unregister in onDestroyView, and it is what delivers mService.
        BusProvider.getBus().register(this);

        // Disabled until the presenter enables it through setDetectButtonEnabled.
        mGroupingBinding.buttons.nextButton.getRoot().setEnabled(false);
        mGroupingBinding.buttons.nextButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCreateGroup(BtMcDetectionFragment.this);
            }
        });

        mGroupingBinding.buttons.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        });

        // restore listeners of dialogs that are still shown
        restoreDialogListeners();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, mIsBtSpGroup ? R.string.stereo_pair_title : R.string.bt_mc_group_title);
        }

        return view;
    }

    /**
     * Dialogs shown before the view was rebuilt are found by their tags; the checks run in this
     * order and at most one listener is restored per call, for the first dialog found.
     */
    private void restoreDialogListeners() {
        FragmentManager manager = getChildFragmentManager();
        InfoDialogFragment failedDialog = (InfoDialogFragment) manager.findFragmentByTag("failed_dialog");
        ErrorDialogFragment promptDialog = (ErrorDialogFragment) manager.findFragmentByTag("prompt_dialog");
        ErrorDialogFragment noDeviceDialog = (ErrorDialogFragment) manager.findFragmentByTag("dialog_no_devices");

        if (failedDialog != null) {
            SpLog.debug(TAG, "restore Failed dialog listener");
            failedDialog.setButtonClickListener(createFailedDialogListener());
        } else if (promptDialog != null) {
            SpLog.debug(TAG, "restore Prompt dialog listener");
            promptDialog.getBuilder().setPositiveListener(createPromptDialogListener());
        } else if (noDeviceDialog != null) {
            SpLog.debug(TAG, "restore No Device dialog listener");
            noDeviceDialog.getBuilder().setPositiveListener(createNoDeviceDialogListener());
        }
    }


    protected boolean isLandscape() {
        // Used with the tablet check in onCreateView and onDestroyView to decide whether the
        // toolbar is changed.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Static helper that the next button's click listener calls.
     */
    private static void confirmCreateGroup(BtMcDetectionFragment fragment) {
        fragment.showCreateGroupConfirmPopup();
    }

    private void showCreateGroupConfirmPopup() {
        SpLog.debug(TAG, "showCreateGroupConfirmPopup");
        if (!isResumed()) {
            return;
        }

        // With no presenter, or when the selected player is already grouped, the user must confirm
        // first and OK calls createGroup; otherwise the creation fragment is pushed straight away.
        if (mPresenter == null || mPresenter.isSelectedPlayerGrouped()) {
            FragmentManager oManager = getChildFragmentManager();
            FragmentTransaction oTransaction = oManager.beginTransaction();
            GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                    .message1(getString(R.string.create_group_confirm_message))
                    .positive(getString(R.string.common_ok))
                    .negative(getString(R.string.create_group_cancel))
                    .create();
            dialog.setListener(new GroupConfirmDialogListener());
            // The "create_group_confirm" entry and tag match the lookup in
            // hideCreateGroupConfirmDialog.
            oTransaction.addToBackStack("create_group_confirm");
            dialog.show(oTransaction, "create_group_confirm");
        } else {
            showCreationFragment();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // The presenter is cleared when the fragment itself is destroyed, not when only its
            // view is, so it outlives view rebuilds.
            mPresenter.clear();
        }
        super.onDestroy();
    }

    @Override
    public void showPromptDialog(String deviceName) {
        SpLog.debug(TAG, "showPromptDialog");
        if (!isResumed()) {
            return;
        }
        FragmentManager oManager = getChildFragmentManager();
        FragmentTransaction oTransaction = oManager.beginTransaction();
        // The message is built from the formatted name for the multi-channel status followed by
        // the raw name.
        String formatDeviceName = DeviceUtil.formatNameForStatus(deviceName, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
        String message = getString(R.string.prompt_message, formatDeviceName, deviceName);
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(message)
                .setPositiveListener(createPromptDialogListener())
                .build();
        // The dialog cannot be cancelled, so its positive button, which finishes the activity, is
        // the only way out; the "prompt_dialog" tag matches restoreDialogListeners.
        dialog.setCancelable(false);
        oTransaction.addToBackStack("prompt_dialog");
        dialog.show(oTransaction, "prompt_dialog");
    }

    @Override
    public void onDestroyView() {
        // Dismiss the detecting dialog
        hideDetectingDialog();
        SongPal app = ((SongPal) SongPal.getInstance());
        FragmentActivity activity = getActivity();
        // The same tablet and orientation condition as in onCreateView decides whether the toolbar
        // colour is reset.
        if ((!app.isTablet() || isLandscape()) && activity != null) {
            Utils.resetToolbarColor(activity);
        }
        if (activity instanceof KeyProvider) {
            ((KeyProvider) activity).removeKeyConsumer(this);
        }
        // After this no service events arrive, but mService keeps the last value it was given.
        BusProvider.getBus().unregister(this);
        // Nulling the binding makes later presenter calls to setDetectButtonEnabled and
        // updateDeviceHeader do nothing until a new view is created.
        mGroupingBinding = null;
        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Service events are ignored while isDetached() is true.
        if (isDetached()) {
            return;
        }
        // Each event replaces the stored service, so the latest bound service is used by
        // showNoDevicesFoundDialog and launchConciergeDirect.
        mService = event.getFoundationService();
    }
}
