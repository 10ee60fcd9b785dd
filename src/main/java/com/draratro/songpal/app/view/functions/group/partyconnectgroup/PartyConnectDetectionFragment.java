/*
 * Shows the nearby speakers found for adding to a Party Connect group around one target device,
 * and lets the user pick some and go on to group creation. Arguments from newInstance give the
 * target device and a flag. onCreateView reads them and builds the speaker adapter, and
 * onViewCreated registers on the event bus and builds a presenter. The presenter field is assigned
 * only through setPresenter, so every presenter-dependent path is skipped until that call. The
 * lifecycle methods drive the presenter: start on resume, onBackground on pause, clear on destroy
 * and getState on save. The presenter's device callbacks are applied to the adapter on the main
 * thread, and the create button opens PartyConnectCreationFragment with a snapshot of the detected
 * players.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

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
import com.draratro.songpal.app.view.functions.group.BleGroupUtil;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the View side of the detection contract, as a key consumer for the back key, as a
 * loggable screen and as the listener for the no-devices dialog with a help link.
 */
public class PartyConnectDetectionFragment extends Fragment implements PartyConnectDetectionContract.View, KeyConsumer, LoggableScreen, ErrorWithLinkDialogFragment.Listener {
    private static final String TAG = PartyConnectDetectionFragment.class.getSimpleName();
    /**
     * Used both as the dialog fragment tag and as the child back stack name for the confirmation
     * shown when a speaker already belongs to another group.
     */
    private static final String DIALOG_CONFIRM_GROUPING = "dialog_group_confirm";

    /**
     * Filled only by the bus event in onSongPalServicesBound; until then, methods that need it
     * return early or fall back, as the empty device version does in showNoDevicesFoundDialog.
     */
    @Nullable
    private FoundationService foundationService;
    /**
     * Created only when the target device reports a supported broadcast group; its onEnteredScreen
     * call is paired with onLeftScreen in onDestroyView.
     */
    @Nullable
    private BtBcGroupLog btBcGroupLog;

    /**
     * Set to null in onDestroyView, so view-touching presenter callbacks check it before use.
     */
    private GroupingLayoutBinding binding;

    private SelectSpeakerAdapter proximityAdapter;

    private PartyConnectDetectionContract.Presenter presenter;

    /**
     * Non-null only while the detecting dialog is showing; hideDetectingDialog sets it back to
     * null.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null when the arguments carry no UUID; then no presenter is built, and creation and
     * the help page are blocked.
     */
    private DeviceId targetDeviceId;

    /**
     * Read from the arguments and passed unchanged to the creation fragment.
     */
    private boolean waitConnectBackWhenCreated;

    /**
     * Kept as a field so restoreDialogListeners can attach the same instance to error dialogs that
     * the child fragment manager recreates.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ErrorDialogFragment.ErrorDialogClickListener mDialogClickListener = (DialogInterface dialog, int which, int id) -> PartyConnectDetectionFragment.this.onErrorDialogButton(dialog, which, id);

    /**
     * The device is stored as its UUID under "deviceId_uuid". A null deviceId omits the key, so
     * onCreateView leaves targetDeviceId null.
     */
    public static PartyConnectDetectionFragment newInstance(DeviceId deviceId, boolean waitConnectBackWhenCreated) {
        Bundle b = new Bundle();

        if (deviceId != null) {
            b.putSerializable("deviceId_uuid", deviceId.getUuid());
        }

        b.putBoolean("waitConnectBackWhenCreated", waitConnectBackWhenCreated);

        PartyConnectDetectionFragment fragment = new PartyConnectDetectionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public PartyConnectDetectionFragment() {
        // nop
    }

    private boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PARTY_CONNECT_GROUP_ADD_DEVICE_DETECTION;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Runs once, after the first layout pass, and then removes itself. The toolbar bitmap is
        // set on phones and on tablets in landscape, the same condition onDestroyView uses to
        // reset the toolbar color.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final SongPal app = (SongPal) SongPal.getContext();
                FragmentActivity activity = getActivity();
                if ((!app.isTablet() || isLandscapeOrientation())
                        && activity != null) {
                    Utils.setToolbarBackgroundBitmap(activity);
                }

                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Paired with removeKeyConsumer in onDestroyView: the fragment is on the activity's key
        // consumer list while its view exists and is taken off when the view goes.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // Read here, before onViewCreated, so targetDeviceId is ready when the presenter is built
        // there.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable uuid = arguments.getSerializable("deviceId_uuid");
            if (uuid instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) uuid);
            }
            waitConnectBackWhenCreated = arguments.getBoolean("waitConnectBackWhenCreated");
        }

            // The adapter asks the presenter whether a check or uncheck may happen, and the
            // returned boolean decides. With no presenter, every change is refused.
            proximityAdapter = new SelectSpeakerAdapter(getActivity(), new SelectSpeakerAdapter.ItemCheckedChangeListener() {
                @Override
                public boolean canCheck(SelectSpeakerAdapter.DeviceItem device, int position) {
                    if (presenter == null) {
                        return false;
                    }
                    return presenter.setPlayerSelected(device.getDeviceId(), false, true);
                }

                @Override
                public boolean canUncheck(SelectSpeakerAdapter.DeviceItem device, int position) {
                    if (presenter == null) {
                        return false;
                    }
                    return presenter.setPlayerSelected(device.getDeviceId(), true, true);
                }
            }, SelectSpeakerAdapter.Mode.BT_PC_GROUP_CREATE);
        proximityAdapter.setHelpLinkClickListener(mode -> launchHelpPage(mode));

        binding.groupList.setAdapter(proximityAdapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Disabled at first; only the presenter's setCreateEnabled calls turn it on.
        binding.buttons.createButton.getRoot().setEnabled(false);
        binding.buttons.createButton.getRoot().setText(getText(R.string.L1));
        binding.buttons.createButton.getRoot().setOnClickListener(this::onCreateButtonClicked);
        binding.buttons.backButton.getRoot().setOnClickListener(this::onBackButtonClicked);

        // Dialogs recreated after a configuration change get this fragment's listener attached
        // again.
        restoreDialogListeners();

        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.O2);
        }

        return root;
    }

    private void restoreDialogListeners() {
        FragmentManager fragmentManager = getChildFragmentManager();
        ErrorDialogFragment failedFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag("dialog_cap_loading_failed");
        ErrorDialogFragment noDeviceFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag("dialog_no_devices");
        // When both dialogs are present, only the load-failed one has its listener attached again.
        if (failedFragment != null) {
            SpLog.debug(TAG, "restore Failed dialog listener");
            ErrorDialogFragment.Builder builder = failedFragment.getBuilder();
            builder.setPositiveListener(mDialogClickListener);
        } else if (noDeviceFragment != null) {
            SpLog.debug(TAG, "restore No Device dialog listener");
            ErrorDialogFragment.Builder builder = noDeviceFragment.getBuilder();
            builder.setPositiveListener(mDialogClickListener);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is cleared when the fragment itself is destroyed, not when its view is
        // destroyed.
        if (presenter != null) {
            presenter.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog so it does not outlive the view it was shown over.
        hideDetectingDialog();

        final SongPal app = (SongPal) SongPal.getContext();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if ((!app.isTablet() || isLandscapeOrientation())) {
                Utils.resetToolbarColor(activity);
            }
            if (activity instanceof KeyProvider) {
                ((KeyProvider) activity).removeKeyConsumer(this);
            }
        }

        if (btBcGroupLog != null) {
            btBcGroupLog.onLeftScreen(this);
        }

        // Undoes the bus registration made in onViewCreated, so each view lifetime registers once
        // and unregisters once.
        BusProvider.getBus().unregister(this);
        binding = null;

        super.onDestroyView();
    }

    /**
     * Cancels the presenter's running task and returns false, so the back press still goes on to
     * its normal handling.
     */
    @Override
    public boolean consumeKey() {
        SpLog.debug(TAG, "onBackPressed");
        if (presenter != null) {
            presenter.cancelTask();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void navigateToCreation() {
        // Does nothing without a presenter and a target device.
        if (presenter != null && targetDeviceId != null) {
            // The detected players are copied before the presenter's list is cleared, so the
            // creation fragment gets the snapshot rather than an emptied list.
            ArrayList<BleDetectedPlayerData> playerIds = new ArrayList<>(presenter.getDetectedPlayers());
            presenter.clearDetectedList();

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.y, R.anim.C,
                        R.anim.A, R.anim.D);
                PartyConnectCreationFragment fragment = PartyConnectCreationFragment.newInstance(targetDeviceId, playerIds, waitConnectBackWhenCreated);
                fragmentTransaction.replace(R.id.Q2, fragment, PartyConnectCreationFragment.class.getName());
                // Added to the back stack so that back from the creation screen returns here.
                fragmentTransaction.addToBackStack(PartyConnectCreationFragment.class.getName());
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onBackground();
        }
        super.onPause();
    }

    /**
     * Presenter callbacks can arrive on any thread; posting to the main looper keeps adapter
     * changes on the UI thread.
     */
    protected void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void setPresenter(@NonNull PartyConnectDetectionContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");

        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onBackground in onPause: detection starts each time the screen becomes
        // visible.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (presenter != null) {
            // The presenter's state is merged into the saved bundle; onViewCreated hands that
            // bundle to the next presenter.
            outState.putAll(presenter.getState());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setCreateEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }
        binding.buttons.createButton.getRoot().setEnabled(enabled);
    }

    /**
     * Selectable devices go to the grouped section and all others to the free section, the same
     * split that onDevicesUpdated uses.
     */
    private void toggleItem(SelectSpeakerAdapter.DeviceItem device) {
        if (device.isSelectable()) {
            proximityAdapter.addGroupedDevice(device);
        } else {
            proximityAdapter.addFreeDevice(device);
        }
    }

    @Override
    public void updateDeviceHeader(int iconRes, String name) {
        SpLog.debug(TAG, "updateDeviceHeader: " + name);

        // Returns early when the view is gone or the binding has been released.
        if (getView() == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        binding.icon.setImageResource(iconRes);
        binding.emptyText.setText(name);
    }

    @Override
    public void showDetectingDialog() {
        SpLog.debug(TAG, "showDetectingDialog");

        // Returns early if the dialog is already showing, so repeated calls do not stack dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        // Touches outside do not cancel it, but a back-key cancel reaches
        // onDetectingDialogCancelled, which leaves the screen.
        progressDialog.setCanceledOnTouchOutside(false);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setOnCancelListener(dialog -> onDetectingDialogCancelled(dialog));
        // Set after show so this layout replaces the content ProgressDialog installs when it is
        // first shown.
        progressDialog.setContentView(R.layout.x1);
    }

    @Override
    public void hideDetectingDialog() {
        SpLog.debug(TAG, "hideDetectingDialog");
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void showNoDevicesFoundDialog() {
        SpLog.debug(TAG, "showNoDevicesFoundDialog");

        if (!isAdded()) {
            return;
        }

        // Stays empty unless the service is bound, the target is known and its model exists.
        String deviceVersion = "";
        if (foundationService != null && targetDeviceId != null) {
            DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
            if (deviceModel != null) {
                deviceVersion = deviceModel.getDeviceVersion();
            }
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // An existing dialog under this tag means one is already shown, so no second one is added.
        if (fragmentManager.findFragmentByTag(ErrorWithLinkDialogFragment.class.getName()) != null) {
            return;
        }

        ErrorWithLinkDialogFragment fragment
                = ErrorWithLinkDialogFragment.newInstance(ConciergeContextData.ErrorType.NO_BT_SPEAKER_PARTY_CONNECT, deviceVersion, this);
        if (targetDeviceId != null) {
            fragment.setDeviceId(targetDeviceId);
        }

        fragment.show(getChildFragmentManager(), ErrorWithLinkDialogFragment.class.getName());
    }

    /**
     * Cancelling leaves the user on this screen.
     */
    @Override
    public void onCancelledByUser() {
    }

    @Override
    public void onConfirmed() {
        // Confirming leaves the screen through the activity's back press, but only while this
        // fragment is attached.
        if (!isAdded()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void hideNoDevicesFoundDialog() {
        SpLog.debug(TAG, "hideNoDevicesFoundDialog");
        ErrorWithLinkDialogFragment fragment =
                (ErrorWithLinkDialogFragment) getChildFragmentManager().findFragmentByTag(ErrorWithLinkDialogFragment.class.getName());
        if (fragment == null) {
            return;
        }
        fragment.dismiss();
    }

    @Override
    public void showMaxDeviceReachedDialog() {
        SpLog.debug(TAG, "showMaxDeviceReachedDialog");

        if (!isAdded()) {
            return;
        }

        // The dialog is shown through a child transaction put on the back stack under its tag; its
        // positive button only closes it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.b8))
                .setPositiveListener((dialog1, which, id) -> {
                })
                .build();
        ft.addToBackStack("dialog_max_devices");
        dialog.show(ft, "dialog_max_devices");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the presenter is built, so the services-bound event can set
        // foundationService for this view.
        BusProvider.getBus().register(this);

        // Without a target device no presenter is built, and the screen stays inert.
        if (targetDeviceId == null) {
            return;
        }
        new PartyConnectDetectionPresenter(this, targetDeviceId, savedInstanceState);
    }

    @Override
    public void showInOtherGroupConfirmationDialog(DeviceId deviceId) {
        SpLog.debug(TAG, "showInOtherGroupConfirmationDialog");

        if (!isAdded()) {
            return;
        }

        // The dialog is shown only when the speaker is already in the adapter and the services are
        // bound.
        if (proximityAdapter == null) {
            return;
        }

        SelectSpeakerAdapter.DeviceItem device = proximityAdapter.findDeviceItem(deviceId);
        if (device == null) {
            return;
        }

        if (foundationService == null) {
            return;
        }

        // This label is used for both placeholders of the message.
        String deviceName = BleGroupUtil.buildGroupLabel(foundationService, deviceId);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .deviceIcon(device.getImageResId())
                .deviceName(device.getName())
                .message1(getString(R.string.Z6, deviceName, deviceName))
                .message1Alignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .positive(getString(R.string.N1))
                .negative(getString(R.string.z1))
                .create();
        dialog.setListener(new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                // The item is looked up again by id when the button is pressed, so the check mark
                // lands on the adapter's current item. The presenter is then told of the selection
                // with (true, false), unlike the adapter path, which passes true as the third
                // argument.
                DeviceId deviceId = device.getDeviceId();
                if (deviceId != null) {
                    SelectSpeakerAdapter.DeviceItem item = proximityAdapter.findDeviceItem(deviceId);
                    if (item != null) {
                        item.markChecked();
                        proximityAdapter.notifyDataSetChanged();

                        if (presenter != null) {
                            presenter.setPlayerSelected(deviceId, true, false);
                        }
                    }
                }
            }

            @Override
            public void onNegativeClick() {
                // NOP
            }
        });

        ft.addToBackStack(DIALOG_CONFIRM_GROUPING);
        dialog.show(ft, DIALOG_CONFIRM_GROUPING);
    }

    private void launchHelpPage(SelectSpeakerAdapter.Mode mode) {
        // Needs the foundation, an attached activity and a target device, and otherwise returns
        // without doing anything.
        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }

        if (getActivity() == null || targetDeviceId == null) {
            return;
        }

        // The names of all registered devices go along with the request.
        Set<String> deviceNamesList = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());

        ConciergeContextData contextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT, ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
        contextData.setDirectType(ConciergeContextData.DirectType.PARTY_CONNECT_COMPATIBLE_DEV_GUIDE);
        ConciergeRequestHelper requestHelper = new ConciergeRequestHelper(foundationService, targetDeviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
        // Assumes the host activity is a ScreenActivity.
        LaunchConciergeTask task = new LaunchConciergeTask(requestHelper, deviceNamesList, contextData, (ScreenActivity) getActivity());
        task.start();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The service is stored even when null, which puts dependent methods back into their
        // unbound early returns.
        this.foundationService = event.getFoundationService();

        if (foundationService == null) {
            return;
        }

        if (targetDeviceId == null) {
            return;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (deviceModel == null) {
            SpLog.warn(TAG, "Party Connect Edit Group Detection deviceModel is null");
            return;
        }

        // The action log is created, and screen entry logged, only when the device has a broadcast
        // group whose device info reports support.
        if (deviceModel.getBtBcGroupModel().getBroadcastGroup() != null && deviceModel.getBtBcGroupModel().getBroadcastGroup().getDeviceInfo().isSupported()) {
            btBcGroupLog = new BtBcGroupLog(deviceModel.getDevice());
            btBcGroupLog.onEnteredScreen(this);
        }
    }

    @Override
    public void onDevicesUpdated(List<SelectSpeakerAdapter.DeviceItem> devices) {
        // Ignored until onCreateView has built the adapter.
        if (proximityAdapter == null) {
            return;
        }

        List<SelectSpeakerAdapter.DeviceItem> groupedList = new ArrayList<>();
        List<SelectSpeakerAdapter.DeviceItem> freeList = new ArrayList<>();

        // The split is done on the calling thread and only the adapter update is posted. For
        // example, three devices with two selectable give a grouped list of two and a free list of
        // one.
        for (SelectSpeakerAdapter.DeviceItem device : devices) {
            if (device.isSelectable()) {
                groupedList.add(device);
                continue;
            }
            freeList.add(device);
        }

        postToMainThread(() -> updateLists(groupedList, freeList));
    }

    @Override
    public void onDeviceDetected(SelectSpeakerAdapter.DeviceItem device) {
        if (proximityAdapter == null) {
            return;
        }

        // Devices already in the adapter are skipped; new ones are added on the main thread
        // through toggleItem.
        SelectSpeakerAdapter.DeviceItem existingDeviceItem = proximityAdapter.findDeviceItem(device.getDeviceId());
        if (existingDeviceItem != null) {
            return;
        }

        postToMainThread(() -> toggleItem(device));
    }

    /**
     * Cancelling the progress dialog leaves the screen through the activity's back press.
     */
    private void onDetectingDialogCancelled(DialogInterface dialog) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onBackButtonClicked(View view) {
        goBack();
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onCreateButtonClicked(View view) {
        navigateToCreation();
    }

    /**
     * Grouped devices are set before free ones, replacing both sections of the adapter.
     */
    private void updateLists(List<SelectSpeakerAdapter.DeviceItem> groupedList, List<SelectSpeakerAdapter.DeviceItem> freeList) {
        proximityAdapter.setGroupedDevices(groupedList);
        proximityAdapter.setFreeDevices(freeList);
    }

    /**
     * The positive button of the restored error dialogs leaves the screen through the activity's
     * back press.
     */
    private void onErrorDialogButton(DialogInterface dialog, int which, int id) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
