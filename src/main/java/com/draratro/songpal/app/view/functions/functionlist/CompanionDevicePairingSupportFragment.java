/*
 * Runs a Bluetooth pairing flow for the DJ plugin app. onCreate() shows a progress dialog and asks
 * CompanionDeviceManager for a device whose name starts with the friendly name and that offers the
 * SPP service. The system chooser answers in onActivityResult(). A bonded device launches the app
 * at once; otherwise a bond-state receiver is registered and createBond() is called. A main-looper
 * Handler limits discovery to 20 s and bonding to 30 s and reports failure unless a callback
 * cancels it first. pendingResult marks the chooser as open, so the pause it causes is not treated
 * as failure.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.SppConnectionContract;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Dialog that asks CompanionDeviceManager to pick the device, bonds it if needed, then launches
 * the DJ plugin app. Failures and dismissals that happen while isResumed() is false are kept in flags and
 * replayed in onResume().
 */
public class CompanionDevicePairingSupportFragment extends DialogFragment {
    private static final String TAG = CompanionDevicePairingSupportFragment.class.getSimpleName();

    /**
     * Limit for CompanionDeviceManager to find a device; started at the end of
     * requestAssociation().
     */
    private static final long PAIRING_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    /**
     * Limit for bonding; started in onActivityResult() after the chooser returns OK.
     */
    private static final long BOND_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Matched in onActivityResult() to recognise the chooser result.
     */
    private static final int BLE_REQUEST_DEVICE = 42;

    /**
     * At most one receiver is registered; registerPairingReceiver() unregisters any previous one
     * first.
     */
    private PairingStateChangeReceiver pairingReceiver;
    /**
     * The receiver holds its callback only weakly; this keeps the callback alive while bonding.
     */
    private PairingStateChangeReceiver.PairingStateChangeCallback pairingCallback;
    /**
     * Non-null only while a timeout is pending; cancelTimeout() and the timeout's own run both
     * clear it.
     */
    private Handler timeoutHandler;
    /**
     * Set by dismissOrDefer() when dismissal is requested while not resumed; onResume() then
     * dismisses.
     */
    private boolean pendingDismiss;
    /**
     * Set by reportFailure() while not resumed; onResume() then shows the error dialog and skips
     * any deferred dismiss.
     */
    private boolean pendingFailure;
    /**
     * True from launching the chooser until onActivityResult() receives its request code.
     */
    private boolean pendingResult;

    /**
     * Holds only the latest progress dialog; each showProgress() replaces it, so dismissProgress()
     * closes only the most recent one.
     */
    private ProgressDialogFragment progressDialog;

    private String btFriendlyName;
    private DeviceId deviceId;
    private RemoteDeviceLog remoteLog;

    @TargetApi(26)
    private AssociationRequest createAssociationRequest(String btFriendlyName) {
        // The pattern is anchored only at the start, so a device named with the friendly name plus
        // any suffix also matches. Pattern.compile() treats the name as a regular expression.
        String pattern = "^" + btFriendlyName;
        // Devices must also offer the SPP service UUID; null is passed as the UUID mask.
        BluetoothDeviceFilter filter = new BluetoothDeviceFilter.Builder()
                .setNamePattern(Pattern.compile(pattern))
                .addServiceUuid(null, new ParcelUuid(SppConnectionContract.Fiestable.SPP_SERVICE.getUuid()))
                .build();
        // setSingleDevice(true) asks the system for one matching device rather than a list to
        // choose from.
        AssociationRequest associationRequest = new AssociationRequest.Builder()
                .addDeviceFilter(filter)
                .setSingleDevice(true)
                .build();
        return associationRequest;
    }

    private void cancelTimeout() {
        if (timeoutHandler == null) {
            return;
        }
        // Each handler carries only the one runnable posted by startTimeout(), so clearing all
        // callbacks removes just that timeout.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = null;
    }

    /**
     * Dismisses now when isResumed() holds; otherwise onResume() dismisses later.
     */
    private void dismissOrDefer() {
        if (isResumed()) {
            dismiss();
        } else {
            pendingDismiss = true;
        }
    }

    private void dismissProgress() {
        // getDialog() is null until the progress fragment creates its dialog, so all three checks
        // are needed before calling dismiss().
        if (progressDialog != null
                && progressDialog.getDialog() != null
                && progressDialog.getDialog().isShowing()) {
            progressDialog.dismiss();
        }
    }

    @TargetApi(26)
    private void handlePairingResult(Intent data) {
        // The chooser result carries the picked device under EXTRA_DEVICE.
        BluetoothDevice bluetoothDevice = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
        // Without BLUETOOTH_CONNECT this returns silently. The bond timeout started by onActivityResult() then
        // reports the failure.
        if (ContextCompat.checkSelfPermission(SongPal.getContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A device that is already bonded needs no bonding, so the app launches at once.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            launchCompanionApp();
            return;
        }
        // The receiver must be registered before createBond(), so that the BONDING to BONDED
        // broadcast is not missed.
        if (!registerPairingReceiver(bluetoothDevice.getAddress())) {
            reportFailure();
            return;
        }
        // The outcome arrives through the receiver's onPaired() or onError(), or through the bond
        // timeout if neither fires.
        bluetoothDevice.createBond();
    }

    private void launchCompanionApp() {
        Context context = getContext();
        // A detached fragment neither logs nor launches.
        if (context == null) {
            return;
        }
        if (remoteLog != null) {
            remoteLog.featureFinished(AlFeature.DJ_CONNECT_COMPANION_DEVICE_BT_PAIR);
        }
        // The plugin is launched before this dialog is dismissed, so the flow ends once the app
        // starts.
        AppLauncherUtil.launchPluginApp(context, PluginType.DJ, false);
        dismiss();
    }

    public static CompanionDevicePairingSupportFragment newInstance(@NonNull String btFriendlyName,
                                                                    @NonNull DeviceId deviceId) {
        CompanionDevicePairingSupportFragment fragment = new CompanionDevicePairingSupportFragment();
        Bundle arguments = new Bundle();
        arguments.putString("target_bt_friendly_name", btFriendlyName);
        // Stored as the UUID; onCreate() rebuilds the DeviceId only when the argument is a UUID.
        arguments.putSerializable("target_device_id_uuid", deviceId.getUuid());
        fragment.setArguments(arguments);
        return fragment;
    }

    private void startPairing() {
        SpLog.debug(TAG, "pairBtDevice : pairBtDevice() / btFriendlyName = " + btFriendlyName);
        // An empty name cannot form the device filter, so failure is reported without contacting
        // CompanionDeviceManager.
        if (TextUtils.isEmpty(btFriendlyName)) {
            SpLog.debug(TAG, "btFriendlyName is empty");
            reportFailure();
            return;
        }
        requestAssociation(btFriendlyName);
    }

    private boolean registerPairingReceiver(String address) {
        Context context = getContext();
        if (context == null) {
            SpLog.debug(TAG, "registerPairingStateChangeReceiver() : context is null.");
            return false;
        }
        if (pairingReceiver != null) {
            unregisterPairingReceiver();
        }
        // Both outcomes unregister the receiver first, so no later bond broadcasts reach this
        // callback.
        pairingCallback = new PairingStateChangeReceiver.PairingStateChangeCallback() {
            @Override
            public void onError() {
                SpLog.debug(TAG, "PairingStateChangeReceiver: onError");
                unregisterPairingReceiver();
                // Cancels the bond timeout so it cannot report a second failure after this one.
                cancelTimeout();
                reportFailure();
            }

            @Override
            public void onPaired(BluetoothDevice bluetoothDevice) {
                unregisterPairingReceiver();
                launchCompanionApp();
            }
        };
        pairingReceiver = new PairingStateChangeReceiver(address, pairingCallback);
        // The BLUETOOTH permission is the broadcastPermission, so only broadcasts from senders
        // holding it are delivered.
        context.registerReceiver(pairingReceiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
                "android.permission.BLUETOOTH", null);
        return true;
    }

    @TargetApi(26)
    private void requestAssociation(String btFriendlyName) {
        AssociationRequest associationRequest = createAssociationRequest(btFriendlyName);
        // getSystemService() returns null when the service is unavailable, and that case reports
        // failure at once.
        CompanionDeviceManager cdm = getContext().getSystemService(CompanionDeviceManager.class);
        if (cdm == null) {
            SpLog.warn(TAG, "requestPairing() leave cdm == null");
            reportFailure();
            return;
        }
        // A null handler makes the callbacks run on the calling thread's looper.
        cdm.associate(associationRequest, new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserIntentSender) {
                // When isResumed() is false the timeout is not cancelled, so it later reports a deferred
                // failure.
                if (!isResumed()) {
                    SpLog.warn(TAG, "CompanionDeviceManager.Callback #onDeviceFound : already transition to background.");
                    return;
                }

                cancelTimeout();
                try {
                    // This is set before launching the chooser so the pause it causes is not
                    // treated as a failure in onPause().
                    pendingResult = true;
                    // The chooser result returns to onActivityResult() with BLE_REQUEST_DEVICE; no
                    // fill-in intent, flags or options are passed.
                    startIntentSenderForResult(chooserIntentSender, BLE_REQUEST_DEVICE, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    SpLog.error(TAG, e);
                    reportFailure();
                }
            }

            @Override
            public void onFailure(CharSequence error) {
                SpLog.debug(TAG, "CompanionDeviceManager.Callback #onFailure : charSequence = " + error);
                cancelTimeout();
                reportFailure();
            }
        }, null);

        // A callback that arrives in time cancels this timeout; otherwise failure is reported
        // after 20 s.
        startTimeout(PAIRING_TIMEOUT_MILLIS);
    }

    private void reportFailure() {
        // The error dialog is shown now, or from onResume() via pendingFailure.
        if (isResumed()) {
            showErrorDialog();
            return;
        }
        pendingFailure = true;
    }

    private void showErrorDialog() {
        // Closes the progress dialog before the error appears; the error's positive button then
        // dismisses this whole dialog fragment.
        dismissProgress();
        new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.P4))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(@NonNull DialogInterface dialogInterface,
                                              int errorType, int buttonType) {
                        dismiss();
                    }
                })
                .build().show(getFragmentManager(), null);
    }

    private void startTimeout(long delayMillis) {
        cancelTimeout();
        // A main-looper handler makes reportFailure() and its isResumed() check run on the UI
        // thread.
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "timeoutPostDelayed fire");
                reportFailure();
                // Cleared after firing so that cancelTimeout() sees nothing pending.
                timeoutHandler = null;
            }
        }, delayMillis);
    }

    private void unregisterPairingReceiver() {
        Context context = getContext();
        // Repeated calls only log, because the receiver field is null after the first unregister.
        if (context == null || pairingReceiver == null) {
            SpLog.debug(TAG, "unregisterPairingStateChangeReceiver() : " +
                    "context:" + context +
                    ", mPairingStateChangeReceiver:" + pairingReceiver);
        } else {
            context.unregisterReceiver(pairingReceiver);
            pairingReceiver = null;
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialogFragment();
        progressDialog.show(getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLog.debug(TAG, "onCreate()");
        // Missing arguments leave the name and device id null; without a device id no remote log
        // is created, and feature logging is skipped.
        btFriendlyName = getArguments() != null ?
                getArguments().getString("target_bt_friendly_name") : null;
        Serializable id = getArguments() != null ?
                getArguments().getSerializable("target_device_id_uuid") : null;
        if (id instanceof UUID) {
            deviceId = DeviceId.of((UUID) id);
        }
        if (deviceId != null) {
            remoteLog = AlUtils.createRemoteDeviceLogForId(deviceId);
        }
        // Pairing starts on creation, so each new instance begins a fresh association request.
        showProgress();
        startPairing();
    }

    @Override
    public void onPause() {
        SpLog.debug(TAG, "onPause()");
        // Any pause other than the one caused by the chooser counts as failure and also stops the
        // pending timeout.
        if (!pendingResult) {
            cancelTimeout();
            reportFailure();
        }
        dismissProgress();
        // The receiver is removed on every pause, so bond broadcasts sent while paused are not
        // seen.
        unregisterPairingReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SpLog.debug(TAG, "onResume()");
        // A deferred failure takes priority over a deferred dismiss; the error dialog's button
        // does the dismissing instead.
        if (pendingFailure) {
            showErrorDialog();
            return;
        }
        if (pendingDismiss) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are handled only by the base class call above.
        if (requestCode == BLE_REQUEST_DEVICE) {
            pendingResult = false;
            // On OK a new progress dialog covers bonding, then the 30 s bond timeout starts.
            if (resultCode == Activity.RESULT_OK) {
                showProgress();
                handlePairingResult(data);
                startTimeout(BOND_TIMEOUT_MILLIS);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dismiss();
            } else {
                dismissOrDefer();
            }
        }
    }

    /**
     * Filters bond-state broadcasts down to one address. BONDING to BONDED becomes onPaired() and
     * BONDING to NONE becomes onError(); every other transition is ignored.
     */
    private static class PairingStateChangeReceiver extends BroadcastReceiver {

        private enum BondState {
            /**
             * Integer.MIN_VALUE matches no real bond state, so fromValue() returns UNKNOWN for any
             * unmatched value, such as the -1 default used below.
             */
            UNKNOWN(Integer.MIN_VALUE),
            BOND_NONE(BluetoothDevice.BOND_NONE),
            BOND_BONDING(BluetoothDevice.BOND_BONDING),
            BOND_BONDED(BluetoothDevice.BOND_BONDED);

            private int value;

            BondState(int value) {
                this.value = value;
            }

            public static BondState fromValue(int value) {
                for (BondState state : values()) {
                    if (state.value == value) {
                        return state;
                    }
                }
                return UNKNOWN;
            }
        }

        private interface PairingStateChangeCallback {
            void onError();

            void onPaired(BluetoothDevice bluetoothDevice);
        }

        private final String address;
        private final WeakReference<PairingStateChangeCallback> callbackRef;

        PairingStateChangeReceiver(String address, PairingStateChangeCallback callback) {
            this.address = address;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                SpLog.debug(TAG, "PairingStateChange #onReceive() : Not ACTION_BOND_STATE_CHANGED");
                return;
            }

            BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (bluetoothDevice == null) {
                SpLog.debug(TAG, "PairingStateChange #onReceive() : BluetoothDevice is null");
                return;
            }
            String address = bluetoothDevice.getAddress();
            try {
                // getName() can throw SecurityException without Bluetooth permission, so the log
                // then falls back to showing only the address.
                SpLog.debug(TAG, " * PairingStateChange : name = " + bluetoothDevice.getName() + ", address = " + address);
            } catch (SecurityException e) {
                SpLog.debug(TAG, " * PairingStateChange : name = null(SecurityException), address = " + address);
            }
            // -1 is the default when an extra is missing, and it matches no branch below.
            int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
            int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
            SpLog.debug(TAG, " * PairingStateChange : prevBondState = " + BondState.fromValue(previousBondState) + ", bondState = " + BondState.fromValue(bondState));
            // Broadcasts for other devices are dropped after they are logged.
            if (!TextUtils.equals(this.address, address)) {
                SpLog.debug(TAG, "BroadcastReceiver #onReceive() : don't target device");
                return;
            }

            PairingStateChangeCallback callback = this.callbackRef.get();
            // The callback is held only weakly; if it has been collected, the broadcast is
            // ignored.
            if (callback == null) {
                return;
            }
            // Only transitions out of BONDING are acted on. Example: BOND_BONDING (11) to
            // BOND_BONDED (12) calls onPaired(), and BOND_BONDING to BOND_NONE (10) calls
            // onError().
            if (previousBondState == BluetoothDevice.BOND_BONDING) {
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    SpLog.debug(TAG, "PairingStateChange : Success Pairing.");
                    callback.onPaired(bluetoothDevice);
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    SpLog.warn(TAG, "PairingStateChange : Failed Pairing. BondState BOND_BONDING -> BOND_NONE");
                    callback.onError();
                }
            }
        }
    }
}
