/*
 * Shows a consent screen for audio device logging, with a link to the page at ppUrl and a Next
 * button that records the user's choice. The arguments from newInstance carry the device id, a
 * display status and the ppUrl base, and view creation leaves the screen when the status or URL is
 * missing. Status requests through AudioDeviceLogDeviceStatusUtil run each time y() is called and
 * on each link click, and `requesting` blocks every click except Next until a reply arrives. Next
 * sends the agree state to RegisterEulaStatus on a background thread, and error dialogs lead back
 * out of the screen. displayLanguage is saved into the arguments in z() and restored in
 * setupViews.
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
import com.draratro.songpal.app.widget.OoBEIndicator;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.HttpException;
import com.squareup.otto.Subscribe;

public class AudioDeviceLogNoticeUpdateFragment extends Fragment implements KeyConsumer, OkDialogFragment.Callback {

    private static final String LOG_TAG = AudioDeviceLogNoticeUpdateFragment.class.getSimpleName();
    /**
     * Base address from the arguments; buildPpUrl appends the language and ".html" to it.
     */
    private String ppUrl;
    /**
     * Stays "en" until a status reply or a language saved in the arguments replaces it.
     */
    private String displayLanguage = "en";
    /**
     * Null when the arguments are absent, which makes view creation skip the screen.
     */
    private AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState displayStatus = null;

    private DeviceId targetDeviceId;
    private FoundationService foundationService;
    private DeviceModel deviceModel;
    private Device device;
    private OkDialogFragment okDialogFragment;
    private KeyProvider keyProvider;
    // True while a device status request is running; user input is ignored meanwhile
    private boolean requesting = false;

    private Unbinder unbinder;


    @BindView(R.id.text_link)
    TextView mPPLink;

    @BindView(R.id.device_audiolog_notice_up_msg)
    TextView mMsgTextUp;

    @BindView(R.id.device_audiolog_notice_down_msg)
    TextView mMsgTextDown;

    @BindView(R.id.rb_consent)
    RadioButton mRadioButtonConsent;

    @BindView(R.id.rb_not_consent)
    RadioButton mRadioButtonNotConsent;

    @BindView(R.id.next)
    View mNextButton;

    @BindView(R.id.indicator)
    OoBEIndicator mIndicator;

    /**
     * Used by the link click. Each reply is posted to the main looper and acts only while t() is
     * true, so views are only touched from the main thread.
     */
    private final AudioDeviceLogDeviceStatusUtil.Callback statusCallback = new AudioDeviceLogDeviceStatusUtil.Callback() {

        @Override
        public void onFailure(HttpException exception) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (t()) {
                        // On failure `requesting` is cleared, but Next stays disabled; the
                        // dialog's result then leaves the screen.
                        showOkDialog(2131230950, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                        requesting = false;
                    }
                }
            });
        }

        @Override
        public void onSuccess(String language) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (t()) {
                        // Takes the language from AudioDeviceLogDeviceStatusUtil.getLanguage(),
                        // not from the callback argument, before building the address.
                        displayLanguage = AudioDeviceLogDeviceStatusUtil.getLanguage();
                        Uri uri = Uri.parse(buildPpUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        m().startActivity(intent);
                        // The click disabled Next, so it is re-enabled only when a choice was
                        // already made.
                        if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                            mNextButton.setEnabled(true);
                        }
                        requesting = false;
                    }
                }
            });
        }

    };

    /**
     * Plain concatenation: with ppUrl "P" and displayLanguage "de" the result is "Pde.html".
     */
    private String buildPpUrl() {
        return ppUrl + displayLanguage + ".html";
    }

    /**
     * When there is no bundle, displayStatus and ppUrl are cleared so that view creation takes the
     * skip branch; targetDeviceId keeps its earlier value.
     */
    private void loadArguments() {
        Bundle bundle = j();
        if (bundle == null) {
            SpLog.debug(LOG_TAG, "Target Id not available");
            this.displayStatus = null;
            ppUrl = null;
        } else {
            this.targetDeviceId = (DeviceId) bundle.getParcelable("TARGET_DEVICE");
            this.displayStatus = (AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState) bundle.get("AUDIO_DEVICE_LOG_DISPLAY_STATUS");
            this.ppUrl = bundle.getString("AUDIO_DEVICE_LOG_PP_URL");
        }
    }

    /**
     * The keys here must match those read in loadArguments; the status is stored as a Serializable
     * and read back with a cast.
     */
    public static AudioDeviceLogNoticeUpdateFragment newInstance(DeviceId deviceId, AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState status, String ppUrl) {
        AudioDeviceLogNoticeUpdateFragment fragment = new AudioDeviceLogNoticeUpdateFragment();
        final Bundle args = new Bundle();
        args.putParcelable("TARGET_DEVICE", deviceId);
        args.putSerializable("AUDIO_DEVICE_LOG_DISPLAY_STATUS", status);
        args.putString("AUDIO_DEVICE_LOG_PP_URL", ppUrl);
        fragment.g(args);
        return fragment;
    }

    /**
     * Holds at most one dialog. While one is referenced, later errors are dropped, and the
     * reference is cleared only in onDialogResult or z().
     */
    private void showOkDialog(int stringId, OkDialogFragment.Type type) {
        if (okDialogFragment == null) {
            okDialogFragment = new OkDialogFragment.Builder(stringId)
                    .setType(type)
                    .applyDefaults()
                    .build();
            okDialogFragment.a(this, 0);
            okDialogFragment.a(o(), null);
        }
    }

    /**
     * Next starts disabled until a consent choice is made. The link text is underlined over its
     * full length.
     */
    private void setupViews(View view) {

        mIndicator.setVisibility(View.GONE);

        SongPalToolbar.setTitle(m(), "");

        mNextButton.setEnabled(false);

        SpannableString content = new SpannableString(d(2131230793));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mPPLink.setText(content);
        mPPLink.setClickable(true);

        // The bundle from j() is non-null here, because this runs only when displayStatus is set,
        // and loadArguments sets it only from a bundle. The value is the one z() stores, so the
        // language survives the view being rebuilt.
        String savedLang = j().getString("DISPLAY_LANGUAGE");

        if (!TextUtils.isEmpty(savedLang)) {
            displayLanguage = savedLang;
        }

        mMsgTextUp.setText(d(2131231051));
        mMsgTextDown.setText(d(2131231052));
    }

    /**
     * A new Handler is made for each call. The runnable is queued even when called on the main
     * thread, so it always runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper())
                .post(runnable);
    }

    /**
     * Returns null when neither button is checked, and onClickNext then does nothing.
     */
    private AudioDeviceLogPresenter.AudioDeviceLogAgreeState getAgreeState() {
        return mRadioButtonConsent.isChecked() ? AudioDeviceLogPresenter.AudioDeviceLogAgreeState.AGREED :
                mRadioButtonNotConsent.isChecked() ? AudioDeviceLogPresenter.AudioDeviceLogAgreeState.NOT_AGREED : null;

    }

    /**
     * The order matters: arguments are loaded before the check, and views are bound before
     * setupViews uses them. The skip branch calls onBackPressed on m() and returns a null view.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2130968611, container, false);

        loadArguments();
        unbinder = ButterKnife.bind(this, contentView);
        // Registered in both branches, which matches h() unregistering without a condition.
        BusProvider.getBus().register(this);

        if (displayStatus != null
                && !TextUtils.isEmpty(ppUrl)) {
            setupViews(contentView);
            registerKeyConsumer();
        } else {
            SpLog.warn(LOG_TAG,
                    "Device PP screen skipped due to invalid parameters");

            m().onBackPressed();
            contentView = null;
        }
        return contentView;
    }

    /**
     * Does nothing unless a(Context) found a KeyProvider.
     */
    protected void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addConsumer(this);
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);

        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /**
     * Only the two error types leave the screen. The dialog reference is cleared first so a later
     * error can show a new dialog.
     */
    @Override
    public void onDialogResult(OkDialogFragment.Type type) {
        if (m() != null) {
            if (type == OkDialogFragment.Type.DEVICE_PP_NW_ERR
                    || type == OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR) {
                okDialogFragment = null;
                m().onBackPressed();
            }
        }
    }

    @Override
    public boolean consumesBack() {
        return false;
    }

    protected void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeConsumer(this);
        }
    }

    /**
     * Undoes the registrations made at view creation. unbinder is set in both branches there, so
     * unbind() has a target.
     */
    @Override
    public void h() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);

        unbinder.unbind();


        super.h();
    }

    /**
     * Ignored while a request is running. Next stays disabled until the reply arrives.
     */
    @OnClick(R.id.text_link)
    void onClickTextLink() {

        if (!requesting) {
            mNextButton.setEnabled(false);
            requesting = true;
            AudioDeviceLogDeviceStatusUtil.requestStatus(statusCallback);
        }
    }

    /**
     * Clicks on the message labels set both buttons by hand, so only one stays checked; they are
     * ignored during a request.
     */
    @OnClick(R.id.rb_consent_msg)
    public void onClickAgree(View v) {
        if (!requesting) {
            mRadioButtonConsent.setChecked(true);
            mRadioButtonNotConsent.setChecked(false);
            mNextButton.setEnabled(true);
        }
    }

    @OnClick(R.id.rb_not_consent_msg)
    public void onClickNotAgree(View v) {
        if (!requesting) {
            mRadioButtonNotConsent.setChecked(true);
            mRadioButtonConsent.setChecked(false);
            mNextButton.setEnabled(true);
        }

    }


    /**
     * The null check uses the state at click time, but getAgreeState() is read again when the
     * background task runs.
     */
    @OnClick(R.id.next)
    void onClickNext(Button button) {
        if (getAgreeState() != null) {
            ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    RegisterEulaStatus registerStatus = new RegisterEulaStatus(deviceModel);
                    // Sends the chosen state together with the address built from ppUrl and the
                    // current language.
                    registerStatus.updateEulaStatus(getAgreeState(),
                            buildPpUrl(), new RegisterEulaStatus.Callback() {
                        @Override
                        public void onSuccess() {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (t()) {
                                        m().onBackPressed();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (t()) {
                                        showOkDialog(2131230942,
                                                OkDialogFragment.Type.DEVICE_PP_COMMUNICATION_ERR);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Ignored while s() is true. deviceModel and device are filled in only when both the service
     * and targetDeviceId are non-null, and deviceModel is what RegisterEulaStatus later receives.
     */
    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        if (s()) {
            return;
        }
        foundationService = event.getService();
        if (foundationService != null) {
            if (targetDeviceId != null) {
                deviceModel = foundationService.getDeviceModel(targetDeviceId);
                device = foundationService.getFoundation().getDeviceRegistry().getDevice(targetDeviceId);
            }
        }
    }

    /**
     * Each call starts a status request and blocks input until the reply. Unlike statusCallback,
     * this success path neither opens the link nor changes displayLanguage.
     */
    @Override
    public void y() {
        super.y();

        mNextButton.setEnabled(false);
        requesting = true;
        AudioDeviceLogDeviceStatusUtil.requestStatus(new AudioDeviceLogDeviceStatusUtil.Callback() {

            @Override
            public void onFailure(HttpException exception) {

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t()) {
                            showOkDialog(2131230950, OkDialogFragment.Type.DEVICE_PP_NW_ERR);
                            requesting = false;
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String language) {

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t()) {
                            if (mRadioButtonConsent.isChecked() || mRadioButtonNotConsent.isChecked()) {
                                mNextButton.setEnabled(true);
                            }
                            requesting = false;
                        }
                    }
                });

            }
        });
    }

    /**
     * Dismisses any held dialog through a() and drops the reference, then stores displayLanguage
     * in the arguments for setupViews to restore.
     */
    @Override
    public void z() {
        if (okDialogFragment != null) {
            okDialogFragment.a();
            okDialogFragment = null;
        }
        j().putString("DISPLAY_LANGUAGE", displayLanguage);
        super.z();
    }
}
