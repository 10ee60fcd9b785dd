/*
 * Shows the screen where nearby speakers are detected and picked for a broadcast group around one
 * device, whose UUID travels in the fragment arguments. A presenter built in onViewCreated drives
 * this view through the contract callbacks, reaching it through setPresenter. It shows and hides a
 * progress dialog while detecting, pushes device lists into the recycler adapter, enables the
 * confirm button and raises the no-device, other-group and limit dialogs. Checkbox taps in the
 * adapter go back to the presenter, which decides whether each check or uncheck is allowed. The
 * foundation service arrives later through an event-bus callback and is needed for help links, the
 * no-device dialog and logging. Confirming hands the presenter's detected players to a creation
 * fragment that replaces this one.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.BleGroupUtil;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter.DeviceItem;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Bus registration and presenter creation follow the view's creation and are undone in
 * onDestroyView, while presenter start and background follow onResume and onPause. Presenter
 * callbacks can therefore arrive with no binding or while not resumed, which is why most view
 * methods check binding or isResumed first.
 */
public class BtBcDetectionFragment extends Fragment implements BtBcDetectionContract.View, KeyConsumer, LoggableScreen, ErrorWithLinkDialogFragment.Listener {
    private static final String TAG = "BtBcDetectionFragment";
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private GroupingLayoutBinding binding;
    @Nullable
    private SelectSpeakerAdapter adapter;
    @Nullable
    private BtBcDetectionContract.Presenter presenter;
    @Nullable
    private ProgressDialog detectingDialog;
    @Nullable
    private BtBcGroupLog groupLog;
    @Nullable
    private FoundationService foundationService;

    /**
     * Positive-button listener that leaves the screen through the activity's back handling;
     * restoreErrorDialogListeners attaches a new one to error dialogs still held by the child
     * fragment manager when the view is rebuilt.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createErrorClickListener () {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onButtonClick(final DialogInterface dialog,
                                      final int whichButton,
                                      final int msgResId) {
                final Activity activity  = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        };
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs on the main thread through onDeviceItemChecked; isSelectable alone picks which adapter
     * list receives the item.
     */
    private void updateItemSelection(@NonNull DeviceItem receivedDeviceItem) {
        if (receivedDeviceItem.isSelectable()) {
            adapter.addGroupedDevice(receivedDeviceItem);
        } else {
            adapter.addFreeDevice(receivedDeviceItem);
        }
    }

    /**
     * Reached from the adapter's help link; the mode argument is not used. Nothing happens until
     * the service is bound and the arguments and activity exist, and the hosting activity must be
     * a ScreenActivity for the final cast.
     */
    private void launchConcierge(SelectSpeakerAdapter.Mode mode) {
        if (foundationService == null ||
                foundationService.getFoundation() == null ||
                getArguments() == null || getActivity() == null) {
            return;
        }

        // The instanceof test also rejects a missing key, which is the case when newInstance got a
        // null device id.
        Object deviceUuid = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceUuid instanceof UUID)) {
            return;
        }
        final DeviceId deviceId = DeviceId.of((UUID) deviceUuid);

        // Device names come from the foundation's registry and the session id from the logger, so
        // the launched task receives both alongside the direct-type context.
        Set<String> deviceNames = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
        ConciergeContextData contextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());
        contextData.setDirectType(ConciergeContextData.DirectType.WPC_COMPATIBLE_DEV_GUIDE);
        ConciergeRequestHelper requestHelper = new ConciergeRequestHelper(foundationService,
                deviceId,
                ConciergeRequestHelper.RequestType.DIRECT_ID);
        new LaunchConciergeTask(requestHelper, deviceNames, contextData,
                (ScreenActivity) getActivity()).start();
    }

    /**
     * Replaces the contents of both adapter lists at once; called on the main thread from
     * updateSpeakerList.
     */
    private void updateSpeakerLists(List<DeviceItem> groupedDevices, List<DeviceItem> freeDevices) {
        adapter.setGroupedDevices(groupedDevices);
        adapter.setFreeDevices(freeDevices);
    }

    /**
     * With a null deviceId no UUID is stored, so onViewCreated builds no presenter and the
     * UUID-dependent actions return early. The wait flag is passed on unchanged to the creation
     * fragment when the user confirms.
     */
    public static BtBcDetectionFragment newInstance(@Nullable DeviceId deviceId, boolean isWaitingConnectBack) {
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("deviceId_uuid", deviceId.getUuid());
        }
        args.putBoolean("waitConnectBackWhenCreated", isWaitingConnectBack);
        BtBcDetectionFragment fragment = new BtBcDetectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks two tags and attaches a listener to at most one dialog; if both exist, only the
     * loading-failed one gets it.
     */
    private void restoreErrorDialogListeners() {
        FragmentManager fm = getChildFragmentManager();

        ErrorDialogFragment dialog = (ErrorDialogFragment) fm.findFragmentByTag("dialog_cap_loading_failed");
        ErrorDialogFragment noDevice = (ErrorDialogFragment) fm.findFragmentByTag("dialog_no_devices");

        if (dialog != null) {
            SpLog.debug(TAG, "restore Failed dialog listener");
            dialog.getBuilder().setPositiveListener(createErrorClickListener());
        }
        else if (noDevice != null) {
            SpLog.debug(TAG, "restore No Device dialog listener");
            noDevice.getBuilder().setPositiveListener(createErrorClickListener());
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BTBC_GROUP_ADD_DEVICE_DETECTION;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // Runs once after the first layout pass and then removes itself. The toolbar bitmap is
        // applied only on phones or in landscape, the same condition onDestroyView uses to reset
        // the toolbar colour.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Utils.setToolbarBackgroundBitmap(activity);
                            }
                        }

                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Registering as a key consumer lets consumeKey cancel the presenter's task on back
        // presses; onDestroyView removes it again.
        if (getActivity() instanceof KeyProvider) {
            final KeyProvider keyProvider = (KeyProvider) getActivity();
            keyProvider.addKeyConsumer(this);
        }

        // init recycler view
        adapter = new SelectSpeakerAdapter(getActivity(), new SelectSpeakerAdapter.ItemCheckedChangeListener() {
            @Override
            public boolean canCheck(@NonNull DeviceItem receivedDeviceItem, int listPosition) {
                if(presenter == null) {
                    return false;
                }
                return presenter.setPlayerSelected(receivedDeviceItem.getDeviceId(), false, true);
            }

            @Override
            public boolean canUncheck(@NonNull DeviceItem receivedDeviceItem, int listPosition) {
                if(presenter == null) {
                    return false;
                }
                return presenter.setPlayerSelected(receivedDeviceItem.getDeviceId(), true, true);
            }
        }, SelectSpeakerAdapter.Mode.BT_BC_GROUP_CREATE);
        adapter.setHelpLinkClickListener(this::launchConcierge);
        binding.groupList.setAdapter(adapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // init button
        binding.buttons.confirmButton.getRoot().setEnabled(false);
        binding.buttons.confirmButton.getRoot().setText(getText(R.string.L1));

        // Runs on every view creation so dialogs that survived a rebuild get a working positive
        // button again.
        restoreErrorDialogListeners();

        // change title
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.O2);
        }

        binding.buttons.confirmButton.getRoot().setOnClickListener(this::onNextButtonClicked);
        binding.buttons.backButton.getRoot().setOnClickListener(this::onBackButtonClicked);

        return view;
    }

    /**
     * Presenter resources are released only when the fragment itself is destroyed; view teardown
     * is done separately in onDestroyView.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.clear();
        }

        super.onDestroy();
    }

    /**
     * Cancelling the no-device dialog leaves the screen as it is.
     */
    @Override
    public void onCancelledByUser() {

    }

    // BtBcDetectionContract.View implementations.
    @Override
    public void setConfirmEnabled(boolean enable) {
        if (binding != null) {
            binding.buttons.confirmButton.getRoot().setEnabled(enable);
        }
    }

    /**
     * Leaves the screen only while resumed, so a confirmation arriving in the background is
     * dropped.
     */
    @Override
    public void onConfirmed() {
        if (!isResumed() || getActivity() == null) {
            return;
        }
        getActivity().onBackPressed();
    }

    @Override
    public void updateDeviceHeader(@DrawableRes int id, String deviceName) {
        SpLog.debug(TAG, "updateDeviceHeader: " + deviceName);
        // The header update is skipped when there is no view, for example after onDestroyView.
        if (binding == null) {
            return;
        }
        binding.icon.setImageResource(id);
        binding.emptyText.setText(deviceName);
    }

    /**
     * Returns early if a dialog is already showing, so repeated calls never stack dialogs.
     */
    @Override
    public void showDetectingDialog() {
        SpLog.debug(TAG, "showDetectingDialog");
        if (detectingDialog != null && detectingDialog.isShowing()) {
            return;
        }

        detectingDialog = new ProgressDialog(getContext());
        detectingDialog.show();
        // Touches outside do not dismiss it, but a back press cancels it and the cancel listener
        // below leaves the screen.
        detectingDialog.setCanceledOnTouchOutside(false);

        final Window window = detectingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        detectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // The layout is set after show(), because showing builds the progress dialog's own layout,
        // which would replace a view set earlier.
        detectingDialog.setContentView(R.layout.x1);
    }

    /**
     * Does nothing when no dialog is current, so onDestroyView can always call it.
     */
    @Override
    public void hideDetectingDialog() {
        SpLog.debug(TAG, "hideDetectingDialog");
        if (detectingDialog == null) {
            return;
        }
        detectingDialog.dismiss();
        detectingDialog = null;
    }

    /**
     * Shown only while resumed and with a device UUID. The version falls back to an empty string
     * when the service or model is missing, and the tag lookup keeps it to a single instance.
     */
    @Override
    public void showNoDevicesFoundDialog() {
        SpLog.debug(TAG, "showNoDevicesFoundDialog");
        if (!isResumed()|| getArguments() == null) {
            return;
        }
        Object deviceUuid = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceUuid instanceof UUID)) {
            return;
        }
        DeviceId deviceId = DeviceId.of((UUID)deviceUuid);

        String deviceVersion = "";
        if (foundationService != null) {
            DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
            if (deviceModel != null) {
                deviceVersion = deviceModel.getDeviceVersion();
            }
        }

        if (getChildFragmentManager().findFragmentByTag(ErrorWithLinkDialogFragment.class.getName()) == null) {
            ErrorWithLinkDialogFragment dialog = ErrorWithLinkDialogFragment.newInstance(
                    ConciergeContextData.ErrorType.NO_BT_SPEAKER_WPC, deviceVersion, this);
            dialog.setDeviceId(deviceId);
            dialog.show(getChildFragmentManager(), ErrorWithLinkDialogFragment.class.getName());
        }
    }

    /**
     * Looks up the dialog by the same class-name tag used when showing it, and does nothing if
     * none is attached.
     */
    @Override
    public void hideNoDevicesFoundDialog() {
        SpLog.debug(TAG, "hideNoDevicesFoundDialog");
        ErrorWithLinkDialogFragment dialog =
                (ErrorWithLinkDialogFragment)getChildFragmentManager().findFragmentByTag(ErrorWithLinkDialogFragment.class.getName());
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Needs the fragment resumed, the device already listed in the adapter and a bound service,
     * because the group label is built from the service. The label fills both placeholders of the
     * message.
     */
    @Override
    public void showInOtherGroupConfirmationDialog(DeviceId deviceId) {
        SpLog.debug(TAG, "showInOtherGroupConfirmationDialog");
        if (!isResumed()) {
            return;
        }
        SelectSpeakerAdapter.DeviceItem item = adapter.findDeviceItem(deviceId);
        if (item == null) {
            return;
        }
        if (foundationService == null) {
            return;
        }

        final String groupName = BleGroupUtil.buildGroupLabel(foundationService, deviceId);

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .deviceIcon(item.getImageResId())
                .deviceName(item.getName())
                .message1(getString(R.string.Z6, groupName, groupName))
                .message1Alignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .positive(getString(R.string.N1))
                .negative(getString(R.string.z1))
                .create();
        // On confirm, the item is looked up again and marked checked before the presenter is told,
        // with the second argument true and the third false, unlike the adapter's checks, which
        // pass true as the third. Declining changes nothing.
        dialog.setListener(new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                SelectSpeakerAdapter.DeviceItem freeItem = adapter.findDeviceItem(item.getDeviceId());
                if(freeItem!=null) {
                    freeItem.markChecked();
                }
                adapter.getFreeDevices();

                if (presenter != null) {
                    presenter.setPlayerSelected(item.getDeviceId(), true, false);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
        ft.addToBackStack("dialog_group_confirm");
        dialog.show(ft, "dialog_group_confirm");
    }

    /**
     * Informational only: its button has no action, so closing the dialog leaves the selection
     * untouched.
     */
    @Override
    public void showMaxDeviceReachedDialog() {
        SpLog.debug(TAG, "showMaxDeviceReachedDialog");

        if (!isResumed()) {
            return;
        }
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final ErrorDialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.b8))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int button, int msgResId) {

                    }
                })
                .build();
        ft.addToBackStack("dialog_max_devices");
        dialog.show(ft, "dialog_max_devices");
    }

    /**
     * The service is stored before any other check, so help links and the no-device dialog work
     * even when the device or its model is missing.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        foundationService = event.getFoundationService();
        if (foundationService == null || getArguments() == null) {
            return;
        }

        Object deviceUuid = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceUuid instanceof UUID)) {
            return;
        }
        final DeviceId deviceId = DeviceId.of((UUID)deviceUuid);

        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.warn(TAG, "BtBc Edit Group Detection deviceModel is null");
            return;
        }

        // Logging is set up only for devices whose BLE capability exists and reports broadcast
        // support.
        if (deviceModel.getDevice().getCapability().getBleCapability() != null &&
                deviceModel.getDevice().getCapability().getBleCapability().getBroadcastCapable()) {
            groupLog = new BtBcGroupLog(deviceModel.getDevice());
            groupLog.onEnteredScreen(this);
        }
    }

    /**
     * Items the adapter already contains are ignored; only new ones are posted to the main thread
     * for insertion.
     */
    @Override
    public void onDeviceItemChecked(DeviceItem receivedDeviceItem) {
        final DeviceItem item = receivedDeviceItem;
        if (adapter == null || adapter.findDeviceItem(receivedDeviceItem.getDeviceId()) != null) {
            return;
        }

        postToMainThread(() -> updateItemSelection(item));
    }

    /**
     * Splits the presenter's list by isSelectable into two new lists on the calling thread, then
     * posts the adapter update to the main thread.
     */
    @Override
    public void updateSpeakerList(List<DeviceItem> deviceItems) {
        if (adapter == null) {
            return;
        }
        List<DeviceItem> freeDevices = new ArrayList<>();
        List<DeviceItem> groupedDevices = new ArrayList<>();

        for (DeviceItem device : deviceItems) {
            if (device.isSelectable()) {
                freeDevices.add(device);
            } else {
                groupedDevices.add(device);
            }
        }

        postToMainThread(() -> updateSpeakerLists(freeDevices, groupedDevices));
    }

    /**
     * The presenter moves to the background before the fragment itself pauses.
     */
    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onBackground();
        }
        super.onPause();
    }

    /**
     * presenter.start runs on every resume, including returning from the creation fragment on the
     * back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter == null) {
            return;
        }

        presenter.start();
    }

    /**
     * Copies the detected players out of the presenter, clears its list, and opens the creation
     * fragment in place of this one. It is added to the back stack so the back key returns to this
     * detection screen.
     */
    public void onNextButtonClicked(View v) {

        if (getArguments() == null) {
            return;
        }
        Object deviceUuid = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceUuid instanceof UUID)) {
            return;
        }
        final DeviceId deviceId = DeviceId.of((UUID)deviceUuid);

        ArrayList<BleDetectedPlayerData> players =
                new ArrayList<>();
        if (presenter != null) {
            players.addAll(presenter.getDetectedPlayers());
            presenter.clearDetectedList();
        }

        boolean isWaitingConnectBack = getArguments().getBoolean("waitConnectBackWhenCreated");
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D
        );
        BtBcCreationFragment fragment = BtBcCreationFragment.newInstance(
                deviceId, players, isWaitingConnectBack);
        ft.replace(R.id.Q2, fragment, BtBcCreationFragment.class.getName());
        ft.addToBackStack(BtBcCreationFragment.class.getName());
        ft.commit();
    }

    public void onBackButtonClicked(View v) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The bus is registered before the argument checks, so the service event still arrives for a
     * fragment without a device. The presenter is not kept here; this fragment gets its reference
     * only through setPresenter.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getBus().register(this);

        if (getArguments() == null) {
            return;
        }
        Object deviceUuid = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceUuid instanceof UUID)) {
            return;
        }
        final DeviceId deviceId = DeviceId.of((UUID)deviceUuid);

        // The saved state passed in is what onSaveInstanceState copied from the presenter.
        new BtBcDetectionPresenter(this, deviceId, savedInstanceState);
    }

    /**
     * Cancels the presenter's running task and returns false in every case.
     */
    @Override
    public boolean consumeKey() {
        SpLog.debug(TAG, "onBackPressed");
        if (presenter != null) {
            presenter.cancelTask();
        }
        return false;
    }

    /**
     * A new main-looper Handler is made per call; the runnable always runs later, even when posted
     * from the main thread.
     */
    protected void postToMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void setPresenter(BtBcDetectionContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        this.presenter = presenter;
    }

    /**
     * Undoes onCreateView and onViewCreated: hides the dialog, resets the toolbar under the same
     * phone-or-landscape condition, and drops the key consumer and the bus registration. It also
     * reports leaving the screen to the log and clears the binding before the superclass runs.
     */
    @Override
    public void onDestroyView() {
        hideDetectingDialog();

        final SongPal songPal = (SongPal)SongPal.getContext();
        final FragmentActivity activity = getActivity();
        if ((!songPal.isTablet() || isLandscape()) && activity != null) {
            Utils.resetToolbarColor(activity);
        }

        if (activity instanceof KeyProvider) {
            final KeyProvider keyProvider = (KeyProvider)activity;
            keyProvider.removeKeyConsumer(this);
        }

        if (groupLog != null) {
            groupLog.onLeftScreen(this);
        }

        BusProvider.getBus().unregister(this);
        binding = null;

        super.onDestroyView();
    }

    /**
     * The presenter's state bundle is merged into the saved state and comes back to a new
     * presenter through onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            outState.putAll(presenter.getState());
        }

        super.onSaveInstanceState(outState);
    }
}
