package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.FwupdateConfirmationDevsettingBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Fragment to prompt the user to confirm the intent to perform firmware update
 * and show the estimated time required to complete it.
 */

public class FwUpdateConfirmationDevSettingFragment extends Fragment implements KeyConsumer, LoggableScreen {
    /**
     * Log tag.
     */
    private static final String TAG = FwUpdateConfirmationDevSettingFragment.class.getSimpleName();

    /**
     * NOT_STARTED allows a new request, and FWUPDATE_EXECUTION_STARTING blocks repeats. The two
     * WAIT_FOR_TRANSITION states hold a result that arrived while isResumed() was false, for onResume() to
     * replay.
     */
    private enum State {NOT_STARTED, FWUPDATE_EXECUTION_STARTING, WAIT_FOR_TRANSITION_COMPLETED, WAIT_FOR_TRANSITION_ERROR}

    private DeviceId deviceId;

    private DeviceModel deviceModel = null;

    private RemoteDeviceLog mLogger;

    private KeyProvider keyProvider;
    private FwupdateConfirmationDevsettingBinding binding;

    /**
     * This is used in the message when the device reports no positive duration.
     */
    private int waitDuration = 15;

    private State state = State.NOT_STARTED;

    private FwUpdate.ErrorCode errorCode = FwUpdate.ErrorCode.OTHER;

    // Creates a new instance of this fragment for the given target device
    public static FwUpdateConfirmationDevSettingFragment newInstance(DeviceId deviceId) {

        FwUpdateConfirmationDevSettingFragment fragment;
        fragment = new FwUpdateConfirmationDevSettingFragment();
        Bundle args = new Bundle();
        // deviceId must not be null here. readDeviceIdFromArguments reads the same key back.
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_FW_UPDATE_CONFIRMATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FwupdateConfirmationDevsettingBinding.inflate(inflater, container, false);
        readDeviceIdFromArguments();
        initView();

        setupBackHandling();

        // Register to this fragment object to the EventBus and listen to the bound service events.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.m5);

        binding.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FwUpdateConfirmationDevSettingFragment.this.getActivity() != null) {
                    FwUpdateConfirmationDevSettingFragment.this.getActivity().onBackPressed();
                }
            }
        });

        // handle UPDATE button ...
        binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirmwareUpdate();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // This undoes the bus registration and key consumer added in onCreateView(), so no event or key
        // reaches the fragment after its binding is cleared.
        BusProvider.getBus().unregister(this);
        unregisterKeyProvider();

        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Moves the shared settings tree item one level up, and leaves an item without a parent as
        // it is. It returns false, so the caller's own back handling still runs.
        if (SettingsProvider.getInstance().getTreeItem() != null) {
            if (SettingsProvider.getInstance().getTreeItem().getParent() != null) {

                SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
            }
        }
        return false;
    }

    protected void runOnUiThread(Runnable r) {
        // This always posts, even from the main thread, so r runs later and never inline. Callers
        // therefore check binding or isResumed() inside r.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a result that arrived while isResumed() was false. replaceFragment resets state, so
        // each result is replayed only once.
        if (state == State.WAIT_FOR_TRANSITION_COMPLETED) {
            replaceFragment(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(deviceModel), deviceId));
        } else if (state == State.WAIT_FOR_TRANSITION_ERROR) {
            replaceFragment(FwUpdateStartFailureFragment.newInstance(deviceId, errorCode));
        }
    }

    private void setupBackHandling() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(),
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                // consumeKey runs first. The callback then disables itself so onBackPressed()
                                // is not handled by it again, and re-enables so the next back
                                // press reaches it.
                                consumeKey();
                                setEnabled(false);
                                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                                setEnabled(true);
                            }
                        });
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        ft.replace(R.id.Q2, fragment, null);
        // The transaction goes on the back stack, so back returns to this confirmation screen.
        // Resetting state to NOT_STARTED also lets the update button start a new request.
        ft.addToBackStack(null).commit();
        state = State.NOT_STARTED;
    }

    private void initView() {
        SpLog.debug(TAG, "initView()");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLogger != null) {
            mLogger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        // Log when this fragment becomes invisible to the user.
        if (mLogger != null) {
            mLogger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    private void readDeviceIdFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(TAG, "Target Id not available");
            return;
        }
        Serializable deviceIdObj = args.getSerializable("TARGET_DEVICE_UUID");
        if (deviceIdObj instanceof UUID) {
            deviceId = DeviceId.of((UUID) deviceIdObj);
            SpLog.debug(TAG, "readDeviceIdFromBundle  DeviceId: " + deviceId);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService fs = event.getFoundationService();
        if (fs == null) {
            return;
        }

        // deviceModel and mLogger stay null until this event arrives; until then onStart() and onStop()
        // fall back to LoggerWrapper.
        deviceModel = fs.getDeviceModel(deviceId);
        mLogger = AlUtils.createRemoteDeviceLog(fs, deviceId);
        showUpdateInfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement KeyProvider; any other context throws ClassCastException here.
        keyProvider = (KeyProvider) context;
    }

    private void unregisterKeyProvider() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    private void startFirmwareUpdate() {
        // The check and the set share one lock, so two taps cannot both pass. Only
        // FWUPDATE_EXECUTION_STARTING blocks; once a result's transition resets state, a new
        // request is possible.
        synchronized (this) {
            if (state == State.FWUPDATE_EXECUTION_STARTING) {
                SpLog.debug(TAG, "FW Update request already done.");
                return;
            }
            state = State.FWUPDATE_EXECUTION_STARTING;
        }
        // deviceModel is null if the service-bound event has not arrived yet.
        final FwUpdate fwUpdate = new FwUpdate(deviceModel);

        fwUpdate.updateFirmware(new FwUpdate.Callback() {
            @Override
            public void onError(final FwUpdate.ErrorCode errorCode) {
                final FwUpdateConfirmationDevSettingFragment self = FwUpdateConfirmationDevSettingFragment.this;
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is handled on the main thread. When isResumed() is true the screen
                        // switches at once; otherwise the result is stored for onResume().
                        if (self.isResumed()) {
                            self.replaceFragment(FwUpdateStartFailureFragment.newInstance(self.deviceId, errorCode));
                        } else {
                            state = State.WAIT_FOR_TRANSITION_ERROR;
                            self.errorCode = errorCode;
                        }
                    }
                });
            }

            @Override
            public void onCompleted() {
                final FwUpdateConfirmationDevSettingFragment self = FwUpdateConfirmationDevSettingFragment.this;
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (self.isResumed()) {
                            self.replaceFragment(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(self.deviceModel), self.deviceId));
                        } else {
                            state = State.WAIT_FOR_TRANSITION_COMPLETED;
                        }
                    }
                });
            }
        });
    }

    private void showUpdateInfo() {
        if (deviceModel != null) {
            final int duration = deviceModel.getFwUpdateInfo().getEstimatedTimeMinutes();
            // Only a positive duration replaces the default, so a reported 0 or -1 keeps the
            // message at 15.
            if (duration > 0) {
                waitDuration = duration;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after onDestroyView() has cleared the binding, so the binding is checked
                // first.
                if (binding != null) {
                    binding.messageText.setText(getString(R.string.l5, waitDuration));
                }
            }
        });
    }

}
