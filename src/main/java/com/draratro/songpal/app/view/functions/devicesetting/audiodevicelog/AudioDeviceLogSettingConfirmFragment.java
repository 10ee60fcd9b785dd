/*
 * Walks the user through agreeing or declining device log collection for one target device, then
 * stores the choice. Views are bound and set up in onCreateView, while the device, its model and
 * the remote logger arrive later through the bus event from FoundationService. Tapping the link
 * first requests the device status and, on success, opens the language-specific page in a viewer.
 * Choosing a radio button enables Next, which sends the agreement state and page URL on a
 * background thread. Each asynchronous result is posted back to the main thread, and error dialogs
 * send the user back when closed.
 */
package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.AlScreen;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.LoggableScreen;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.missions.scalar.v2.RegisterEulaStatus;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AudioDeviceLogDeviceStatusUtil;
import com.draratro.songpal.app.util.AudioDeviceLogPresenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.widget.OoBEIndicator;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.HttpException;
import com.squareup.otto.Subscribe;

/**
 * Audio Device Log Setting Confirm Fragment
 */
public class AudioDeviceLogSettingConfirmFragment extends Fragment implements LoggableScreen,
                                                                              KeyConsumer, OkDialogFragment.Callback {
    private static final String TAG = AudioDeviceLogSettingConfirmFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the host context implements KeyProvider; otherwise stays null and
     * key registration is skipped.
     */
    private KeyProvider keyProvider;
    private FoundationService foundationService;
    private RemoteDeviceLog remoteLog;
    private DeviceModel deviceModel;
    private Device device;
    /**
     * Starts as "en", is replaced by the DISPLAY_LANGUAGE argument in setupViews and by the status
     * utility on a successful link request, and is written back to the arguments in z().
     */
    private String languageCode = "en";
    /**
     * Prefix taken from the current settings tree item; getPpUrl appends the language code and
     * ".html" directly, so any separator must already end this value.
     */
    private String ppBaseUrl;
    // Blocks user input while a device status request is running
    private boolean isBusy = false;

    /**
     * Stays null when the fragment has no arguments; the bus handler uses it to look up the
     * device, model and logger.
     */
    private DeviceId targetDeviceId;
    /**
     * Non-null while a dialog created here is showing, which keeps showOkDialog from stacking a
     * second one.
     */
    private OkDialogFragment okDialog;

    private Unbinder unbinder;


    @BindView(R.id.device_setting_device_log_link)
    TextView mPPLink;
    @BindView(R.id.device_setting_device_log_message_top)
    TextView mMsgTextUp;
    @BindView(R.id.device_setting_device_log_message_bottom)
    TextView mMsgTextDown;
    @BindView(R.id.device_setting_device_log_confirm_radio_button)
    RadioButton mRadioButtonConsent;
    @BindView(R.id.device_setting_device_log_not_confirm_radio_button)
    RadioButton mRadioButtonNotConsent;
    /**
     * Disabled until a consent choice exists and again while a status request runs.
     */
    @BindView(R.id.device_setting_device_log_next_button)
    View mNextButton;
    @BindView(R.id.device_setting_device_log_indicator)
    OoBEIndicator mIndicator;

    /**
     * Handles the status request started from the link, so success also refreshes the language
     * code and opens the page.
     */
    private final AudioDeviceLogDeviceStatusUtil.Callback deviceStatusCallback =
            new AudioDeviceLogDeviceStatusUtil.Callback() {
                @Override
                public void onError(HttpException e) {
                    // The utility may call back off the main thread, so view and dialog work is
                    // posted to the main looper.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops here when t() returns false, without showing a dialog or
                            // clearing isBusy.
                            if (!t()) {
                                return;
                            }
                            showOkDialog(2131230950, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                            isBusy = false;
                        }
                    });
                }

                @Override
                public void onSuccess(String s) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!t()) {
                                return;
                            }
                            // Done before building the URL so the opened page uses the language
                            // reported by the status response.
                            languageCode = AudioDeviceLogDeviceStatusUtil.getLanguageCode();
                            Uri uri = Uri.parse(getPpUrl());
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            // Next is re-enabled only when a choice was already made; if neither
                            // button is checked it stays disabled.
                            if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                                mNextButton.setEnabled(true);
                            }
                            isBusy = false;
                        }
                    });
                }
            };

    /**
     * Paired with unregisterKeyConsumer in h(); both are no-ops when no KeyProvider was captured.
     */
    private void registerKeyConsumer() {
        if ((keyProvider != null)) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void unregisterKeyConsumer() {
        if ((keyProvider != null)) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    /**
     * Reads the device id stored by newInstance; a missing bundle is only logged.
     */
    private void readTargetDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.debug(TAG, "Target Id not available");
            return;
        }
        targetDeviceId = args.getParcelable("TARGET_DEVICE");
    }

    /**
     * Stores the device id under "TARGET_DEVICE", the same key readTargetDeviceId reads back.
     */
    public static AudioDeviceLogSettingConfirmFragment newInstance(DeviceId deviceId) {
        AudioDeviceLogSettingConfirmFragment fragment = new AudioDeviceLogSettingConfirmFragment();
        Bundle args = new Bundle();
        args.putParcelable("TARGET_DEVICE", deviceId);
        fragment.g(args);
        return fragment;
    }

    /**
     * Only one dialog can be open at a time: a call while okDialog is set is ignored, and the
     * reference is cleared in onOkDialogClosed or z().
     */
    private void showOkDialog(int resId, OkDialogFragment.Type type) {
        if (okDialog == null) {
            okDialog = new OkDialogFragment.Builder(resId)
                    .setType(type)
                    .withCallback()
                    .build();
            // Sets this fragment as target so the dialog's close result reaches onOkDialogClosed.
            okDialog.setTargetFragment(this, 0);
            okDialog.show(o(), null);
        }
    }

    /**
     * Runs from onCreateView after view binding, and expects device to be set by then because the
     * upper message uses its name.
     */
    private void setupViews(View view) {
        mIndicator.setVisibility(View.GONE);
        SongPalToolbar.setTitle(getActivity(), "");

        // Keeps Next disabled until getAgreeState can return a choice.
        mNextButton.setEnabled(false);

        ppBaseUrl = SettingsProvider.getInstance().getTreeItem().getPpBaseUrl();

        SpannableString content = new SpannableString(d(2131230793));
        // Underlines the link text over its full length, from index 0 to content.length().
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mPPLink.setText(content);
        mPPLink.setClickable(true);

        // A language saved by z() takes precedence over the default "en"; an empty value keeps the
        // current code.
        String displayLanguage = getArguments().getString("DISPLAY_LANGUAGE");
        if (!TextUtils.isEmpty(displayLanguage)) {
            languageCode = displayLanguage;
        }

        // The presenter's required state picks the message pair: NEED_UPDATE gets its own texts,
        // while null, REQUIRED and any other value show the message with the device name, for
        // example a device named "Speaker".
        AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState factorItem = ((AudioDeviceLogPresenter) SettingsProvider.getInstance().getTreeItem().getPresenter()).getSettingRequiredState();
        String deviceName = device.getDeviceInfo().getName();

        if (factorItem == null) {
            mMsgTextUp.setText(getString(2131231049, deviceName));
            mMsgTextDown.setText(d(2131231050));
        } else {
            switch (factorItem) {
                case REQUIRED:
                    mMsgTextUp.setText(getString(2131231049, deviceName));
                    mMsgTextDown.setText(d(2131231050));
                    break;
                case NEED_UPDATE:
                    mMsgTextUp.setText(d(2131231051));
                    mMsgTextDown.setText(d(2131231052));
                    break;
                default:
                    mMsgTextUp.setText(getString(2131231049, deviceName));
                    mMsgTextDown.setText(d(2131231050));
                    break;
            }
        }
    }

    /**
     * Creates a Handler on the main looper for each call and posts the task, so results from
     * worker threads touch views only on the UI thread.
     */
    private void runOnMainThread(Runnable task) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Maps the two radio buttons to an agreement state; null means neither is checked, and
     * onClickNext then does nothing.
     */
    private AudioDeviceLogPresenter.AudioDeviceLogAgreeState getAgreeState() {
        if (mRadioButtonConsent.isChecked()) {
            return AudioDeviceLogPresenter.AudioDeviceLogAgreeState.AGREED;
        } else if (mRadioButtonNotConsent.isChecked()) {
            return AudioDeviceLogPresenter.AudioDeviceLogAgreeState.NOT_AGREED;
        } else {
            return null;
        }
    }

    /**
     * For example, base "docs/" with language "de" gives "docs/de.html".
     */
    private String getPpUrl() {
        return this.ppBaseUrl + this.languageCode + ".html";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968611, container, false);

        // Read before setupViews and before the bus handler can use targetDeviceId.
        readTargetDeviceId();

        // Binding must precede setupViews, which writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        BusProvider.getBus().register(this);

        setupViews(view);
        registerKeyConsumer();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /**
     * Only the two error types clear okDialog and go back; other dialog types leave the screen and
     * reference as they are.
     */
    @Override
    public void onOkDialogClosed(OkDialogFragment.Type type) {
        if (getActivity() != null) {
            if (type == OkDialogFragment.Type.DEVICE_PP_NW_ERR || type == OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR) {
                okDialog = null;
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * When t() returns false, this returns true without touching the settings tree. Otherwise it
     * moves the current setting to the parent of the current tree item, when both exist, and
     * returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (!t()) {
            return true;
        }
        if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setCurrentSetting(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        return false;
    }

    /**
     * Reports screen entry to the device logger once the service bound, or to LoggerWrapper before
     * that.
     */
    @Override
    public void f() {
        super.f();
        if (remoteLog != null) {
            remoteLog.onEnteredScreen(this);
        } else {
            SpLog.debug(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    /**
     * Reports leaving the screen through the same logger choice as f(), before calling super.g().
     */
    @Override
    public void g() {
        if (remoteLog != null) {
            remoteLog.onLeftScreen(this);
        } else {
            SpLog.debug(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.g();
    }

    /**
     * Reverses onCreateView: key consumer and bus registration end before the views are unbound.
     */
    @Override
    public void h() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        unbinder.unbind();
        super.h();
    }

    /**
     * Ignored while a status request is running; the two buttons are kept mutually exclusive by
     * hand.
     */
    @OnClick(2131689675)
    public void onClickAgree(View view) {
        if (isBusy) {
            return;
        }
        mRadioButtonConsent.setChecked(true);
        mRadioButtonNotConsent.setChecked(false);
        mNextButton.setEnabled(true);
    }

    /**
     * Unlike the radio buttons and link, this handler does not check isBusy; it relies on the
     * button being disabled.
     */
    @OnClick(R.id.device_setting_device_log_next_button)
    void onClickNext(Button button) {
        if (getAgreeState() != null) {
            // Sends the agreement off the main thread; getAgreeState and getPpUrl are evaluated
            // again inside the worker task.
            ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    new RegisterEulaStatus(deviceModel).updateEulaStatus(getAgreeState(), getPpUrl(),
                            new RegisterEulaStatus.Callback() {
                                @Override
                                public void onSuccess() {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!t() || getActivity() == null) {
                                                return;
                                            }
                                            // After a successful update the user is sent back,
                                            // provided t() holds and an activity is attached.
                                            getActivity().onBackPressed();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!t()) {
                                                return;
                                            }
                                            // Failure shows the communication error dialog, whose
                                            // closing in onOkDialogClosed also navigates back.
                                            showOkDialog(2131230942, OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR);
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    @OnClick(2131689678)
    public void onClickNotAgree(View view) {
        if (isBusy) {
            return;
        }
        mRadioButtonNotConsent.setChecked(true);
        mRadioButtonConsent.setChecked(false);
        mNextButton.setEnabled(true);
    }

    /**
     * Ignored while busy; otherwise disables Next and sets isBusy until deviceStatusCallback
     * clears it on success or error.
     */
    @OnClick(R.id.device_setting_device_log_link)
    void onClickTextLink() {
        if (isBusy) {
            return;
        }
        mNextButton.setEnabled(false);
        isBusy = true;
        AudioDeviceLogDeviceStatusUtil.requestDeviceStatus(deviceStatusCallback);
    }

    /**
     * Resolves the device, its model and the remote logger for targetDeviceId from the bound
     * service, skipped when s() returns true or the event carries no service.
     */
    @Subscribe
    public void onFoundationServiceBound(final FoundationServiceConnectionEvent event) {
        if (!s()) {
            foundationService = event.getService();
            if (foundationService != null) {
                deviceModel =  foundationService.getDeviceModel(targetDeviceId);
                device = foundationService.getFoundation().getDeviceRegistry().getDevice(targetDeviceId);
                remoteLog = AlUtils.createRemoteDeviceLog(foundationService, targetDeviceId);
            }
        }
    }

    @Override
    public AlScreen getAlScreen() {
        return AlScreen.SETTINGS;
    }

    /**
     * Starts a status request when y() runs, blocking input until it completes. Unlike the link
     * request, success here neither opens the page nor changes the language code.
     */
    @Override
    public void y() {
        super.y();
        mNextButton.setEnabled(false);
        isBusy = true;
        AudioDeviceLogDeviceStatusUtil.requestDeviceStatus(new AudioDeviceLogDeviceStatusUtil.Callback() {
            @Override
            public void onError(HttpException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!t()) {
                            return;
                        }
                        showOkDialog(2131230950, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                        isBusy = false;
                    }
                });
            }

            @Override
            public void onSuccess(String s) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!t()) {
                            return;
                        }
                        // Restores Next only if a choice already exists, matching the link
                        // callback.
                        if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                            mNextButton.setEnabled(true);
                        }
                        isBusy = false;
                    }
                });
            }
        });
    }

    /**
     * Closes any open dialog through a() and clears the reference, then saves the language code so
     * setupViews restores it when the view is created again.
     */
    @Override
    public void z() {
        if (okDialog != null) {
            okDialog.a();
            okDialog = null;
        }
        getArguments().putString("DISPLAY_LANGUAGE", this.languageCode);
        super.z();
    }
}
