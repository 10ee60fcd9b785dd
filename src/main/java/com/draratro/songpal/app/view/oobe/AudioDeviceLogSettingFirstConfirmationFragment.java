/*
 * Runs an onboarding step where the user may open a PP page and must choose consent or no consent
 * to device log settings before going on. The arguments carry the required state and PP base URL;
 * if either is missing, the screen is replaced at once by DeviceNameEditFragment. The device and
 * its model arrive through a FoundationServiceConnectionEvent on the bus, which is subscribed for
 * the life of the view. While an app status request is pending, the processing flag and the
 * disabled Next button block input. A request starts on every resume and on each link tap, and a
 * network error shows a non-cancellable dialog whose close moves on without consent. Next sends
 * the chosen state and PP URL through RegisterEulaStatus on a worker thread and then moves on or
 * shows an error dialog.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.missions.scalar.v2.RegisterEulaStatus;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AudioDeviceLogDeviceStatusUtil;
import com.draratro.songpal.app.util.AudioDeviceLogPresenter;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.widget.OoBEIndicator;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.HttpException;
import com.squareup.otto.Subscribe;

/*
    Fragment which shows a hyperlink to PP page.
 */
public class AudioDeviceLogSettingFirstConfirmationFragment extends OobeBaseFragment implements KeyConsumer,
        OkDialogFragment.Callback {
    private static final String TAG = AudioDeviceLogSettingFirstConfirmationFragment.class.getSimpleName();

    private FoundationService foundationService;
    private DeviceId deviceId;
    private DeviceModel deviceModel;
    private Device device;
    /**
     * Starts as "en" and is replaced only when a link-tap status response arrives, so Next reports
     * an "en" URL unless the page was opened first.
     */
    private String languageCode = "en";
    /**
     * Base of the PP address; buildPpUrl appends the language code and ".html", so a base of "pp/"
     * with "en" gives "pp/en.html".
     */
    private String ppUrl;
    private AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState requiredState = null;
    private KeyProvider keyProvider;
    /**
     * Non-null while a dialog is shown; showOkDialog uses it to keep at most one dialog up, and
     * onPause or an error close clears it.
     */
    private OkDialogFragment okDialog;
    /**
     * True while a status request is outstanding; the link and both consent areas ignore taps
     * while it is set.
     */
    private boolean processing = false;

    private String buildPpUrl() {
        return ppUrl + languageCode + ".html";
    }

    public static AudioDeviceLogSettingFirstConfirmationFragment newInstance(DeviceId deviceId,
                                                                             AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState requiredState,
                                                                             String ppUrl) {
        AudioDeviceLogSettingFirstConfirmationFragment fragment = new AudioDeviceLogSettingFirstConfirmationFragment();
        Bundle args = buildArgs(deviceId, requiredState, ppUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment sets itself as target because it implements OkDialogFragment.Callback, so
     * closing the dialog leads to onDialogClosed. A second error while a dialog is up is ignored.
     */
    private void showOkDialog(int id, OkDialogFragment.Type type) {
        if (okDialog == null) {
            okDialog = new OkDialogFragment.Builder(id).setType(type).makeNotCancellable().build();
            okDialog.setTargetFragment(this, 0);
            okDialog.show(getFragmentManager(), null); // Add dialog
        }
    }

    private Unbinder unbinder;


    @BindView(R.id.first_TV_Present_Line1)
    TextView mMsgTextUp;
    @BindView(R.id.first_TV_Present_Line2)
    TextView mMsgTextDown;
    @BindView(R.id.imading_setting_link)
    TextView mPPLink;
    @BindView(R.id.first_RB_description_imading1)
    RadioButton mRadioButtonConsent;
    @BindView(R.id.first_RB_description_imading2)
    RadioButton mRadioButtonNotConsent;
    @BindView(R.id.first_BT_next)
    View mNextButton;
    @BindView(R.id.indicator)
    OoBEIndicator mIndicator;

        /**
         * Callback for link taps. Results are posted to the UI thread, and they are dropped if the
         * fragment is not resumed, since the next onResume starts a fresh request.
         */
        private final AudioDeviceLogDeviceStatusUtil.Callback statusCallback = new AudioDeviceLogDeviceStatusUtil.Callback() {
            @Override
            public void onError(final HttpException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            showOkDialog(R.string.MIRF_DetailsPP_NetworkError, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                            processing = false;
                        }
                    }
                });
            }

            @Override
            public void onDataResponse(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioDeviceLogSettingFirstConfirmationFragment.this.isResumed()) {
                            // The language code is read only after a successful response, so the
                            // opened page and later Next reports use the code the status request
                            // produced.
                            languageCode = AudioDeviceLogDeviceStatusUtil.getLanguageCode();
                            Uri uri = Uri.parse(buildPpUrl());
                            AudioDeviceLogSettingFirstConfirmationFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            // The link tap disabled Next, so it is re-enabled only if a choice
                            // already exists. Otherwise the consent areas enable it later.
                            if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                                mNextButton.setEnabled(true);
                            }
                            processing = false;
                        }
                    }
                });
            }
        };


    private void initViews(View view) {
        mIndicator.setVisibility(View.VISIBLE);

        SongPalToolbar.setActivityTitleText(
                getActivity(),
                "");
        // Next stays disabled until a consent area is tapped and no status request is pending.
        mNextButton.setEnabled(false);

        SpannableString spannableString = new SpannableString(getString(R.string.first_TV_Contents_Link));
        // The underline spans the whole link text, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mPPLink.setText(spannableString);
        mPPLink.setClickable(true);

        String modelName = device.getDeviceInfo().getModelName();

        // NEED_UPDATE shows the update texts without the model name. REQUIRED and any other state
        // show the introduction text filled with the model name.
        switch (requiredState) {
            case REQUIRED:
                mMsgTextUp.setText(getString(R.string.Imading_Introduction_3_Text_Line1, modelName));
                mMsgTextDown.setText(getString(R.string.Imading_Introduction_3_Text_Line2));
                break;
            case NEED_UPDATE:
                mMsgTextUp.setText(getString(R.string.Imading_Introduction_3_Update_Text_Line1));
                mMsgTextDown.setText(getString(R.string.Imading_Introduction_3_Update_Text_Line2));
                break;
            default:
                mMsgTextUp.setText(getString(R.string.Imading_Introduction_3_Text_Line1, modelName));
                mMsgTextDown.setText(getString(R.string.Imading_Introduction_3_Text_Line2));
        }
    }

    /**
     * With no argument bundle, both fields are nulled, which sends onCreateView down the skip
     * path.
     */
    private void readArguments() {
        deviceId = getTargetDeviceId();
        Bundle args = getArguments();
        if (args != null) {
            requiredState = (AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState)args.get("AUDIO_DEVICE_LOG_DISPLAY_STATUS");
            ppUrl = args.getString("AUDIO_DEVICE_LOG_PP_URL");
        } else {
            requiredState = null;
            ppUrl = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated before the argument check, but on the skip path it is neither
        // bound to views nor returned.
        View view = inflater.inflate(R.layout.oobe_first_fragment, container, false);
        readArguments();
        unbinder = ButterKnife.bind(this, view);
        // Registered here so onFoundationServiceBound can fill deviceModel and device, which the
        // skip path and initViews read.
        BusProvider.getBus().register(this); //for FoundationServiceConnectionEvent
        if (TextUtils.isEmpty(ppUrl) || requiredState == null) {
            SpLog.debug(TAG, "Device PP screen skipped due to invalid parameters");
            // The skip passes deviceModel as onFoundationServiceBound last set it, and returns a
            // null view because this screen is being replaced.
            replaceFragment(DeviceNameEditFragment.newInstance(deviceId,
                    DeviceUtil.getDeviceType(deviceModel)), null);
            return null;
        }
        initViews(view);
        registerKeys();
        return view;
    }

    @Override
    protected void registerKeys() {
        // Keys are registered only when the host implements KeyProvider, as captured in onAttach.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    @Override
    public void onDialogClosed(OkDialogFragment.Type type) {
        // A close that arrives after the fragment has left its activity is ignored, so no replace
        // is attempted.
        if (getActivity() == null) {
            return;
        }
        // Both the status network error and the registration failure move on to device naming
        // without recording consent. Any other dialog type is ignored.
        if (type == OkDialogFragment.Type.DEVICE_PP_NW_ERR
                || type == OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR) {
            // go next without user consent
            okDialog = null;
            replaceFragment(
                    DeviceNameEditFragment.newInstance(deviceId,
                            DeviceUtil.getDeviceType(deviceModel)), null);
        }
    }


    @Override
    protected void unregisterKeys() {
            if (keyProvider != null) {
                keyProvider.removeKeyConsumer(this);
            }
        }

    @Override
    public void onDestroyView() {
        // Tear-down mirrors onCreateView: the key consumer and bus subscription are removed before
        // the ButterKnife bindings are released.
        unregisterKeys();
        BusProvider.getBus().unregister(this); //for FoundationServiceConnectionEvent
        unbinder.unbind();
        super.onDestroyView();
    }

        @OnClick(R.id.imading_setting_link)
    void onClickTextLink() {
        // Ignored while a request is pending. Otherwise Next is disabled until the response either
        // re-enables it or an error dialog moves the flow on.
        if (!processing) {
            mNextButton.setEnabled(false);
            // fetch the status, then open the PP page
            processing = true;
            AudioDeviceLogDeviceStatusUtil.requestAppStatus(statusCallback);
        }
    }


    @OnClick(R.id.first_BT_next)
    void onClickNext(Button button) {
        // With neither button checked, getAgreeState returns null and the tap does nothing.
        if (getAgreeState() != null) {
            ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    // getAgreeState and buildPpUrl are evaluated on the worker thread when the
                    // task runs, not at the moment of the click.
                    new RegisterEulaStatus(deviceModel).updateEulaStatus(getAgreeState(), buildPpUrl(), new RegisterEulaStatus.Callback() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A result that arrives after pause is dropped, and the user
                                    // stays on this screen with the choice still set.
                                    if (isResumed()) {
                                        replaceFragment(
                                                DeviceNameEditFragment.newInstance(deviceId,
                                                        DeviceUtil.getDeviceType(deviceModel)), null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isResumed()) {
                                        showOkDialog(R.string.MIRF_DetailsPP_ErrorDialog_Message, OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @OnClick(R.id.consent_area)
    public void onClickAgree(View view) {
        if (!processing) {
            // Both buttons are set explicitly so that exactly one stays checked whichever area is
            // tapped.
            mRadioButtonConsent.setChecked(true);
            mRadioButtonNotConsent.setChecked(false);
            mNextButton.setEnabled(true);
        }
    }

    @OnClick(R.id.not_consent_area)
    public void onClickNotAgree(View view) {
        if (!processing) {
            mRadioButtonNotConsent.setChecked(true);
            mRadioButtonConsent.setChecked(false);
            mNextButton.setEnabled(true);
        }
    }

    /**
     * Consent is checked first, so AGREED wins if both buttons were checked. Returns null when
     * neither is checked.
     */
    private AudioDeviceLogPresenter.AudioDeviceLogAgreeState getAgreeState() {
        if (mRadioButtonConsent.isChecked()) {
            return AudioDeviceLogPresenter.AudioDeviceLogAgreeState.AGREED;
        } else if (mRadioButtonNotConsent.isChecked()) {
            return AudioDeviceLogPresenter.AudioDeviceLogAgreeState.NOT_AGREED;
        }
        return null;
    }



    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        // Events delivered while detached are ignored. A missing device id or service also leaves
        // deviceModel and device unchanged.
        if (isDetached()) {
            return;
        }
        this.foundationService = event.getService();

        boolean isEmpty = deviceId == null || this.foundationService == null;
        if (isEmpty) {
            return;
        }

        deviceModel = foundationService.getDeviceModel(deviceId);
        device = foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId);
    }

        @Override
    public void onResume() {
        super.onResume();
        // Every resume disables Next and blocks the consent areas until a fresh status check
        // answers. On success this callback only restores Next and does not open the PP page.
        mNextButton.setEnabled(false);
        processing = true;
        AudioDeviceLogDeviceStatusUtil.requestAppStatus(new AudioDeviceLogDeviceStatusUtil.Callback() {
            @Override
            public void onError(HttpException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            showOkDialog(R.string.MIRF_DetailsPP_NetworkError, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                            processing = false;
                        }
                    }
                });
            }

            @Override
            public void onDataResponse(String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                                mNextButton.setEnabled(true);
                            }
                            processing = false;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // The open dialog is dismissed and forgotten on pause, so showOkDialog can show a new one
        // after resume. Pending callbacks are dropped by their isResumed checks.
        if (okDialog != null) {
            okDialog.dismiss();
            okDialog = null;
        }
        super.onPause();
    }
}
