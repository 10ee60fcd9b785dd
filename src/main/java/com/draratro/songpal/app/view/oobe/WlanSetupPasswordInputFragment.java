/*
 * Runs the Wi-Fi step of device setup. It shows the SSID the phone is joined to, takes a password
 * when the network needs one and no stored password applies, and sends both to the target device.
 * The send goes over one of two BLE sequences, picked by the device's BLE capability, or through
 * OobeController when this is not a BLE setup. A worker thread then blocks on connectLatch until
 * onDeviceUpdated sees the device come back on the network. After that the worker waits for the
 * SCALAR protocol, asks about cast activation and ECIA status, and opens the completion or failure
 * screen. The bus event onSongPalServicesBound must supply foundationService, deviceModel and the
 * BLE sequences before Next is pressed. Outcomes that arrive while the fragment is not resumed are
 * parked in wlanSettingState and replayed by onResume.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.oobe.OobeController;
import com.draratro.songpal.app.cryptography.BleByteEncryptorImple;
import com.draratro.songpal.app.cryptography.EncryptorProvider;
import com.draratro.songpal.app.cryptography.PublicKeyDataProviderFactory;
import com.draratro.songpal.app.cryptography.PublicKeyType;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.missions.scalar.v2.RegisterEciaStatus;
import com.draratro.songpal.app.model.device.DDPathUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AccessPointPreference;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingExecutingDialogFragment;
import com.draratro.songpal.app.view.oobe.WlanSetupCompletionFragment.NextStep;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.McWifiSettingSequence;
import com.draratro.songpal.ble.logic.McWifiSettingSequenceError;
import com.draratro.songpal.ble.logic.McWifiSettingV2Sequence;
import com.draratro.songpal.ble.logic.McWifiSettingV2SequenceError;
import com.draratro.songpal.databinding.WlansetupPasswordinputBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.foundation.upnp.UpnpDeviceDetector;
import com.draratro.songpal.security.cryptography.ByteEncryptor;
import com.draratro.songpal.security.cryptography.CryptorFactoryAndroid;
import com.draratro.songpal.security.cryptography.PublicKeyDataProvider;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements the failure screen's listener so that dismissing that screen calls onDismissed here,
 * which changes how the next onResume treats auto input.
 */
public class WlanSetupPasswordInputFragment extends OobeBaseFragment implements LoggableScreen, WlanSetupFailureFragment.WlanSetupFailureFragmentListener {
    private static final String TAG = WlanSetupPasswordInputFragment.class.getSimpleName();
    /**
     * Bundle keys for the SSID and password of the last attempt and the auto-input flag, written
     * in onSaveInstanceState and read back in onCreateView.
     */
    private final static String KEY_EXECUTED_ACCESS_POINT = "KEY_EXECUTED_ACCESS_POINT";

    private final static String KEY_EXECUTED_PASSWORD = "KEY_EXECUTED_PASSWORD";

    private final static String KEY_AUTO_INPUT_MODE = "KEY_AUTO_INPUT_MODE";

    /**
     * EXECUTING is set by the worker once the settings are sent. COMPLETED and ERROR are set only
     * when an outcome arrives while the fragment is not resumed. onResume acts on each value, and
     * every branch that shows a result resets the state to NOT_STARTED.
     */
    private enum WlanSettingState {
        NOT_STARTED, EXECUTING, COMPLETED, ERROR
    }

    private WlansetupPasswordinputBinding binding;
    /**
     * When true, runWlanSetting takes the password stored in AccessPointPreference for the SSID
     * and the password field stays hidden. onResume sets it from AccessPointPreference.hasPassword
     * whenever the displayed SSID changes.
     */
    private boolean autoInputMode;

    /**
     * Set by onDismissed. On the next onResume with the same SSID as the last attempt, it turns
     * auto input off so that the user types the password instead.
     */
    private boolean autoInputFailed;

    // セキュリティタイプ
    private WifiUtil.SecurityType securityType = WifiUtil.SecurityType.Unknown;

    // ロック用
    private final Object lock = new Object();

    /**
     * Holds every Timer started by startMSearchTimers and startConnectDetection, guarded by lock.
     * cancelTimers cancels them all and sets the list to null, and the start methods create a
     * fresh list when it is null.
     */
    List<Timer> timers;

    // 接続検出待ち用のカウントダウンラッチ
    private CountDownLatch connectLatch;

    // 初期状態
    private WlanSettingState wlanSettingState = WlanSettingState.NOT_STARTED;
    /**
     * Stays null until onSongPalServicesBound delivers it, so every path that uses it checks for
     * null first.
     */
    private FoundationService foundationService;
    /**
     * Starts from the fragment arguments but can be replaced in onDeviceUpdated when the device
     * comes back with a new id and the same first UPnP UUID.
     */
    private DeviceId deviceId;
    private RemoteDeviceLog remoteDeviceLog;
    private DeviceModel deviceModel;

    /**
     * Written only in onDeviceUpdated, under the fragment's monitor, just before the latch is
     * released. Reset in startWlanSetting. After the await, the worker reads only this flag to
     * decide whether setup continues.
     */
    private boolean connectionDetected;

    /**
     * Set only after the settings have been sent. finishSetup uses this pair to store the
     * password, and onResume compares the current SSID against executedSsid.
     */
    private String executedSsid;
    private String executedPassword;
    private McWifiSettingSequence wlanSequence;
    private McWifiSettingV2Sequence wlanV2Sequence;

    /**
     * Chosen on the worker thread after the device reconnects and passed as a value to the
     * completion fragment. It stays UNDEFINED if no branch sets it.
     */
    private NextStep nextStep = NextStep.UNDEFINED;

    // 設定実行中ダイアログ
    private WlanSettingExecutingDialogFragment executingDialog;

    /**
     * This field and ppUrl are filled only when the ECIA status query succeeds, from the
     * presenter's setting-required state and getEulaVersion(). Otherwise null goes to the
     * completion fragment.
     */
    private EciaPresenter.SettingRequiredState settingRequiredState = null;

    private String ppUrl = null;

    /**
     * BLE setup logs the BLE Wi-Fi execution screen. Every other setup action logs the
     * network-setting execution screen.
     */
    @Override
    public AlScreen getScreen() {
        return isBleSetup() ?
                AlScreen.OOBE_BLE_WIFI_SETUP_EXECUTION :
                AlScreen.OOBE_NW_SETTING_EXECUTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面のレイアウトを決定
        binding = WlansetupPasswordinputBinding.inflateAttached(inflater, container, false);

        // Runs before bus registration because onSongPalServicesBound does nothing when deviceId
        // is null.
        loadDeviceId();

        // On recreation, the last attempt's SSID, password and auto-input flag come back, so
        // onResume can tell whether the phone is still on the same access point.
        if (savedInstanceState != null) {
            // 以前選択したアクセスポイントが含まれる画面からこの画面に戻ってきた場合
            executedSsid = savedInstanceState.getString(KEY_EXECUTED_ACCESS_POINT, null);
            executedPassword = savedInstanceState.getString(KEY_EXECUTED_PASSWORD, null);
            // Auto input mode
            autoInputMode = savedInstanceState.getBoolean(KEY_AUTO_INPUT_MODE, false);
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fa);

        // Finishes the activity when location permission is not granted. Otherwise it reads the
        // security type and hides the password fields if none are needed.
        checkLocationAndWifi();

        setupListeners();

        // Registered here and unregistered in onDestroyView, so bus events reach this fragment
        // only while its view exists.
        BusProvider.getBus().register(this);

        registerKeyConsumer();

        // <Back>ボタンが押されたときの処理
        if (binding != null) {
            binding.prevButton.getRoot().setOnClickListener(this::onBackClicked);

            // <Next>ボタンが押されたときの処理
            binding.okButton.getRoot().setOnClickListener(this::onNextClicked);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Must run before binding is set to null because it reads the remember check box.
        savePinnedState();
        cancelTimers();

        unregisterKeyConsumer();
        // Unregister from the EventBus
        BusProvider.getBus().unregister(this);
        binding = null;

        // McWifiSettingSequenceの解放
        if (wlanSequence != null) {
            wlanSequence.removeListener(wlanListener);
            wlanSequence = null;
        }

        if (wlanV2Sequence != null) {
            wlanV2Sequence.removeListener(wlanV2Listener);
            wlanV2Sequence = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        this.hideKeyboard();
        // The dialog is dropped on pause. If the state is still EXECUTING, onResume shows a new
        // one.
        dismissExecutingDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays whatever happened while the fragment was not resumed. COMPLETED and ERROR push
        // their screen once and go back to NOT_STARTED.
        switch (wlanSettingState) {
            case NOT_STARTED:
                // 現在のアクセスポイント情報を取得
                String currentSsid = WifiUtil.getCurrentSsid();
                // With no current SSID or no view, the screen is left as it is.
                if (currentSsid == null) {
                    SpLog.info(TAG, "current SSID is null");
                    return;
                }
                if (binding == null) {
                    SpLog.info(TAG, "binding is null");
                    return;
                }
                // Example: auto input with a stored password fails, the user dismisses the failure
                // screen, and onDismissed sets autoInputFailed. On resume with the same SSID, both
                // flags clear and the password field appears. If the SSID differs from the one
                // shown, auto mode and security type are recomputed for the new network.
                if (currentSsid.equals(executedSsid)) {
                    // 前回実行時と同じ現在のアクセスポイント情報だった場合
                    if (autoInputFailed) {
                        autoInputFailed = false;
                        autoInputMode = false;
                    }
                    binding.statusText.setText(currentSsid);
                } else if (!binding.statusText.getText().toString().equals(currentSsid)) {
                    // 現在のアクセスポイントが表示中のものと異なる場合
                    autoInputMode = AccessPointPreference.hasPassword(currentSsid);
                    binding.statusText.setText(currentSsid);
                    securityType = WifiUtil.getCurrentSecurityType();
                }
                // The password field is shown unless auto input is on or the network reports no
                // security. SOFT_INPUT_ADJUST_NOTHING keeps the layout from resizing when the
                // keyboard opens.
                if (isPasswordInputNeeded()) {
                    setPasswordVisible(true);
                    this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    binding.passwordInput.setFocusable(true);
                    binding.passwordInput.setFocusableInTouchMode(true);
                } else {
                    setPasswordVisible(false);
                }
                break;
            case EXECUTING:
                // Shows a fresh dialog, because onPause dismissed the previous one while the
                // worker kept running.
                showExecutingDialog();
                break;
            case COMPLETED:
                // Same push as navigateToCompletion, using the nextStep and ECIA values the worker
                // stored before the fragment lost resumed state.
                pushFragmentWithTag(WlanSetupCompletionFragment.newInstance(deviceId, nextStep.getValue(), getSetupAction(), settingRequiredState, ppUrl), null);
                wlanSettingState = WlanSettingState.NOT_STARTED;
                break;
            case ERROR:
                showFailure();
                wlanSettingState = WlanSettingState.NOT_STARTED;
                break;
            default:
                // do nothing
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The password goes into the Bundle as plain text, together with the SSID and the
        // auto-input flag.
        outState.putString(KEY_EXECUTED_ACCESS_POINT, executedSsid);
        outState.putString(KEY_EXECUTED_PASSWORD, executedPassword);
        outState.putBoolean(KEY_AUTO_INPUT_MODE, autoInputMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 画面表示をトラッキングする
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    // Wi-Fi設定処理内のタイマーを停止する。
    public void cancelTimers() {
        // Holds the same lock as the timer start methods so the list is not swapped while they add
        // to it. Called when each attempt starts and when the view is destroyed.
        synchronized (lock) {
            if (timers != null) {
                for (Timer timer : timers) {
                    // タイマー停止
                    timer.cancel();
                }
                timers = null;
            }
        }
    }

    /**
     * The device id and setup action travel in the arguments. getTargetDeviceId and getSetupAction
     * read them back.
     */
    public static WlanSetupPasswordInputFragment newInstance(final DeviceId deviceId, final DeviceModel.SetupAction action) {
        WlanSetupPasswordInputFragment fragment = new WlanSetupPasswordInputFragment();
        fragment.setArguments(createArgumentsWithAction(deviceId, action));
        return fragment;
    }

    @Override
    public void onDismissed() {
        // Only sets the flag. Its effect appears at the next onResume, when the SSID matches the
        // last attempt.
        autoInputFailed = true;
    }

    /**
     * Stores the password only when the user typed it, that is, when auto input is off and the
     * network is secured, and only when both executed values are set. Navigation is posted to the
     * main thread because this runs from the worker or from controller callbacks.
     */
    private void finishSetup() {
        if (isPasswordInputNeeded() && executedSsid != null && executedPassword != null) {
            // パスワードを記憶する。
            AccessPointPreference.savePassword(executedSsid, executedPassword);
        }
        postToMainThread(() -> {
            navigateToCompletion();
        });
    }

    /**
     * Reports a failed Wi-Fi share with the current protocol. The failure screen itself is opened
     * on the main thread.
     */
    private void failSetup() {
        postToMainThread(() -> {
            navigateToFailure();
        });
        if (remoteDeviceLog != null) {
            remoteDeviceLog.failedWifiSharing(getProtocol());
        }
    }

    private void loadDeviceId() {
        deviceId = getTargetDeviceId();
        SpLog.debug(TAG, "DeviceId: " + deviceId);
    }

    private void setupListeners() {
        if (binding == null) {
            return;
        }
        binding.passwordInput.setOnEditorActionListener(this::onEditorAction);

        // Switches the field between a visible and a masked text password, keeping TYPE_CLASS_TEXT
        // in both cases.
        binding.showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    binding.passwordInput.setInputType
                            (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    binding.passwordInput.setInputType
                            (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        binding.passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
    }

    /**
     * A null event means an IME action, and the keyboard closes only when actionId equals the
     * field's configured IME option. A non-null event closes it on any key-down. Returning true
     * consumes the event, and false leaves it to the default handling.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // エディタアクションでソフトキーボードを閉じる
        if (event == null) {
            if (actionId == textView.getImeOptions()) {
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager in = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Example: auto input off and security Unknown gives true. Security None gives false whatever
     * the auto flag is.
     */
    private boolean isPasswordInputNeeded() {
        return !autoInputMode && securityType != WifiUtil.SecurityType.None;
    }

    /**
     * GONE takes the four views out of the layout instead of only hiding them.
     */
    private void setPasswordVisible(boolean visible) {
        if (binding == null) {
            return;
        }
        if (visible) {
            binding.titleText.setVisibility(View.VISIBLE);
            binding.passwordInput.setVisibility(View.VISIBLE);
            binding.hintText.setVisibility(View.VISIBLE);
            binding.showPasswordCheck.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setVisibility(View.GONE);
            binding.passwordInput.setVisibility(View.GONE);
            binding.hintText.setVisibility(View.GONE);
            binding.showPasswordCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the soft keyboard for the password field each time it gains focus.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        // フォーカス取得時にキーボードを表示する
        if (hasFocus) {
            InputMethodManager in = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            in.showSoftInput(binding.passwordInput, 1);
        }
    }

    private void showExecutingDialog() {
        // A new dialog is created on every call and shown under the tag "Executing". Only the
        // latest one is kept for dismissExecutingDialog.
        executingDialog = new WlanSettingExecutingDialogFragment();
        executingDialog.show(getFragmentManager(), "Executing");
    }

    private void dismissExecutingDialog() {
        if (executingDialog != null) {
            executingDialog.dismiss();
            executingDialog = null;
        }
    }

    /**
     * Detaches this fragment's listeners but keeps the sequence objects. It does not count down
     * connectLatch, so a worker already waiting in runWlanSetting goes on waiting until its
     * timeout or a device update. The back-to-list dialog appears only while the fragment is
     * resumed.
     */
    private void abortSequences() {
        if (wlanSequence != null) {
            wlanSequence.removeListener(wlanListener);
        }
        if (wlanV2Sequence != null) {
            wlanV2Sequence.removeListener(wlanV2Listener);
        }
        if (isResumed()) {
            postToMainThread(this::showBackToDeviceList);
        }
    }

    /**
     * Calls refreshDevices(false) on the device registry when the service and foundation both
     * exist. The timer tasks call it to make the registry refresh at fixed delays.
     */
    private void stopFoundationSearch() {
        if (foundationService != null && foundationService.getFoundation() != null) {
            foundationService.getFoundation().getDeviceRegistry().refreshDevices(false);
        }
    }

    /**
     * Schedules two one-shot refreshes, 55 s and 75 s after the settings are sent, each on its own
     * Timer thread. Both fall inside the worker's 120 s wait for the device.
     */
    private void startMSearchTimers() {
        synchronized (lock) {
            if (timers == null) {
                timers = new ArrayList<>();
            }

            // MSEARCHタイマーを起動する
            Timer timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    SpLog.debug(TAG, "Execute first MSearch ---");
                    stopFoundationSearch();
                }
            }, 1000 * 55);

            Timer timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    SpLog.debug(TAG, "Execute second MSearch ---");
                    stopFoundationSearch();
                }
            }, 1000 * 75);

            timers.add(timer1);
            timers.add(timer2);
        }
    }

    /**
     * Five one-shot timers fire at 3000 × i ms, that is at 0, 3, 6, 9 and 12 s. The first one runs
     * immediately. They are added to timers under lock.
     */
    private void startConnectDetection() {
        synchronized (lock) {
            if (timers == null) {
                timers = new ArrayList<>();
            }
            // Each iteration copies i into count because the anonymous TimerTask can only capture
            // an effectively final local.
            for (int i = 0; i < 5; i++) {
                Timer checkTimer = new Timer();
                int count = i;
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SpLog.debug(TAG, "Execute MSearch for connect detection count: " + count);
                        stopFoundationSearch();
                    }
                }, 3000 * i);
                timers.add(checkTimer);
            }
        }
    }

    /**
     * Wi-Fi設定実行
     */
    private void startWlanSetting() {
        // Clears the previous result and the detection flag before the worker starts, so a stale
        // true from an earlier attempt cannot pass the check after the wait.
        wlanSettingState = WlanSettingState.NOT_STARTED;
        connectionDetected = false;
        ThreadProvider.execute(this::runWlanSetting);
    }

    /**
     * Protocol取得
     *
     * @return Protocol
     */
    private Protocol getProtocol() {
        // Picks the protocol used for remote logging. BLE setup gives SP_BLE. Otherwise the
        // device's BLE capability decides between TANDEM_BLE and TANDEM_BT, and UNKNOWN is used
        // when no model is loaded yet.
        if (isBleSetup()) {
            return Protocol.SP_BLE;
        }
        if (deviceModel != null) {
            return DeviceUtil.supportsLeAudio(deviceModel.getDevice().getCapability().getBleCapability()) ?
                    Protocol.TANDEM_BLE :
                    Protocol.TANDEM_BT;
        }
        return Protocol.UNKNOWN;
    }

    /**
     * Mc Wi-Fi Setting Sequenceの初期化
     */
    private void initWlanSequence() {
        // Each failed guard returns quietly and leaves the sequences null, so a later BLE
        // runWlanSetting ends in abortSequences. A device with audio output gets the first
        // sequence, one without audio output but with the extended capability gets the V2
        // sequence, and any other device gets none.
        if (foundationService == null) {
            SpLog.warn(TAG, "Foundation service is not bound");
            return;
        }
        // A local that shadows the field. It is re-read through getTargetDeviceId, not taken from
        // the field that onDeviceUpdated may have replaced.
        DeviceId deviceId = getTargetDeviceId();

        DeviceModel targetDeviceModel = foundationService.getDeviceModel(deviceId);
        if (targetDeviceModel == null) {
            SpLog.warn(TAG, "targetDeviceModel is not obtained");
            return;
        }

        BleDevice targetBleDevice = targetDeviceModel.getDevice().getBleDevice();
        if (targetBleDevice == null) {
            SpLog.warn(TAG, "targetBleDevice is not obtained");
            return;
        }

        BleCapability bleCapability = targetDeviceModel.getDevice().getCapability().getBleCapability();
        if (bleCapability == null) {
            SpLog.warn(TAG, "BleCapability not found");
            return;
        }

        if (bleCapability.getHasAudioOutput()) {
            if (wlanSequence == null) {
                CryptorFactoryAndroid cryptorFactory = new CryptorFactoryAndroid();
                // The first sequence encrypts with a key provider built from resources. When the
                // provider or the encryptor cannot be created, no sequence is built.
                PublicKeyDataProvider keyProvider = PublicKeyDataProviderFactory.create(getResources(), PublicKeyType.FY15_PAS_OAEP_SHA1_MGF1);
                if (keyProvider == null) {
                    SpLog.error(TAG, "publicKeyDataProvider == null !!!!");
                    return;
                }
                ByteEncryptor encryptor = cryptorFactory.createEncryptor(keyProvider);
                if (encryptor == null) {
                    return;
                }
                wlanSequence = McWifiSettingSequence.create(targetBleDevice, new BleByteEncryptorImple(encryptor));
                wlanSequence.addListener(wlanListener);
            }
        } else if (bleCapability.getExtendedCapable()) {
            // The V2 sequence gets an EncryptorProvider instead of a ready encryptor. Like the
            // first sequence, it is created only once per bind.
            if (wlanV2Sequence == null) {
                wlanV2Sequence = McWifiSettingV2Sequence.create(targetBleDevice, new EncryptorProvider(getResources()));
                wlanV2Sequence.addListener(wlanV2Listener);
            }
        }
    }

    private void checkLocationAndWifi() {
        // Location Permissionの確認
        if (PermissionUtil.checkPermissionWithRationale(getActivity(), PermGroup.LOCATION) != PermCondition.GRANTED) {
            SpLog.info(TAG, "Location permission denied");
            this.getActivity().finish();
            return;
        }
        // セキュリティタイプ取得
        securityType = WifiUtil.getCurrentSecurityType();

        if (!isPasswordInputNeeded()) {
            setPasswordVisible(false);
        }
    }

    private boolean isBleSetup() {
        // True only for the BLE Wi-Fi connection action. Every other action sends through
        // OobeController.
        return getSetupAction() == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION;
    }

    /**
     * Uses the activity's support fragment manager, so the dialog can be shown from the
     * main-thread post that abortSequences makes.
     */
    private void showBackToDeviceList() {
        new OkDialogFragment.Builder(R.string.h4)
                .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                .build()
                .show(getActivity().getSupportFragmentManager(), OkDialogFragment.class.getName());
    }

    /**
     * Wi-Fi設定を実行する
     */
    private void runWlanSetting() {
        // Runs on a ThreadProvider worker and blocks for a long time, up to 120 s for the latch
        // plus up to 30 s of SCALAR polling. Each exit goes through failSetup, finishSetup or
        // abortSequences.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.tryWifiSharing(getProtocol());
        }
        // Cancels the timers from any earlier attempt before this attempt starts its own.
        cancelTimers();
        // The SSID comes from the status text that onResume filled. With no view, an empty SSID is
        // sent.
        String ssid = binding != null ? binding.statusText.getText().toString() : "";
        String password = "";
        // The password is the stored one in auto mode, failing at once when none is stored.
        // Otherwise it is the typed text for a secured network, and an empty string for an open
        // one.
        if (autoInputMode) {
            password = AccessPointPreference.getPassword(ssid);
            if (password == null) {
                // パスワードの取得に失敗した場合
                SpLog.debug(TAG, "Password not found");
                failSetup();
                return;
            }
        } else if (securityType != WifiUtil.SecurityType.None) {
            password = binding != null ? binding.passwordInput.getText().toString() : "";
        }
        // In BLE setup the first sequence wins when present. With no sequence at all, the attempt
        // aborts without a failure log or a state change.
        if (isBleSetup()) {
            if (wlanSequence != null) {
                wlanSequence.startSequence(ssid, password);
            } else if (wlanV2Sequence != null) {
                wlanV2Sequence.startSequence(ssid, password);
            } else {
                abortSequences();
                return;
            }
        } else {
            OobeController oobeController = new OobeController(deviceModel);
            if (!oobeController.sendWlanSetting(ssid, securityType, password)) {
                SpLog.debug(TAG, "sendWlanSettings failed");
                failSetup();
                return;
            }
        }

        // Recorded only after sending succeeded, so a failed send leaves the previous attempt's
        // values in place.
        executedSsid = ssid;
        executedPassword = password;
        wlanSettingState = WlanSettingState.EXECUTING;

        startMSearchTimers();

        // A new latch for each attempt, with a count of 1, so one countDown from onDeviceUpdated
        // or the first sequence's failure callback releases it.
        connectLatch = new CountDownLatch(1);
        try {
            // Blocks this worker thread for up to 120 seconds. onDeviceUpdated releases it early,
            // after setting connectionDetected, and a failed Wi-Fi setting reported by the
            // sequence releases it without. The return value of await is ignored, and an
            // interrupt is swallowed, so connectionDetected alone decides whether setup goes on.
            connectLatch.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // do nothing
        }

        if (!connectionDetected) {
            // 接続が検出されなかった場合
            SpLog.debug(TAG, "WlanSettings failed");
            failSetup();
            return;
        }

        if (foundationService == null) {
            SpLog.warn(TAG, "Foundation service is not bound");
            failSetup();
            return;
        }
        if (deviceModel == null) {
            SpLog.debug(TAG, "Failed to get DeviceModel");
            failSetup();
            return;
        }

        // A device with a UPnP description that lacks scalar finishes at once with OOBE_COMPLETE.
        // A device without UPnP falls through to the SCALAR check.
        if (deviceModel.getDevice().getUpnp() != null && !deviceModel.getDevice().getUpnp().getDescription().hasScalar()) {
            nextStep = NextStep.OOBE_COMPLETE;
            finishSetup();
            return;
        }

        // Polls up to 15 times, sleeping 2 s each time, so about 30 s at most, and stops early
        // once SCALAR connects. Interrupts during the sleep are ignored.
        if (!deviceModel.isProtocolConnected(Protocol.SCALAR)) {
            SpLog.debug(TAG, "Scalar is not initialiazed.  retry...");
            int i = 0;
            for (; i < 15; i++) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                SpLog.debug(TAG, "Scalar initializing check count: " + i);
                if (deviceModel.isProtocolConnected(Protocol.SCALAR)) {
                    break;
                }
            }
        }

        // Still no SCALAR after polling is not treated as a failure: setup completes without the
        // cast or ECIA steps.
        if (!deviceModel.isProtocolConnected(Protocol.SCALAR)) {
            SpLog.warn(TAG, "Timeout -- Scalar is not initialized. Go to completion.");
            nextStep = NextStep.OOBE_COMPLETE;
            finishSetup();
            return;
        }

        OobeController oobeController = new OobeController(deviceModel);
        // An error completes directly and skips ECIA. A result picks CASTSETUP or DEVICE_NAME_EDIT
        // and then checks ECIA, which calls finishSetup itself.
        oobeController.checkNeedsCastActivate(new OobeController.CheckNeedsCastActivateCallback() {
            @Override
            public void onError() {
                nextStep = NextStep.OOBE_COMPLETE;
                finishSetup();
            }

            @Override
            public void onResult(boolean needsActivate) {
                SpLog.debug(TAG, "checkNeedsCastActivate  needsActivate: " + needsActivate);

                if (needsActivate) {
                    nextStep = NextStep.CASTSETUP;
                } else {
                    nextStep = NextStep.DEVICE_NAME_EDIT;
                }
                checkEciaStatus();
            }
        });
    }

    /**
     * Every path ends in exactly one finishSetup call: query error, query success, ECIA not
     * supported, or no model loaded. Only success fills the ECIA fields.
     */
    private void checkEciaStatus() {
        if (deviceModel != null) {
            RegisterEciaStatus eciaStatus = new RegisterEciaStatus(deviceModel);
            if (eciaStatus.isEciaSupported()) {
                eciaStatus.getEciaStatus(new RegisterEciaStatus.GetEciaStatusCallback() {
                    @Override
                    public void onError(RegisterEciaStatus.ErrorReason errorReason) {
                        finishSetup();
                    }

                    @Override
                    public void onSuccess(EciaPresenter presenter) {
                        settingRequiredState = presenter.getSettingRequiredState();
                        ppUrl = presenter.getEulaVersion();

                        finishSetup();
                    }
                });
                return;
            }
        }
        finishSetup();
    }

    private void savePinnedState() {
        // Writes back the remember choice that onSongPalServicesBound loaded, only when the
        // service, the id and the view all exist.
        if (foundationService != null && deviceId != null && binding != null) {
            foundationService.setDevicePinned(deviceId, binding.rememberCheck.isChecked());
        }
    }

    /**
     * Reached when a BLE sequence reports a disconnect. The description path is built from the
     * model name and the IP that onIpv4Address stored, and an empty path skips detection. The
     * timeout and interval values are passed as named.
     */
    private void detectUpnpDevice() {
        if (deviceModel == null) {
            SpLog.warn(TAG, "failed to mDeviceModel is null");
            return;
        }

        String modelName = deviceModel.getDevice().getCapability().getModelName();
        String ipAddress = deviceModel.getDevice().getIpAddress();
        final String ddPath = DDPathUtil.buildDdPath(modelName, ipAddress);
        if (TextUtils.isEmpty(ddPath)) {
            SpLog.warn(TAG, "failed to obtain DD url. model name: "
                    + modelName + ", ip address: " + ipAddress);
            return;
        }

        final int timeout = 40000;
        final int intervalSeconds = 15;
        UpnpDeviceDetector.detectDevice(ddPath, timeout, getContext(), intervalSeconds);
    }

    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onNextClicked(View v) {
        // The dialog goes up before the worker starts. navigateToCompletion or navigateToFailure
        // dismisses it later on the main thread.
        showExecutingDialog();
        startWlanSetting();
    }

    /**
     * When isResumed() is false, the result is parked in wlanSettingState as COMPLETED, and onResume
     * replays it later. When it is true, the state goes back to NOT_STARTED so a later resume does
     * nothing.
     */
    private void navigateToCompletion() {
        if (isResumed()) {
            dismissExecutingDialog();
            pushFragmentWithTag(WlanSetupCompletionFragment.newInstance(
                    deviceId,
                    nextStep.getValue(),
                    getSetupAction(),
                    settingRequiredState,
                    ppUrl),
                    null);
            wlanSettingState = WlanSettingState.NOT_STARTED;
        } else {
            wlanSettingState = WlanSettingState.COMPLETED;
        }
    }

    /**
     * Mirrors navigateToCompletion: it shows the failure screen when resumed, or else parks ERROR
     * for onResume.
     */
    private void navigateToFailure() {
        if (isResumed()) {
            dismissExecutingDialog();
            showFailure();
            wlanSettingState = WlanSettingState.NOT_STARTED;
        } else {
            wlanSettingState = WlanSettingState.ERROR;
        }
    }

    private void showFailure() {
        // Passes autoInputMode and this fragment as the listener, so dismissing the failure screen
        // comes back to onDismissed.
        pushFragmentWithTag(WlanSetupFailureFragment.newInstance(deviceId, autoInputMode, getSetupAction(), this), null);
    }

    /**
     * Listener for the first sequence. onConnected starts connect detection, onDisconnected starts
     * UPnP detection, onIpv4Address stores the device IP, and onWifiSettingFailed releases the
     * latch without setting connectionDetected, so the worker fails. The callbacks that log a
     * warning abort, and the empty ones are ignored.
     */
    private final McWifiSettingSequence.EventListener wlanListener = new McWifiSettingSequence.EventListener() {

        @Override
        public void onGattError(GattError error) {
        }

        @Override
        public void onDisconnected() {
            detectUpnpDevice();
        }

        @Override
        public void onDmrUuidReadFailed() {
            SpLog.warn(TAG, "McWifiSettingSequence onReadingDmrUuidFailure");
            abortSequences();
        }

        @Override
        public void onSsidInformationSent() {
            SpLog.warn(TAG, "McWifiSettingSequence onWriteSsidInformationFailure");
            abortSequences();
        }

        @Override
        public void onConnected() {
            startConnectDetection();
        }

        @Override
        public void onWifiSettingFailed() {
            SpLog.warn(TAG, "McWifiSettingSequence onNotificationConnectionStatusResultNotSuccess");
            // Locks the fragment instance, the same monitor onDeviceUpdated uses, so the null
            // check and countDown on connectLatch happen together.
            synchronized (WlanSetupPasswordInputFragment.this) {
                if (connectLatch != null) {
                    connectLatch.countDown();
                }
            }
        }

        @Override
        public void onAllPacketsSent() {
            SpLog.warn(TAG, "McWifiSettingSequence onWritePasswordInformationFailure");
            abortSequences();
        }

        @Override
        public void onIpv4Address(String ipv4Address) {
            // The stored address is what detectUpnpDevice later uses to build the description
            // path.
            deviceModel.getDevice().setIpAddress(ipv4Address);
        }

        @Override
        public void onIpv4AddressReadFailed() {
            SpLog.warn(TAG, "McWifiSettingSequence onReadingIpv4Failure");
            abortSequences();
        }

        @Override
        public void onIpv6AddressReadFailed() {
            SpLog.warn(TAG, "McWifiSettingSequence onReadingIpv6Failure");
            abortSequences();
        }

        @Override
        public void onSsidPacketsSent() {
        }

        @Override
        public void onIpv6Address(String ipv6Address) {
        }

        @Override
        public void onPasswordSent() {
        }

        @Override
        public void onDmrUuidRead(UUID uuid) {
        }

        @Override
        public void onNotificationEnabled() {
        }

        @Override
        public void onNear() {
        }

        @Override
        public void onSequenceError(McWifiSettingSequenceError error) {
            SpLog.warn(TAG, "McWifiSettingSequence onErrorOccurred");
            abortSequences();
        }

        @Override
        public void onUnexpectedNotificationState(McWifiSettingSequenceError error) {
            SpLog.warn(TAG, "McWifiSettingSequence onSubscribeConnectionStatusFailure");
            abortSequences();
        }
    };

    /**
     * Listener for the V2 sequence, mapped like the first one except in two places.
     * onConnectionFailed aborts instead of releasing the latch, and onNear aborts where the first
     * listener ignores it.
     */
    private final McWifiSettingV2Sequence.EventListener wlanV2Listener = new McWifiSettingV2Sequence.EventListener() {

        @Override
        public void onGattError(GattError error) {

        }

        @Override
        public void onDisconnected() {
            detectUpnpDevice();
        }

        @Override
        public void onDmrUuidRead() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onReadingDmrUuidFailure");
            abortSequences();
        }

        @Override
        public void onSsidFailed() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onWriteSsidInformationFailure");
            abortSequences();
        }

        @Override
        public void onConnected() {
            startConnectDetection();
        }

        @Override
        public void onConnectionFailed() {
            // Leaves connectLatch untouched, so the worker keeps waiting until the timeout and
            // then reports failure.
            SpLog.warn(TAG, "McWifiSettingV2Sequence onNotificationConnectionStatusResultNotSuccess");
            abortSequences();
        }

        @Override
        public void onPasswordEmpty() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onWritePasswordInformationFailure");
            abortSequences();
        }

        @Override
        public void onIpv4Address(String ipv4) {
            deviceModel.getDevice().setIpAddress(ipv4);
        }

        @Override
        public void onIpv4AddressRead() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onReadingIpv4Failure");
            abortSequences();
        }

        @Override
        public void onIpv6AddressRead() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onReadingIpv6Failure");
            abortSequences();
        }

        @Override
        public void onSsidSent() {

        }

        @Override
        public void onIpv6Address(String ipv6) {

        }

        @Override
        public void onPasswordSent() {

        }

        @Override
        public void onDmrUuidReceived(UUID uuid) {

        }

        @Override
        public void onStartWifiSetting() {

        }

        @Override
        public void onEndWifiSettingSent() {

        }

        @Override
        public void onKeyInformationRead() {

        }

        @Override
        public void onNotificationError(McWifiSettingV2SequenceError error) {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onSubscribeConnectionStatusFailure");
            abortSequences();
        }

        @Override
        public void onEndWifiSettingFailed() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onWriteConnectionControlEndFailure");
            abortSequences();
        }

        @Override
        public void onKeyInformationError() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onReadingKeyInformationFailure");
            abortSequences();
        }

        @Override
        public void onNear() {
            // Any onNear event from the V2 sequence ends the flow through abortSequences.
            abortSequences();
        }

        @Override
        public void onSequenceError(McWifiSettingV2SequenceError error) {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onErrorOccurred");
            abortSequences();
        }

        @Override
        public void onEncryptionError() {
            SpLog.warn(TAG, "McWifiSettingV2Sequence onEncryptionFailure");
            abortSequences();
        }
    };

    /**
     * The worker continues only when an update matches the target device by its first UPnP UUID.
     * targetSsid and updatedSsid hold those UUIDs, not network names. The model is fetched lazily
     * in case it was not available when the services were bound.
     */
    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        SpLog.debug(TAG, "onDeviceUpdated model: " + event.getDeviceModel());
        if (foundationService == null) {
            SpLog.debug(TAG, "onDeviceUpdated service null");
            return;
        }
        // DeviceModelが未取得の場合はここで取得する。
        if (deviceModel == null) {
            deviceModel = foundationService.getDeviceModel(deviceId);
            if (deviceModel == null) {
                SpLog.debug(TAG, "onDeviceUpdated DeviceModel null");
                return;
            }
        }
        Device device = event.getDeviceModel().getDevice();
        DeviceId updatedDeviceId = device.getId();

        UpnpUuid targetSsid = deviceModel.getDevice().getCapability().getFirstUpnpUuid();
        UpnpUuid updatedSsid = device.getCapability().getFirstUpnpUuid();

        SpLog.debug(TAG, "onDeviceUpdated [deviceId]target: " + deviceId + ", updated: " + updatedDeviceId);
        SpLog.debug(TAG, "onDeviceUpdated [ssid]target: " + (targetSsid != null ? targetSsid.getRaw() : "null") + ", updated: " + (updatedSsid != null ? updatedSsid.getRaw() : "null"));
        if (targetSsid != null && targetSsid.equals(updatedSsid)) {
            // The device may come back under a new id. Taking the new id and making a new remote
            // log keeps later logging and navigation on that id.
            if (!updatedDeviceId.equals(deviceId)) {
                // deviceIdが変化した場合は参照を更新する
                SpLog.debug(TAG, "DeviceId has changed. Update related information.");
                this.deviceId = updatedDeviceId;
                this.remoteDeviceLog = AlUtils.createRemoteDeviceLog(this.foundationService, this.deviceId);
            }
            this.deviceModel = event.getDeviceModel();

            // A matching device without UPnP yet does not release the latch. A later update can.
            if (deviceModel.getDevice().getUpnp() == null) {
                SpLog.debug(TAG, "onDeviceUpdated  getUpnpApi null");
                return;
            }

            // Releases when the device does not list SCALAR or its scalar object exists. Example:
            // a SCALAR-capable device whose getScalar() is still null waits for a later update.
            if (!deviceModel.getDevice().getCapability().hasProtocol(Protocol.SCALAR) ||
                    deviceModel.getDevice().getScalar() != null) {
                synchronized (this) {
                    // connectLatch is null until runWlanSetting creates it, so updates that arrive
                    // before any attempt never set connectionDetected.
                    if (connectLatch != null) {
                        SpLog.debug(TAG, "mLatch.countDown  mDeviceModel: " + deviceModel);
                        connectionDetected = true;
                        connectLatch.countDown();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Ignores the event once the fragment is detached. Without a service or a device id,
        // nothing is loaded.
        if (isDetached()) {
            return;
        }
        this.foundationService = event.getFoundationService();
        if (this.foundationService == null || this.deviceId == null) {
            return;
        }
        this.deviceModel = this.foundationService.getDeviceModel(this.deviceId);
        SpLog.debug(TAG, "onSongPalServicesBound model: " + this.deviceModel);
        this.remoteDeviceLog = AlUtils.createRemoteDeviceLog(this.foundationService, this.deviceId);
        // Needs foundationService set just above. Sequences are created only if missing, so
        // repeated bind events reuse them.
        initWlanSequence();
        if (binding != null) {
            // The remember check box and footer show only while TANDEM_BT or TANDEM_BLE is
            // connected, with the box checked from the stored pinned state.
            if (deviceModel != null && (deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                    || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE))) {
                binding.rememberCheck.setVisibility(View.VISIBLE);
                boolean isPinned = foundationService.isDevicePinned(deviceId);
                binding.rememberCheck.setChecked(isPinned);
                binding.footerText.setVisibility(View.VISIBLE);
            } else {
                binding.rememberCheck.setVisibility(View.GONE);
                binding.footerText.setVisibility(View.GONE);
            }
        }
    }
}
