/*
 * Shows a screen listing nearby speakers with their proximity state, asks the user to confirm a
 * group creation, and then shows a progress dialog followed by a failure or partial-success
 * dialog; either result dialog returns to the dashboard by clearing the activity back stack. The
 * work is driven by a presenter. onViewCreated builds it from the fragment arguments and the
 * presenter hands itself back through setPresenter. The lifecycle callbacks forward to start,
 * onBackground, clear and getState, while the presenter calls the view methods back. Between
 * onViewCreated and onDestroyView the fragment is on the event bus, and when the service-bound
 * event arrives it starts screen logging for devices with multi-connect capability.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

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
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.GroupProgressHorizontalDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupingProgressScreen;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerProximityAdapter;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * updateNextButton and updateDeviceList post their work to the main looper so they can be called
 * from other threads, while the dialog methods instead return early when the fragment is not
 * added.
 */
public class BtBcCreationFragment extends Fragment implements BtBcCreationContract.View, GroupingProgressScreen, KeyConsumer, LoggableScreen {
    private static final String TAG = "BtBcCreationFragment";

    /**
     * Null until the presenter constructor in onViewCreated calls setPresenter, which is why the
     * lifecycle callbacks check it first.
     */
    BtBcCreationContract.Presenter presenter;

    /**
     * Created in onCreateView and changed only inside runnables posted by updateDeviceList.
     */
    SelectSpeakerProximityAdapter speakerAdapter;

    /**
     * Set when hideGroupingDialog runs while the fragment is not added; onResume performs the
     * deferred hide and clears the flag.
     */
    private boolean pendingDialogHide = false;

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can arrive later
     * check it for null.
     */
    private GroupingLayoutBinding binding;

    /**
     * Stays null unless the service-bound event finds a tandem with multi-connect support, and
     * onDestroyView reports leaving the screen only when it is set.
     */
    private BtBcGroupLog groupLog;


    /**
     * A dialog found here by tag may have been recreated without this fragment's listener, so a
     * new one bound to this instance is attached. Only one result dialog is handled, and the
     * partial-complete dialog is checked first.
     */
    private void restoreDialogListeners() {
        FragmentManager fm = getChildFragmentManager();
        InfoDialogFragment partialSuccessDialog = (InfoDialogFragment) fm.findFragmentByTag("partial_complete_dialog");
        InfoDialogFragment failedDialog = (InfoDialogFragment) fm.findFragmentByTag("failed_dialog");
        GroupInfoDialog confirmDialog = (GroupInfoDialog) fm.findFragmentByTag("create_group_confirm");
        if (confirmDialog != null) {
            confirmDialog.setListener(createConfirmActionListener());
        }
        if (partialSuccessDialog != null) {
            SpLog.debug(TAG, "restore Partial Success dialog listener");
            partialSuccessDialog.setButtonClickListener(createButtonClickListener());
        } else if (failedDialog != null) {
            SpLog.debug(TAG, "restore Failed dialog listener");
            failedDialog.setButtonClickListener(createButtonClickListener());
        }
    }

    /**
     * Both buttons go to the dashboard, so the result dialogs offer no way to stay on this screen.
     */
    private InfoDialogFragment.ButtonClickListener createButtonClickListener() {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                transitToDashboard();
            }

            @Override
            public void onNegativeClick() {
                transitToDashboard();
            }
        };
    }

    /**
     * The keys written here are read back in onViewCreated and onSongPalServicesBound. Only the
     * UUID is stored, and the DeviceId is rebuilt from it with DeviceId.of.
     */
    public static BtBcCreationFragment newInstance(DeviceId deviceId,
                                                   ArrayList<BleDetectedPlayerData> bleDeviceList,
                                                   boolean waitConnectBackWhenCreated) {
        Bundle data = new Bundle();
        data.putSerializable("deviceId_uuid", deviceId.getUuid());
        data.putParcelableArrayList("detectedPlayers", bleDeviceList);
        data.putBoolean("waitConnectBackWhenCreated", waitConnectBackWhenCreated);
        BtBcCreationFragment fragment = new BtBcCreationFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * A new main-looper Handler is made on each call and the runnable runs later, so by then the
     * fragment may be detached or its view destroyed.
     */
    protected void postToMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void updateProgress(int progress) {
        SpLog.debug(TAG, "updateProgress progress: " + progress);
        if (!isAdded()) {
            return;
        }

        GroupProgressHorizontalDialogFragment dialog = (GroupProgressHorizontalDialogFragment) getChildFragmentManager()
                .findFragmentByTag("group_progress_dialog");
        if (dialog == null) {
            return;
        }
        dialog.setProgress(progress);
        dialog.showDialog();
    }

    @Override
    public void setPresenter(BtBcCreationContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        this.presenter = presenter;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BTBC_GROUP_ADD_DEVICE_CREATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        final View root = binding.getRoot();

        final Activity activity = getActivity();
        // Without an activity the view is returned bare, with no adapter, buttons or dialog
        // listeners set up.
        if (activity == null) return root;
        // A one-shot listener that removes itself after the first layout pass. It sets the toolbar
        // background only on phones or on tablets in landscape, the same condition under which
        // onDestroyView resets the toolbar colour.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!((SongPal) SongPal.getContext()).isTablet() ||
                        isLandscape()) {
                    Utils.setToolbarBackgroundBitmap(activity);
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This fragment is added as a key consumer while its view exists and removed in
        // onDestroyView.
        if (activity instanceof KeyProvider) {
            ((KeyProvider) activity).addKeyConsumer(this);
        }

        speakerAdapter = new SelectSpeakerProximityAdapter(activity, SelectSpeakerAdapter.Mode.BT_BC_GROUP_CREATE_PROXIMITY);
        binding.groupList.setAdapter(speakerAdapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(activity));
        // Next stays disabled until the presenter calls updateNextButton(true).
        binding.buttons.nextButton.getRoot().setEnabled(false);
        binding.buttons.backButton.getRoot().setText(getText(R.string.Q1));
        binding.buttons.nextButton.getRoot().setOnClickListener(this::onNextClicked);
        binding.buttons.backButton.getRoot().setOnClickListener(this::onBackClicked);

        // Runs on every view creation, so dialogs that the child FragmentManager restored after a
        // configuration change get their listeners back.
        restoreDialogListeners();

        SongPalToolbar.setActivityTitleRes(activity, R.string.N2);

        return root;
    }

    @Override
    public void showPartialCompleteDialog(List<String> failedNames) {
        SpLog.debug(TAG, "showPartialCompleteDialog");
        if (!isAdded()) {
            return;
        }
        // The progress dialog is dismissed first so the result dialog is not shown on top of it.
        hideGroupingDialog();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The failed names follow a blank line, one per line. For failedNames ["A", "B"] the
        // message is the resource text, "\n\nA\nB".
        StringBuilder msg = new StringBuilder(getString(R.string.ca)).append('\n');
        for (String failedName : failedNames) {
            msg.append('\n').append(failedName);
        }
        InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                .setMessage(msg.toString())
                .setNegativeText(getString(R.string.N1))
                .setCancelable(false)
                .build();
        dialog.setButtonClickListener(createButtonClickListener());

        // The dialog goes on the child back stack under the same tag that restoreDialogListeners
        // looks up.
        ft.addToBackStack("partial_complete_dialog");
        dialog.show(ft, "partial_complete_dialog");
    }

    @Override
    public void onDestroy() {
        // The presenter is cleared in onDestroy rather than onDestroyView, so it outlives view
        // recreation while the fragment instance stays.
        if (presenter != null)
            presenter.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the toolbar background set by the layout listener in onCreateView, using the same
        // phone-or-landscape condition.
        if (!((SongPal) SongPal.getContext()).isTablet() ||
                isLandscape()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Utils.resetToolbarColor(activity);
            }
        }
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        if (groupLog != null) {
            groupLog.onLeftScreen(this);
        }

        // Pairs with the register call in onViewCreated.
        BusProvider.getBus().unregister(this);

        // Runnables still queued by updateNextButton see the null binding and skip the change.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Returning false means this fragment never consumes a key, so key events go on to
        // whatever handles them next.
        return false;
    }

    @Override
    public void showGroupingDialog(int numberOfGroupingDevice) {
        SpLog.debug(TAG, "showGroupingDialog total: " + numberOfGroupingDevice);
        if (!isAdded()) {
            return;
        }

        // At most one progress dialog exists under this tag, so a repeated call keeps the existing
        // dialog and the total it was built with.
        GroupProgressHorizontalDialogFragment dialog =
                (GroupProgressHorizontalDialogFragment) getChildFragmentManager().findFragmentByTag("group_progress_dialog");
        if (dialog != null) {
            return;
        }

        dialog = new GroupProgressHorizontalDialogFragment.Builder()
                .total(numberOfGroupingDevice)
                .partyConnect(false)
                .create();
        dialog.show(getChildFragmentManager(), "group_progress_dialog");
    }

    @Override
    public void transitToDashboard() {
        SpLog.debug(TAG, "transitToDashboard");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Passing a null name with flag 1, FragmentManager.POP_BACK_STACK_INCLUSIVE, pops every
        // entry on the activity's back stack.
        activity.getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void onPause() {
        // onBackground runs on each pause and start on each resume, not only the first, so the
        // presenter must accept repeated start/background pairs.
        if (presenter != null)
            presenter.onBackground();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.start();

        // Completes a hide that was requested while the fragment was not added.
        if (pendingDialogHide) {
            hideGroupingDialog();
            pendingDialogHide = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter's state is merged into the saved bundle, and after recreation
        // onViewCreated passes that bundle to the new presenter.
        Bundle data = presenter.getState();
        outState.putAll(data);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before the argument checks, so the fragment is on the bus even when
        // no presenter gets created.
        BusProvider.getBus().register(this);
        if (getArguments() == null) {
            return;
        }
        Object deviceIdUUID = getArguments().getSerializable("deviceId_uuid");
        // A missing or non-UUID argument leaves the screen without a presenter, so Next never
        // becomes enabled.
        if (!(deviceIdUUID instanceof UUID)) {
            return;
        }

        DeviceId deviceId = DeviceId.of((UUID) deviceIdUUID);
        ArrayList<BleDetectedPlayerData> bleDetectedPlayerDataList = getArguments().getParcelableArrayList("detectedPlayers");
        boolean waitConectBack = getArguments().getBoolean("waitConnectBackWhenCreated");
        // A missing device list also stops here, before any presenter is built.
        if (bleDetectedPlayerDataList == null) {
            return;
        }
        // the presenter registers itself through setPresenter
        new BtBcCreationPresenter(this, deviceId, bleDetectedPlayerDataList, savedInstanceState, waitConectBack);
    }

    @Override
    public void updateNextButton(boolean enabled) {
        // The enabled value is captured and applied later on the main thread, but only if the
        // fragment is still added and its view still exists.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && binding != null) {
                    binding.buttons.nextButton.getRoot().setEnabled(enabled);
                }
            }
        });
    }

    @Override
    public void updateDeviceHeader(int modelImage, String deviceName) {
        SpLog.debug(TAG, "updateDeviceHeader: " + deviceName);
        // Calls that arrive after onDestroyView are ignored.
        if (binding == null) return;
        binding.icon.setImageResource(modelImage);
        binding.emptyText.setText(deviceName);
    }

    @Override
    public boolean isProgressShowing() {
        // With no presenter yet, no grouping can be in progress.
        if (presenter == null) {
            return false;
        }
        return presenter.isGrouping();
    }

    @Override
    public void showFailedDialog() {
        SpLog.debug(TAG, "showFailedDialog");
        if (!isAdded()) {
            return;
        }
        hideGroupingDialog();

        InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.P4))
                .setNegativeText(getString(R.string.N1))
                .setCancelable(false)
                .build();
        dialog.setButtonClickListener(createButtonClickListener());
        // Unlike the partial-complete dialog, this one is not added to the back stack.
        dialog.show(getChildFragmentManager().beginTransaction(), "failed_dialog");
    }

    @Override
    public void hideGroupingDialog() {
        SpLog.debug(TAG, "hideGroupingDialog");
        if (!isAdded()) {
            // While not added the child FragmentManager cannot be used, so the hide is deferred to
            // onResume.
            pendingDialogHide = true;
            return;
        }

        DialogFragment dialog = (GroupProgressHorizontalDialogFragment) getChildFragmentManager()
                .findFragmentByTag("group_progress_dialog");
        if (dialog != null) {
            // dismissAllowingStateLoss lets the hide succeed even after the state has been saved.
            dialog.dismissAllowingStateLoss();
            return;
        }
        dialog = (GroupProgressHorizontalDialogFragment) getChildFragmentManager()
                .findFragmentByTag("group_progress_dialog");
        if (dialog != null)
            dialog.dismissAllowingStateLoss();
    }

    @Override
    public void updateDeviceList(final Device device, final boolean inProximity) {
        SpLog.debug(TAG, "updateDeviceList: " + device.getName() + ", " + inProximity);

        // The lookup runs on the calling thread, but the adapter is changed only on the main
        // thread, where an add looks again. A device already listed just gets its proximity
        // updated, so repeated reports never add duplicates.
        if (speakerAdapter.findDeviceItem(device.getId()) != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    speakerAdapter.setProximityState(device.getId(), inProximity);
                }
            });
        } else {
            // The item is built on the calling thread, and the posted runnable decides whether it
            // is added.
            final SelectSpeakerAdapter.DeviceItem newItem = new SelectSpeakerAdapter.DeviceItem(device, inProximity);
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Looking again on the main thread covers an add for the same device that was
                    // posted earlier but ran after the first lookup.
                    if (speakerAdapter.findDeviceItem(device.getId()) != null) {
                        speakerAdapter.setProximityState(device.getId(), inProximity);
                    } else {
                        speakerAdapter.addFreeDevice(newItem);
                    }
                }
            });
        }
    }

    /**
     * Notice from the SongPalService(Foundation)
     *
     * @param event event class
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {

        // Each early return below leaves groupLog null, so no screen entry or exit is logged.
        FoundationService checkinService = event.getFoundationService();
        if (checkinService == null) {
            return;
        }

        if (getArguments() == null) {
            return;
        }
        Object deviceIdUUID = getArguments().getSerializable("deviceId_uuid");
        if (!(deviceIdUUID instanceof UUID)) {
            return;
        }
        DeviceId deviceId = DeviceId.of((UUID) deviceIdUUID);
        final DeviceModel deviceModel = checkinService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.warn(TAG, "BtBc Edit Group Creation deviceModel is null");
            return;
        }

        Tandem tandem = deviceModel.getDevice().getTandem();

        // Logging is started only for devices whose tandem reports multi-connect capability.
        if (tandem == null ||
                !tandem.getCapability().supportsMultiConnect) {
            return;
        }
        groupLog = new BtBcGroupLog(deviceModel.getDevice());
        // Once set, onDestroyView calls onLeftScreen to close the entry opened here.
        groupLog.onEnteredScreen(this);
    }

    @Override
    public void onProgressDismissed() {

    }

    protected boolean isLandscape() {
        // Together with the tablet check, this decides whether the toolbar background is replaced.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void onBackClicked(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            // Back is routed through the activity, so the activity's own back handling decides
            // where it goes.
            activity.onBackPressed();
        }
    }

    public void onNextClicked(View v) {
        showCreateGroupConfirmPopup();
    }

    /**
     * The dialog goes on the child back stack under the tag that restoreDialogListeners uses to
     * rebind its listener after recreation.
     */
    private void showCreateGroupConfirmPopup() {
        SpLog.debug(TAG, "showCreateGroupConfirmPopup");
        if (!isAdded()) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        String titleStr = getString(R.string.j7);

        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .message1(titleStr)
                .positive(getString(R.string.N1))
                .negative(getString(R.string.y1))
                .create();
        dialog.setListener(createConfirmActionListener());
        ft.addToBackStack("create_group_confirm");
        dialog.show(ft, "create_group_confirm");
    }

    private GroupInfoDialog.ActionListener createConfirmActionListener() {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                // Confirming hands creation to the presenter, and cancelling just closes the
                // dialog.
                presenter.doCreation();
            }

            @Override
            public void onNegativeClick() {
                // no action for this button.
            }
        };
    }
}
