/*
 * Shows the phone's current Wi-Fi SSID, asks for a password when one is needed, and sends the
 * SSID, security type and password to a target device over its Tandem link on a worker thread.
 * After a successful send the state becomes EXECUTING, a two-minute timeout is armed through the
 * Otto bus, and two device-registry refreshes are scheduled. Completion is detected when a
 * DeviceUpdateEvent arrives for a device whose first UPnP UUID matches the target's. markCompleted
 * and markError record the result and hand it to the main thread, which swaps in a completion or
 * failure screen. If the fragment is not resumed at that point, the state field holds the result
 * until onResume.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.NetworkSettingTimeoutEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.missions.tandem.SendWlanSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AccessPointPreference;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.WlansetupPasswordinputBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Implements the failure screen's listener so that a retry there reports back through onWlanRetry,
 * and KeyConsumer so it can join the activity's key provider.
 */
public class WlanSettingPasswordInputFragment extends Fragment implements KeyConsumer, LoggableScreen, WlanSettingFailureFragment.WlanSettingFragmentListener {
    private static final String logTag = "WlanSettingPasswordInputFragment";
    /**
     * One tag is used both to show the dialog in the child fragment manager and to find it again
     * after recreation in findExecutingDialog.
     */
    private static final String executingDialogTag = WlanSettingExecutingDialogFragment.class.getName();

    /**
     * NOT_STARTED covers the time before a send and after a result has been shown. EXECUTING is
     * set only after a send succeeds and lasts while waiting for a device update or the timeout.
     * COMPLETED and ERROR hold an unshown result until handleCompletion, handleFailure or onResume
     * resets the state.
     */
    private enum WlanSettingState {
        NOT_STARTED,
        EXECUTING,
        COMPLETED,
        ERROR,
    }

    /**
     * A timeout runnable that also registers itself on the bus as the producer of
     * NetworkSettingTimeoutEvent. timeoutFired is static, so the constructor's reset to false
     * applies to every instance. Whichever instance holds the producer registration therefore
     * reports the latest task's flag.
     */
    private static final class SettingTask implements Runnable {
        private static boolean timeoutFired = false;

        SettingTask() {
            timeoutFired = false;
            try {
                BusProvider.getBus().register(this);
            }
            catch(IllegalArgumentException e) {
                SpLog.debug(logTag, "SettingTask already registered");
            }
        }

        /**
         * Otto calls this when a subscriber registers, so this fragment's registration in
         * onCreateView gets the current flag at once; a false value is ignored by
         * onNetworkSettingTimeout.
         */
        @Produce
        public NetworkSettingTimeoutEvent getLastState() {
            return new NetworkSettingTimeoutEvent(timeoutFired);
        }

        /**
         * Runs on the main looper 120000 ms after a successful send, unless a newer send has
         * cancelled it with removeCallbacks.
         */
        @Override
        public void run() {
            timeoutFired = true;

            BusProvider.getBus().post(new NetworkSettingTimeoutEvent(timeoutFired));
        }
    }

    /**
     * Holds the service weakly, so the delayed posts do not keep it alive; if it is gone or has no
     * foundation when the task runs, the task does nothing.
     */
    private static final class MSearchTask implements Runnable {
        private final WeakReference<FoundationService> serviceRef;

        MSearchTask(final FoundationService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            final FoundationService service = serviceRef.get();
            if (service != null && service.getFoundation() != null) {

                service.getFoundation().getDeviceRegistry().refreshDevices(false);
            }
        }
    }

    /**
     * Also saved in onSaveInstanceState, so a result reached just before recreation is shown by
     * onResume afterwards.
     */
    private WlanSettingPasswordInputFragment.WlanSettingState state = WlanSettingPasswordInputFragment.WlanSettingState.NOT_STARTED;

    private DeviceId deviceId;
    private WifiUtil.SecurityType securityType = WifiUtil.SecurityType.Unknown;
    /**
     * Set only after a send succeeds. markCompleted uses it to store the password, and onResume
     * compares it with the current SSID.
     */
    private String executedAccessPoint; // SSID
    /**
     * The password used in the last successful send; markCompleted stores it with
     * executedAccessPoint when the user typed it.
     */
    private String executedPassword;
    /**
     * True when a stored password exists for the SSID. The stored password is then sent and the
     * password views stay hidden.
     */
    private boolean autoInputMode;
    /**
     * Set by onWlanRetry. The next onResume on the same SSID clears it and turns autoInputMode
     * off, so the user is asked to type the password.
     */
    private boolean ssidChanged;

    private KeyProvider keyProvider;
    /**
     * Kept as a field so that a new send can cancel the previous timeout task before posting its
     * own.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private SettingTask timeoutTask;
    private WlanSettingExecutingDialogFragment executingDialog;
    private FoundationService foundationService;
    private RemoteDeviceLog remoteDeviceLog;

    private WlansetupPasswordinputBinding binding;

    /**
     * Only the device UUID goes into the arguments. A null deviceId leaves the bundle empty, and
     * readTargetDeviceId then leaves deviceId unset.
     */
    public static WlanSettingPasswordInputFragment newInstance(DeviceId deviceId) {
        final WlanSettingPasswordInputFragment fragment = new WlanSettingPasswordInputFragment();

        final Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = WlansetupPasswordinputBinding.inflateAttached(inflater, container, false);

        readTargetDeviceId();

        // savedInstanceState is non-null only when the fragment is recreated; every key read here
        // matches one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            executedAccessPoint = savedInstanceState.getString("KEY_EXECUTED_ACCESS_POINT", null);
            executedPassword = savedInstanceState.getString("KEY_EXECUTED_PASSWORD", null);
            autoInputMode = savedInstanceState.getBoolean("KEY_AUTO_INPUT_MODE", false);

            WifiUtil.SecurityType sType = (WifiUtil.SecurityType) savedInstanceState.getSerializable("KEY_SECURITY_TYPE");
            securityType = sType == null ? WifiUtil.SecurityType.Unknown : sType;

            WlanSettingState sState = (WlanSettingState) savedInstanceState.getSerializable("KEY_STATE");
            state = sState == null ? WlanSettingState.NOT_STARTED : sState;
            
            // Links back to the dialog that the child fragment manager restored, so
            // dismissExecutingDialog can still close it.
            findExecutingDialog();
        }

        // If permission is not granted, return to explanation fragment
        checkLocationPermission();

        // Listeners are attached before the bus registration, because a produced timeout event can
        // arrive during register.
        bindInputListeners();

        // Must be matched by unregistering in onDestroyView, or events would reach a fragment without a
        // binding.
        BusProvider.getBus().register(this);

        // keyProvider comes from onAttach, which runs before onCreateView; it stays null when the
        // host activity is not a KeyProvider.
        attachKeyConsumer();

        // The toolbar title comes from the current settings tree item, which returnToExplanation
        // moves to its parent when the user leaves.
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());

        binding.prevButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before the send starts on a worker thread;
                // handleCompletion or handleFailure dismisses it later.
                showExecutingDialog();
                startSetting();

            }
        });

        return binding.getRoot();
    }

    /**
     * Replaces the container's content with the next screen and adds the transaction to the back
     * stack, tagged with the screen's class name. getActivity() must be non-null when this is
     * called.
     */
    protected void showFragment(Fragment nextFragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        String tag = nextFragment.getClass().getName();
        transaction.replace(R.id.Q2, nextFragment, tag);
        transaction.addToBackStack(tag).commit();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView; binding is cleared after this, and bus
        // handlers and sendSettings check it for null.
        BusProvider.getBus().unregister(this);

        detachKeyProvider();

        binding = null;
        super.onDestroyView();
    }

    private void attachKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void detachKeyProvider() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    /**
     * Any result other than GRANTED pops back to the explanation screen. Only a granted permission
     * with a live binding hides secondRow.
     */
    private void checkLocationPermission() {
        final PermCondition result = PermissionUtil.checkPermissionWithRationale(getActivity(), PermGroup.LOCATION);
        if (result != PermCondition.GRANTED) {
            SpLog.error(logTag, "Location permission denied");
            returnToExplanation();
        } else if (binding != null) {
            binding.secondRow.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns false, so this consumer never takes a key for itself.
     */
    @Override
    public boolean consumeKey() {
        return false;
    }

    /**
     * Moves the settings tree one level up when a parent exists, then pops the back stack to the
     * explanation screen's entry. Flag 1 is POP_BACK_STACK_INCLUSIVE, so that entry is removed as
     * well.
     */
    private void returnToExplanation() {
        if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        getActivity().getSupportFragmentManager().popBackStack(WlanSettingExplanationFragment.class.getName(), 1);
    }

    private void readTargetDeviceId() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            SpLog.warn(logTag, "Target Id not available");
            return;
        }
        final Serializable uuidSerializable = bundle.getSerializable("TARGET_DEVICE_UUID");
        // Only a UUID value yields a deviceId. A missing key or another type leaves the field
        // unchanged, and device lookups then use that value.
        if (uuidSerializable instanceof UUID) {
            deviceId = DeviceId.of((UUID) uuidSerializable);
        }
    }

    private void showFailureFragment() {
        // Passes this fragment as the listener, so a retry on the failure screen reaches
        // onWlanRetry.
        final WlanSettingFailureFragment fragment = WlanSettingFailureFragment.newInstance(deviceId, autoInputMode, this);

        showFragment(fragment);
    }

    /**
     * getView() must be non-null here; onPause calls this while the view still exists.
     */
    protected void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (binding != null) {
            // Only the NOT_STARTED branch refreshes the SSID and the password views; COMPLETED and
            // ERROR show a result held back while the fragment was not resumed.
            switch (state) {
                case NOT_STARTED: {
                    String ap = WifiUtil.getCurrentSsid();
                    if (ap == null) {
                        SpLog.error(logTag, "current SSID is null");
                        // With no SSID, the title and password views keep whatever they showed
                        // before.
                        return;
                    }

                    // ssid is not changed
                    if (ap.equals(executedAccessPoint)) {
                        // Once a retry has happened on the same network, the user must enter the
                        // password by hand, even if one is stored.
                        if (ssidChanged) {
                            ssidChanged = false;
                            autoInputMode = false;
                        }
                        binding.titleText.setText(ap);

                    } else if (!binding.titleText.getText().toString().equals(ap)) {
                        autoInputMode = AccessPointPreference.hasPassword(ap);
                        securityType = WifiUtil.getCurrentSecurityType();

                        binding.titleText.setText(ap);
                    }

                    if (isPasswordRequired()) {
                        setPasswordViewsVisible(true);

                        // ADJUST_NOTHING keeps the layout from resizing when the keyboard opens
                        // over the password field.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        binding.passwordInput.setFocusable(true);
                        binding.passwordInput.setFocusableInTouchMode(true);
                    } else {
                        setPasswordViewsVisible(false);
                    }
                }
                break;
                // A result reached while handleCompletion or handleFailure returned early at isResumed().
                // The state kept it, and it is shown here, then cleared.
                case COMPLETED:
                    showFragment(WlanSettingCompletionFragment.newInstance(deviceId));
                    state = WlanSettingState.NOT_STARTED;
                    break;
                case ERROR:
                    showFragment(WlanSettingFailureFragment.newInstance(deviceId, autoInputMode, this));
                    state = WlanSettingState.NOT_STARTED;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These keys are read back in onCreateView; state and securityType are stored as
        // Serializable enums.
        outState.putString("KEY_EXECUTED_ACCESS_POINT", executedAccessPoint);
        outState.putString("KEY_EXECUTED_PASSWORD", executedPassword);
        outState.putBoolean("KEY_AUTO_INPUT_MODE", autoInputMode);

        outState.putSerializable("KEY_SECURITY_TYPE", securityType);
        outState.putSerializable("KEY_STATE", state);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // remoteDeviceLog exists only once the service is bound and a deviceId is known; until
        // then the generic logger records the screen.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_NW_SETTING_EXECUTION;
    }

    /**
     * A null event means an IME action. Only the action equal to the view's imeOptions value hides
     * the keyboard and is consumed. For a hardware key, ACTION_DOWN is consumed and ACTION_UP
     * falls through to false.
     */
    private boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (event == null) {
            if (actionId == v.getImeOptions()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * rememberCheck switches the field between visible and masked password input types.
     */
    private void onShowPasswordToggled(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // move the cursor to the end
        binding.passwordInput.setSelection(binding.passwordInput.getText().length());
    }

    /**
     * Opens the soft keyboard as soon as the password field gains focus; losing focus does
     * nothing.
     */
    private void onPasswordFocusChanged(final View v, final boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Example: autoInputMode false with a secured network gives true. An open network (None) or a
     * stored password gives false.
     */
    private boolean isPasswordRequired() {
        return !autoInputMode && securityType != WifiUtil.SecurityType.None;
    }

    /**
     * Synchronized with markError on the fragment. A repeat call while COMPLETED returns early, so
     * several matching device updates produce one completion screen.
     */
    private synchronized void markCompleted() {
        if (state == WlanSettingState.COMPLETED) {
            return;
        }

        state = WlanSettingState.COMPLETED;

        // Save password
        if (isPasswordRequired()) {
            if (executedAccessPoint != null && executedPassword != null) {
                AccessPointPreference.savePassword(executedAccessPoint, executedPassword);
            }
        }

        // The fragment transaction must run on the main thread, whichever thread delivered the
        // device update.
        postToMainThread(this::handleCompletion);
    }

    /**
     * Called from the worker thread when sending fails and from the timeout event. The ERROR guard
     * stops a second failure screen.
     */
    private synchronized void markError() {
        if (state == WlanSettingState.ERROR) {
            return;
        }

        state = WlanSettingState.ERROR;

        postToMainThread(this::handleFailure);

        // The failure is logged after handleFailure is queued, using the protocol found for the
        // current deviceId.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.failedWifiSharing(getProtocol());
        }
    }

    private void dismissExecutingDialog() {
        if (executingDialog != null) {
            executingDialog.dismiss();
            executingDialog = null;
        }
    }

    private void findExecutingDialog() {
        executingDialog = (WlanSettingExecutingDialogFragment) getChildFragmentManager().findFragmentByTag(executingDialogTag);
    }

    private void showExecutingDialog() {
        executingDialog = new WlanSettingExecutingDialogFragment();
        executingDialog.show(getChildFragmentManager(), executingDialogTag);
    }

    /**
     * Resetting the state first keeps a COMPLETED or ERROR left from an earlier attempt from
     * blocking this one's markCompleted or markError.
     */
    private void startSetting() {
        state = WlanSettingState.NOT_STARTED;

        ThreadProvider.execute(this::sendSettings);

        // The refreshes are scheduled at once, whatever the result of the send running on the
        // worker thread.
        scheduleMSearch();
    }

    /**
     * Runs on a worker thread. The password is the stored one in auto-input mode, the typed one
     * for a secured network, or "" for an open network.
     */
    private void sendSettings() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.tryWifiSharing(getProtocol());
        }

        // ssid is the current wifi ssid
        final String ssid = binding != null ? binding.titleText.getText().toString() : null;

        // password to be applied to ap(ssid)
        String password = "";

        if (autoInputMode) {
            password = AccessPointPreference.getPassword(ssid != null ? ssid : "");

        } else if (securityType != WifiUtil.SecurityType.None) {
            if (binding != null) {
                password = binding.passwordInput.getText().toString();
            }
        }

        // Send WLAN Settings
        final boolean result = sendWlanSetting(password);
        // A failed send never reaches EXECUTING, so later device updates and timeouts are ignored
        // for this attempt.
        if (!result) {
            SpLog.debug(logTag, "sendWlanSettings failed");
            markError();
            return;
        }

        executedAccessPoint = ssid;
        executedPassword = password;
        state = WlanSettingState.EXECUTING;

        // Start timeout
        if (timeoutTask != null) {
            // Cancels the previous attempt's timeout, so only the latest send can time out.
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        final SettingTask task = new SettingTask();
        timeoutTask = task;
        // 2 * 60 * 1000 = 120000 ms, that is, two minutes.
        timeoutHandler.postDelayed(task, 2 * 60 * 1000);
    }

    private void handleCompletion() {
        // When not resumed, the state stays COMPLETED and onResume shows the completion screen
        // later.
        if (!isResumed()) {
            return;
        }

        dismissExecutingDialog();

        final WlanSettingCompletionFragment fragment = WlanSettingCompletionFragment.newInstance(deviceId);

        showFragment(fragment);

        state = WlanSettingState.NOT_STARTED;
    }

    private void handleFailure() {
        // When not resumed, the state stays ERROR and onResume shows the failure screen later.
        if (!isResumed()) {
            return;
        }

        dismissExecutingDialog();

        showFailureFragment();

        state = WlanSettingState.NOT_STARTED;
    }

    protected void postToMainThread(final Runnable runnable) {
        // Posts to the main looper even when already on it, so the runnable always runs after the
        // current call returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Without a bound service, nothing is scheduled. Otherwise the same task refreshes the device
     * registry 50000 ms and 75000 ms after the send starts.
     */
    private void scheduleMSearch() {
        if (foundationService == null) {
            return;
        }
        final Runnable task = new MSearchTask(foundationService);

        // 50 seconds later, send M-SEARCH
        new Handler(Looper.getMainLooper()).postDelayed(task, 50000);

        // 75 seconds later, send M-SEARCH
        new Handler(Looper.getMainLooper()).postDelayed(task, 75000);
    }

    /**
     * SPP is checked before BLE, so a device with both Tandem links reports TANDEM_BT; no service,
     * no model or neither link gives UNKNOWN.
     */
    private Protocol getProtocol() {
        if (foundationService == null) {
            return Protocol.UNKNOWN;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return Protocol.UNKNOWN;
        } else if (deviceModel.getDevice().getTandem(Transport.SPP) != null) {
            return Protocol.TANDEM_BT;
        } else if (deviceModel.getDevice().getTandem(Transport.BLE) != null) {
            return Protocol.TANDEM_BLE;
        } else {
            return Protocol.UNKNOWN;
        }
    }

    /**
     * Returns false when there is no service, device model or Tandem link. The SSID is read again
     * from the title text, or is "" if the view is gone.
     */
    private boolean sendWlanSetting(String password) {
        if (foundationService == null) {
            return false;
        }
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return false;
        }
        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return false;
        }

        final String ssid = binding != null ? binding.titleText.getText().toString() : "";
        SendWlanSetting sendWlanSetting = SendWlanSetting.create(tandem);
        return sendWlanSetting.sendWlanSetting(
                ssid, securityType, password, getContext());
    }

    /**
     * Acts only while EXECUTING. The device is matched by its first UPnP UUID rather than by its
     * id, because the update can carry a different id. If the target has no UPnP UUID, updates
     * never complete the attempt and only the timeout ends it.
     */
    @Subscribe
    public void onDeviceUpdated(final DeviceUpdateEvent event) {
        SpLog.debug(logTag, "onDeviceUpdated");
        if (state != WlanSettingState.EXECUTING) {
            return;
        }
        if (foundationService == null) {
            SpLog.debug(logTag, "onDeviceUpdated service null");
            return;
        }
        final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.debug(logTag, "onDeviceUpdated DeviceModel null");
            return;
        }
        final Device updatedDevice = event.getDeviceModel().getDevice();
        final DeviceId updatedId = updatedDevice.getId();

        final UpnpUuid targetUpnpUuid = deviceModel.getDevice().getCapability().getFirstUpnpUuid();
        final UpnpUuid updatedUpnpUuid = updatedDevice.getCapability().getFirstUpnpUuid();

        SpLog.debug(logTag, "onDeviceUpdated [deviceId]target: " + deviceId +", updated: " + updatedId);
        SpLog.debug(logTag, "onDeviceUpdated [ssid]target: " + (targetUpnpUuid != null? targetUpnpUuid.getRaw() : "null")  +", updated: " + (updatedUpnpUuid != null ? updatedUpnpUuid.getRaw() : "null"));

        if (targetUpnpUuid == null || !targetUpnpUuid.equals(updatedUpnpUuid)) {
            return;
        }

        if (!updatedId.equals(deviceId)) {
            SpLog.debug(logTag, "DeviceId has changed. Update related information.");
            // Later lookups, the completion screen and logging then use the new id.
            deviceId = updatedId;
            remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, updatedId);
        }

        DeviceModel deviceModelNew = foundationService.getDeviceModel(updatedId);
        if (deviceModelNew == null) {
            SpLog.warn(logTag, updatedId + " is already deleted from FoundationService");
            return;
        }

        // A match without UPnP support is ignored, and the attempt waits for a later update or the
        // timeout.
        if (deviceModelNew.getDevice().getUpnp() == null) {
            SpLog.debug(logTag, "onDeviceUpdated getUpnpApi null");
            return;
        }

        // A device that supports Tandem over IP completes at once, without waiting for the Scalar
        // API.
        if (deviceModelNew.getDevice().getCapability().hasProtocol(Protocol.TANDEM_IP)) {
            SpLog.debug(logTag, "onDeviceUpdated isTandemIpSupported. Go to completion.");
            markCompleted();
            return;
        }

        // Polls the Scalar API on the thread that delivered the event, up to 10 × 2000 ms = 20 s.
        // An interrupt only shortens one wait.
        if (deviceModelNew.getDevice().getScalar() == null) {
            SpLog.debug(logTag, "getScalarApi() null.  retry...");
            for (int i=0; i<10; i++) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                if (deviceModelNew.getDevice().getScalar() != null) {
                    break;
                }
            }
        }

        if (deviceModelNew.getDevice().getScalar() == null) {
            SpLog.warn(logTag, "Timeout -- getDevice().getScalarApi() == null. Go to completion.");
        }

        // Completion is marked whether or not the Scalar API appeared within the wait.
        markCompleted();
    }

    @Subscribe
    public void onNetworkSettingTimeout(final NetworkSettingTimeoutEvent event) {
        // The producer sends false on registration, which is ignored. A true value turns into an
        // error only while EXECUTING, so a timeout after completion or failure changes nothing.
        if (event.isEnabled()) {
            if (state == WlanSettingState.EXECUTING) {
                markError();
            }
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Returns without storing the service when isDetached() is true.
        if (isDetached()) {
            return;
        }

        // A null service is stored as is; remoteDeviceLog is then left unchanged, and send and
        // lookup methods return early.
        foundationService = event.getFoundationService();
        if (foundationService != null && deviceId != null) {
            remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, deviceId);
        }
    }

    private void bindInputListeners() {
        if (binding == null) {
            return;
        }
        // Listener bodies live in named methods so the binding can be checked once here.
        binding.passwordInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));


        binding.rememberCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onShowPasswordToggled(buttonView, isChecked));

        binding.passwordInput.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));
    }

    /**
     * Shows or hides the hint, the input field, the status text and rememberCheck together, so
     * they stay in the same state.
     */
    private void setPasswordViewsVisible(boolean visible) {
        if (binding == null) {
            return;
        }
        if (visible) {
            binding.hintText.setVisibility(View.VISIBLE);
            binding.passwordInput.setVisibility(View.VISIBLE);
            binding.statusText.setVisibility(View.VISIBLE);
            binding.rememberCheck.setVisibility(View.VISIBLE);
        } else {
            binding.hintText.setVisibility(View.GONE);
            binding.passwordInput.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.GONE);
            binding.rememberCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The provider is kept only when the host context implements KeyProvider;
        // attachKeyConsumer and detachKeyProvider skip a null one.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    @Override
    public void onWlanRetry() {
        // Read on the next onResume call when the SSID still matches the executed access point.
        ssidChanged = true;
    }
}
