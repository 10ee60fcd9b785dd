/*
 * Shows a screen that asks whether to start a firmware update on one device now or later. The
 * device id comes in the arguments bundle, while the device model and remote logger arrive later
 * through a services-connection event on the bus, which also refreshes the estimated-time message.
 * The OK button starts the update through FwUpdate, whose callbacks post to the main thread. There
 * they either replace this screen with the execution or failure screen, or, when the fragment is
 * not resumed, record a state that onResume acts on. The later button opens a non-cancellable
 * dialog whose confirmation goes back.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.devicesetting.FwUpdate;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.FwupdateConfirmationBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class FwUpdateConfirmationFragment extends Fragment implements KeyConsumer, LoggableScreen,
        OkDialogFragment.Callback {
    private static final String logTag = FwUpdateConfirmationFragment.class.getSimpleName();

    private KeyProvider keyProvider;

    private FwupdateConfirmationBinding binding;

    private DeviceId deviceId;

    private DeviceModel deviceModel;

    private RemoteDeviceLog logger;

    // Default progress value
    private int progressValue = 15;

    /**
     * Guards against duplicate update requests and remembers a transition deferred while paused;
     * replaceFragment resets it to NOT_STARTED.
     */
    private State state = State.NOT_STARTED;

    /**
     * Set only when onError arrives while the fragment is not resumed, so onResume can pass the
     * saved code to the failure screen; OTHER is just the initial value.
     */
    private FwUpdate.ErrorCode errorCode = FwUpdate.ErrorCode.OTHER;

    /**
     * Stores the UUID under TARGET_DEVICE_UUID; with a null id the key is absent and
     * readDeviceIdFromBundle leaves deviceId null.
     */
    public static FwUpdateConfirmationFragment newInstance(DeviceId targetDeviceId) {
        final FwUpdateConfirmationFragment f = new FwUpdateConfirmationFragment();
        final Bundle args = new Bundle();
        if (targetDeviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SHORTCUT_FW_UPDATE_CONFIRMATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateConfirmationBinding.inflate(inflater, container, false);
        // The id must be read before registering on the bus, because the services event handler
        // looks up the device model by deviceId.
        readDeviceIdFromBundle();

        initView();
        registerKeyConsumer();
        // SongPalServicesBus
        BusProvider.getBus().register(this);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.m5);
        binding.laterButton.getRoot().setOnClickListener(view -> {
            // Request code handed to the dialog along with this fragment as its target; this
            // fragment also implements OkDialogFragment.Callback, whose onConfirmed handles the
            // answer.
            final int REQUEST_CODE_NOT_TODAY = 0;
            OkDialogFragment okDialogFragment
                    = new OkDialogFragment.Builder(R.string.J7).setType(
                    OkDialogFragment.Type.FW_UPDATE_RECOMMENDED).makeNotCancellable().build();
            okDialogFragment.setTargetFragment(this, REQUEST_CODE_NOT_TODAY);
            okDialogFragment.show(getFragmentManager(), null);

        });

        binding.okButton.getRoot().setOnClickListener(view -> startFirmwareUpdate());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Undoes the bus and key registrations made in onCreateView; nulling binding makes the
        // runnable posted by updateProgressText skip the view once it is gone.
        BusProvider.getBus().unregister(this);
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        if (SettingsProvider.getInstance().getTreeItem() != null &&
                SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        return false;
    }

    @Override
    public void onConfirmed(final OkDialogFragment.Type type) {
        // Only the firmware-update-recommended dialog leads back out of this screen; other dialog
        // types are ignored.
        if (type == OkDialogFragment.Type.FW_UPDATE_RECOMMENDED) {

            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Perform a transition that was deferred while the fragment was not resumed
        if(state == State.WAIT_FOR_TRANSITION_COMPLETED) {
            replaceFragment(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(deviceModel), deviceId));
        }
        else if(state == State.WAIT_FOR_TRANSITION_ERROR) {
            // Uses the error code saved by onError while the fragment was not resumed.
            replaceFragment(FwUpdateStartFailureFragment.newInstance(deviceId, errorCode));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The logger exists only after the services event has arrived; until then screen entry
        // goes through LoggerWrapper.
        if (logger != null) {
            logger.onEnteredScreen(this);
        } else {
            SpLog.warn(logTag, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (logger != null) {
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(logTag, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events delivered after the fragment has been detached are ignored.
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service != null) {
            // Can yield null when deviceId is null or unknown to the service; updateProgressText
            // then keeps the current value.
            DeviceModel foundDeviceModel = service.getDeviceModel(deviceId);
            deviceModel = foundDeviceModel;
            logger = AlUtils.createRemoteDeviceLog(service, deviceId);
            updateProgressText();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // When the host does not implement KeyProvider, keyProvider stays null and key
        // registration does nothing.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void readDeviceIdFromBundle() {
        final Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(logTag, "Target Id not available");
            return;
        }

        final Serializable targetDeviceId = args.getSerializable("TARGET_DEVICE_UUID");
        // Any missing or non-UUID value leaves deviceId null.
        if (targetDeviceId instanceof UUID) {
            deviceId = DeviceId.of((UUID) targetDeviceId);
            SpLog.debug(logTag, "readDeviceIdFromBundle  DeviceId: " + deviceId);
        }
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    private void initView() {
        SpLog.debug(logTag, "initView()");
    }

    private void startFirmwareUpdate() {
        // The check and the set run under one lock, so repeated taps send only one request while
        // the state stays FWUPDATE_EXECUTION_STARTING; it returns to NOT_STARTED only in
        // replaceFragment.
        synchronized (this) {
            if (state == State.FWUPDATE_EXECUTION_STARTING) {
                SpLog.debug(logTag, "FW Update request already done.");
                return;
            }
            state = State.FWUPDATE_EXECUTION_STARTING;
        }
        FwUpdate fwUpdate = new FwUpdate(deviceModel);
        // Each callback hops to the main thread before it touches fragments or state.
        fwUpdate.updateFirmware(new FwUpdate.Callback() {
            @Override
            public void onCompleted() {
                runOnUiThread(() -> {
                    // Commits the transition only while resumed, which avoids committing after the
                    // instance state may have been saved; otherwise the state flag defers it to
                    // onResume.
                    if(isResumed()) {
                        replaceFragment(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(deviceModel), deviceId));
                    }
                    else {
                        state = State.WAIT_FOR_TRANSITION_COMPLETED;
                    }
                });
            }

            @Override
            public void onError(FwUpdate.ErrorCode result) {
                runOnUiThread(() -> {
                    if(isResumed()) {
                        replaceFragment(FwUpdateStartFailureFragment.newInstance(deviceId, result));
                    }
                    else {
                        state = State.WAIT_FOR_TRANSITION_ERROR;
                        errorCode = result;
                    }
                });
            }
        });

    }

    /**
     * Swaps the content of container R.id.Q2 with animations and adds the change to the back stack
     * so back returns here; resetting state keeps onResume from replaying the transition and
     * allows a new request.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, null);
        transaction.addToBackStack(null).commit();
        state = State.NOT_STARTED;
    }

    /**
     * Takes the estimated minutes from the device's firmware-update info; only positive values
     * replace progressValue, so an estimate of 0 keeps the default 15 while 7 shows 7. The text is
     * set on the main thread, and only while resumed and the view exists.
     */
    private void updateProgressText() {
        if (deviceModel != null) {
            int newProgressValue = deviceModel.getFwUpdateInfo().getEstimatedTimeMinutes();
            if(newProgressValue > 0) {
                progressValue = newProgressValue;
            }
        }

        runOnUiThread(() -> {
            if(isResumed()) {
                if (binding != null) {
                    binding.messageText.setText(getString(R.string.l5, progressValue));
                }
            }
        });
    }

    /**
     * Builds a new main-looper Handler on each call and always posts, so even a call already on
     * the main thread runs the runnable later, not inline.
     */
    protected void runOnUiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Lifecycle of one update request: idle, request sent, or a success or failure transition
     * waiting for onResume.
     */
    private enum State {
        NOT_STARTED,
        FWUPDATE_EXECUTION_STARTING,
        WAIT_FOR_TRANSITION_COMPLETED,
        WAIT_FOR_TRANSITION_ERROR
    }
}
