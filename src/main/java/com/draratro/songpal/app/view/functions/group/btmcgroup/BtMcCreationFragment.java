/*
 * Shows the speakers found for a BT multichannel or stereo pair group and walks the user through
 * creating the group. onViewCreated builds a BtMcCreationPresenter from the target device UUID and
 * the detected-player list in the arguments. The fragment drives the presenter from its lifecycle:
 * start on resume, onBackground on pause, clear on destroy, with the presenter's state merged into
 * the saved bundle. The presenter calls back through the View methods to fill the header and the
 * list, enable the confirm button, and show progress, prompt or failed dialogs. Each dialog is
 * shown in the child fragment manager under a tag and only while resumed, and
 * restoreDialogListeners reattaches listeners after recreation.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.GroupProgressDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupingProgressScreen;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerProximityAdapter;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Fragment of "BTMC group creation screen" which shows detected speaker list.
 */
public class BtMcCreationFragment extends Fragment
        implements BtMcCreationContract.View, GroupingProgressScreen, KeyConsumer, ErrorWithLinkDialogFragment.Listener,
        LoggableScreen {

    private static final String logTag = "BtMcCreationFragment";
    /**
     * Set when hideGroupingDialog is called while isResumed() is false. onResume then hides the dialog after
     * presenter.start() and clears the flag.
     */
    private boolean pendingHide = false;

    /**
     * Read from the isBtSpGroup argument in onCreateView; it picks the toolbar title and the
     * logged screen.
     */
    private boolean isStereoPairGroup = false;

    private GroupingLayoutBinding binding;

    /**
     * Created in onCreateView; setDeviceSelected and addDeviceItem use it without a check and are
     * reached only after updateDeviceList has checked it.
     */
    @Nullable
    private SelectSpeakerProximityAdapter adapter;

    /**
     * Set only through setPresenter; it stays null if onViewCreated finds the arguments
     * incomplete, so every lifecycle call checks it.
     */
    @Nullable
    private BtMcCreationContract.Presenter presenter;

    /**
     * On the positive button, the whole back stack is popped one second later from a runnable
     * posted to the main looper; the negative button does nothing.
     */
    @NonNull
    private InfoDialogFragment.ButtonClickListener createFailedDialogListener() {
        return new InfoDialogFragment.ButtonClickListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popBackStack();
                    }
                }, 1000);
            }
        };
    }

    /**
     * Goes back as if Back were pressed, when the fragment still has an activity.
     */
    @NonNull
    private ErrorDialogFragment.ErrorDialogClickListener createNoDevicesListener() {
        return (dialog, id, which) -> goBackOnClick(dialog, id, which);
    }

    private void goBackOnClick(DialogInterface dialog, int id, int which) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Closes the whole activity rather than going back one screen.
     */
    @NonNull
    private ErrorDialogFragment.ErrorDialogClickListener createPromptListener() {
        return (dialog, id, which) ->  finishActivityOnClick(dialog, id, which);
    }

    private void finishActivityOnClick(DialogInterface dialog, int id, int which) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Marks an already-listed device, found by id, in the proximity adapter.
     */
    private void setDeviceSelected(Device device, boolean selected) {
        adapter.setProximityState(device.getId(), selected);
    }

    private void addDeviceItem(SelectSpeakerAdapter.DeviceItem deviceItem) {
        adapter.addFreeDevice(deviceItem);
    }

    /**
     * The three argument keys are read back in onCreateView and onViewCreated; a missing UUID or
     * list there means no presenter is created.
     */
    @NonNull
    public static BtMcCreationFragment newInstance(@NonNull DeviceId deviceId, @NonNull ArrayList<BleDetectedPlayerData> playerList, boolean isSpGroup) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceId_uuid", deviceId.getUuid());
        bundle.putParcelableArrayList("detectedPlayers", playerList);
        bundle.putBoolean("isBtSpGroup", isSpGroup);

        BtMcCreationFragment fragment = new BtMcCreationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dialogs recreated by tag come back without their click listeners, so the listeners are
     * attached again here. Because of the else-if chain, only the first of the failed, prompt and
     * no-devices dialogs found gets one.
     */
    private void restoreDialogListeners() {
        FragmentManager manager = getChildFragmentManager();

        InfoDialogFragment infoDialogFragment = (InfoDialogFragment) manager.findFragmentByTag("failed_dialog");
        ErrorDialogFragment errorPromptDialogFragment = (ErrorDialogFragment) manager.findFragmentByTag("prompt_dialog");
        ErrorDialogFragment errorNoDevicesDialogFragment = (ErrorDialogFragment) manager.findFragmentByTag("dialog_no_devices");
        GroupInfoDialog confirmDialog = (GroupInfoDialog) manager.findFragmentByTag("create_group_confirm");
        if (confirmDialog != null) {
            confirmDialog.setListener(createConfirmActionListener());
        }
        if (infoDialogFragment != null) {
            SpLog.debug(logTag, "restore Failed dialog listener");
            infoDialogFragment.setButtonClickListener(createFailedDialogListener());
        } else if (errorPromptDialogFragment != null) {
            SpLog.debug(logTag, "restore Prompt dialog listener");
            errorPromptDialogFragment.getBuilder().setPositiveListener(createPromptListener());
        } else if (errorNoDevicesDialogFragment != null) {
            SpLog.debug(logTag, "restore No Device dialog listener");
            errorNoDevicesDialogFragment.getBuilder().setPositiveListener(createNoDevicesListener());
        }
    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE pops every entry of the activity's back stack,
     * not just this fragment.
     */
    private void popBackStack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void showCreateGroupConfirmPopup() {
        SpLog.debug(logTag, "showCreateGroupConfirmPopup");
        if (!isResumed()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        GroupInfoDialog createNameDialogFragment = new GroupInfoDialog.Builder()
                .message1(getString(R.string.j7))
                .positive(getString(R.string.N1))
                .negative(getString(R.string.y1))
                .create();

        createNameDialogFragment.setListener(createConfirmActionListener());
        // Adding the dialog to the back stack under the same tag lets Back dismiss it and lets
        // restoreDialogListeners find it; its positive click asks the presenter to create the
        // group.
        transaction.addToBackStack("create_group_confirm");
        createNameDialogFragment.show(transaction, "create_group_confirm");
    }

    private GroupInfoDialog.ActionListener createConfirmActionListener() {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {
                if (presenter != null) {
                    presenter.createGroup();
                }
            }

            @Override
            public void onNegativeClick() {
                //none
            }
        };
    }

    /**
     * Shown at most once, since an existing dialog under bt_group_progress is left as it is.
     * Unlike hideGroupingDialog, a call made while not resumed is dropped rather than deferred.
     */
    @Override
    public void showGroupingDialog() {
        SpLog.debug(logTag, "showGroupingDialog");
        if (!isResumed()) {
            return;
        }

        GroupProgressDialogFragment progressDialogFragment = (GroupProgressDialogFragment) getChildFragmentManager().findFragmentByTag("bt_group_progress");
        if (progressDialogFragment != null) {
            return;
        }

        new GroupProgressDialogFragment.Builder()
                .value(20)
                .create()
                .show(getChildFragmentManager(), "bt_group_progress");
    }

    /**
     * Goes back only while resumed; otherwise the confirmation is ignored.
     */
    @Override
    public void onConfirmed() {
        if (isResumed()) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * isStereoPairGroup is set in onCreateView, so before then the BTMC screen is reported.
     */
    @NonNull
    @Override
    public AlScreen getScreen() {
        if (isStereoPairGroup) {
            return AlScreen.STEREO_PAIR_GROUP_ADD_DEVICE_CERATION;
        }
        return AlScreen.BTMC_GROUP_ADD_DEVICE_CERATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        // The listener removes itself after its first run, so the toolbar background is set once,
        // after the first layout, on phones or in landscape; onDestroyView resets it under the
        // same condition.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!((SongPal) (SongPal.getContext())).isTablet() || isLandscape()) {
                    if (getActivity() != null) {
                        Utils.setToolbarBackgroundBitmap(getActivity());
                    }
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This pairs with removeKeyConsumer in onDestroyView, so the screen is among the key consumers while
        // its view exists.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        if (getArguments() != null) {
            isStereoPairGroup = getArguments().getBoolean("isBtSpGroup", false);
        }

        // The adapter exists from here on; updateDeviceList returns early while it is null.
        adapter = new SelectSpeakerProximityAdapter(getActivity(), SelectSpeakerAdapter.Mode.BT_MC_GROUP_CREATE_PROXIMITY);
        binding.groupList.setAdapter(adapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This pairs with the BusProvider call on the same bus in onDestroyView.
        BusProvider.getBus().register(this);

        // Confirm starts disabled and is enabled later by the presenter through setConfirmEnabled.
        binding.buttons.confirmButton.getRoot().setEnabled(false);
        binding.buttons.cancelButton.getRoot().setText(getText(R.string.Q1));

        restoreDialogListeners();

        if (getActivity() != null) {
            // Stereo pair and BTMC groups use different title strings.
            SongPalToolbar.setActivityTitleRes(getActivity(), (isStereoPairGroup) ? R.string.J2 : R.string.H2);
        }

        binding.buttons.confirmButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateGroupConfirmPopup();
            }
        });
        binding.buttons.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        return rootView;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The presenter is cleared when the fragment itself is destroyed, not when only its view goes.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.clear();
        }

        super.onDestroy();
    }

    /**
     * The device name appears twice in the message, once formatted for BT multichannel status. The
     * dialog is not cancelable, so it closes only through its positive button, which finishes the
     * activity.
     */
    @Override
    public void showPromptDialog(@NonNull String deviceName) {
        SpLog.debug(logTag, "showPromptDialog");
        if (!isResumed()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        DialogFragment errorDialogFragment = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.Ag,
                        DeviceUtil.formatNameForStatus(deviceName, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL), deviceName))
                .setPositiveListener(createPromptListener())
                .build();

        errorDialogFragment.setCancelable(false);
        transaction.addToBackStack("prompt_dialog");
        errorDialogFragment.show(transaction, "prompt_dialog");
    }

    /**
     * After binding is cleared, setConfirmEnabled and updateDeviceHeader do nothing until a new
     * view exists; the key consumer and bus registration added in onCreateView are removed here.
     */
    @Override
    public void onDestroyView() {
        if (!((SongPal) (SongPal.getContext())).isTablet() || isLandscape()) {
            if (getActivity() != null) {
                Utils.resetToolbarColor(getActivity());
            }
        }
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Returns false, so this screen never claims a key event.
     */
    @Override
    public boolean consumeKey() {
        return false;
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs later rather than at
     * once; updateDeviceList therefore looks up the item again inside its runnable.
     */
    protected void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void setPresenter(BtMcCreationContract.Presenter presenter) {
        SpLog.debug(logTag, "setPresenter");
        this.presenter = presenter;
    }

    /**
     * The presenter is put in the background before the fragment pauses, and onResume calls start
     * again.
     */
    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onBackground();
        }
        super.onPause();
    }


    /**
     * start runs before a deferred hide, so the grouping dialog is dismissed after the presenter
     * has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
        if (pendingHide) {
            hideGroupingDialog();
            pendingHide = false;
        }
    }

    /**
     * The presenter's keys are merged into the fragment's bundle, which later comes back to
     * onViewCreated and is handed to the new presenter.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (presenter != null) {
            outState.putAll(presenter.getState());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the presenter only when the arguments hold a UUID and a detected-player list;
     * otherwise it returns and presenter stays null. The new presenter is not stored here, because
     * the field is set only through setPresenter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            Object uUID = getArguments().getSerializable("deviceId_uuid");
            DeviceId deviceId = null;
            if (uUID instanceof UUID) {
                deviceId = DeviceId.of((UUID) uUID);
            } else {
                return;
            }
            ArrayList<BleDetectedPlayerData> deviceDataList = null;
            if (getArguments().getParcelableArrayList("detectedPlayers") != null) {
                deviceDataList = getArguments().getParcelableArrayList("detectedPlayers");
            } else {
                return;
            }
            new BtMcCreationPresenter(this, deviceId, deviceDataList, savedInstanceState);
        }
    }

    @Override
    public void onCancelledByUser() {
        //none
    }

    /**
     * Ignored while no view exists.
     */
    @Override
    public void setConfirmEnabled(boolean enabled) {
        if (binding != null) {
            binding.buttons.confirmButton.getRoot().setEnabled(enabled);
        }
    }

    /**
     * Does nothing once the view has been destroyed.
     */
    @Override
    public void updateDeviceHeader(int imageId, @NonNull String deviceName) {
        SpLog.debug(logTag, "updateDeviceHeader: " + deviceName);
        if (binding == null) {
            return;
        }
        binding.icon.setImageResource(imageId);
        binding.emptyText.setText(deviceName);
    }

    /**
     * Returns false when no presenter exists; otherwise the presenter's grouping state decides.
     */
    @Override
    public boolean isProgressShowing() {
        if (presenter == null) {
            return false;
        } else {
            return presenter.isGrouping();
        }
    }

    /**
     * Not cancelable, and kept on the back stack under failed_dialog so that
     * restoreDialogListeners can reattach its listener.
     */
    @Override
    public void showFailedDialog() {
        SpLog.debug(logTag, "showFailedDialog");
        if (!isResumed()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        InfoDialogFragment infoDialogFragment = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.P4))
                .setPositiveText(getString(R.string.N1))
                .setCancelable(false)
                .build();

        infoDialogFragment.setButtonClickListener(createFailedDialogListener());
        transaction.addToBackStack("failed_dialog");
        infoDialogFragment.show(transaction, "failed_dialog");

    }

    @Override
    public void hideGroupingDialog() {
        SpLog.debug(logTag, "hideGroupingDialog");
        if (!isResumed()) {
            // The hide is deferred to onResume instead of being lost.
            pendingHide = true;
            return;
        }
        // Returns quietly when no progress dialog is showing, so a second call does nothing.
        GroupProgressDialogFragment progressDialogFragment = (GroupProgressDialogFragment) getChildFragmentManager().findFragmentByTag("bt_group_progress");
        if (progressDialogFragment == null) {
            return;
        }
        progressDialogFragment.dismiss();
    }


    /**
     * Updates an existing row's proximity state or adds a new row, in both cases on the main
     * looper. The lookup is repeated inside the posted runnable because the item may be added in
     * between: if two updates for a new device are posted back to back, the first adds the row and
     * the second finds it and only sets its state. isCustomName is used both as the new item's
     * flag and as the proximity state.
     */
    @Override
    public void updateDeviceList(@NonNull final Device device, final boolean isCustomName) {
        SpLog.debug(logTag, "updateDeviceList: " + device.getCapability().getDisplayName() + ", " + isCustomName);
        if (adapter == null) {
            return;
        }

        if (adapter.findDeviceItem(device.getId()) != null) {
            runOnUiThread(() -> BtMcCreationFragment.this.setDeviceSelected(device, isCustomName));
            return;
        }

        final SelectSpeakerAdapter.DeviceItem newDeviceItem = new SelectSpeakerAdapter.DeviceItem(device, isCustomName);
        runOnUiThread(() -> {
            if (adapter.findDeviceItem(device.getId()) != null) {
                BtMcCreationFragment.this.setDeviceSelected(device, isCustomName);
            } else {
                BtMcCreationFragment.this.addDeviceItem(newDeviceItem);
            }
        });
    }

    @Override
    public void onProgressDismissed() {
        //none
    }
}
