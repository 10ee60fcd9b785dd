/*
 * Runs the Bluetooth firmware update screens, swapping an update-information view, a downloading
 * view and a transferring view inside one content area, and finally handing over to a
 * started-screen fragment. The presenter drives it by calling the view methods; most of them post
 * to the main thread and check isResumed() again before touching views. The arguments bundle holds
 * the target device UUID and the agree-button state; the show*Screen methods set the progress view
 * fields that the update*Progress methods read. A bus event creates deviceLog, and
 * setCurrentScreen uses it to log screen changes. setPresenter must come before onResume, and
 * dialog callbacks are reattached in onCreateView.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.MCUpdateDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BtFwUpdateFragment extends Fragment implements BtFwUpdateContract.View, OkDialogFragment.Callback, KeyConsumer, LoggableScreen {

    private static final String TAG = BtFwUpdateFragment.class.getSimpleName();

    /**
     * Argument key for the target device UUID, written by newInstance and read back in
     * showUpdateStartedOnSpeakerScreen and onSongPalServicesBound. If it is missing or not a UUID,
     * both readers use a null DeviceId.
     */
    private static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";
    /**
     * Argument key for whether the agree button is enabled. It lives in the arguments bundle
     * rather than a field, so every info view that createUpdateInfoView builds reads the latest
     * value. A missing key counts as enabled.
     */
    private static final String AGREE_BUTTON_ENABLE_STATE = "AGREE_BUTTON_ENABLE_STATE";

    private View rootView;

    /**
     * Points at the agree button of the most recently built info view. It stays null until
     * createUpdateInfoView runs.
     */
    private Button agreeButton;
    /**
     * The transfer and download view fields are set only by showTransferringScreen and
     * showDownloadingScreen. The progress updaters skip any of them that are still null.
     */
    private TextView transferMessageText;
    private TextView transferPercentText;
    private ProgressBar transferProgressBar;
    private TextView transferInfoText;
    private TextView downloadInfoText;
    private TextView downloadPercentText;
    private ProgressBar downloadProgressBar;
    private RemoteDeviceLog deviceLog;
    /**
     * Holds the last screen passed to setCurrentScreen. It stays null while deviceLog is null,
     * because setCurrentScreen returns before storing it.
     */
    private AlScreen currentScreen;

    private BtFwUpdateContract.Presenter presenter;
    @Nullable
    private KeyProvider keyProvider;
    /**
     * Created each time the user confirms cancelling. It is shown on the child fragment manager,
     * unlike the other dialogs here.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Set by lockToolbar once a downloading, transferring or started screen appears. Nothing in
     * this class clears it, so consumeKey ignores keys from then on.
     */
    private boolean toolbarLocked = false;

    /**
     * On confirm, the progress dialog goes up before cancelFwUpdate, so it stays visible until a
     * later warning or error dialog dismisses it. On cancel, nothing happens beyond the dialog
     * closing.
     */
    private final BtFwConfirmDialogFragment.OnClickCallback confirmCallback =
            new BtFwConfirmDialogFragment.OnClickCallback() {
                @Override
                public void onConfirm() {
                    showProgressDialog();
                    presenter.cancelFwUpdate();
                }

                @Override
                public void onCancel() {

                }
            };

    /**
     * Shared by every BtFwOkDialogFragment shown here, and reattached by restoreDialogCallbacks to
     * any dialog found under that tag.
     */
    private final BtFwOkDialogFragment.Callback okCallback = new BtFwOkDialogFragment.Callback() {
        @Override
        public void onResult(BtFwOkDialogFragment.Type type) {
            SpLog.debug(TAG, "BtFwOkDialogFragment onDismiss: " + type);
            // Results arriving after isResumed() turns false are ignored. Only a failure dialog leads to
            // exit; a confirm-type dialog just closes.
            if (!isResumed()) {
                return;
            }

            if (type == BtFwOkDialogFragment.Type.BT_FW_UPDATE_FAILED) {
                presenter.exitWithoutStartUpdate();
            }
        }
    };

    /**
     * With a null deviceId no UUID is stored, and later lookups pass a null DeviceId to
     * getDeviceModel and BtFwUpdateStartedFragment.newInstance.
     */
    public static BtFwUpdateFragment newInstance(DeviceId deviceId) {
        BtFwUpdateFragment instance = new BtFwUpdateFragment();

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_UUID, deviceId.getUuid());
        }
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Returns null until setCurrentScreen has run while deviceLog was set.
     */
    @Nullable
    @Override
    public AlScreen getScreen() {
        return currentScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // keyProvider is kept only when the host implements KeyProvider; otherwise it stays null
        // and registering and unregistering do nothing.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This registration is paired with the unregister in onDestroyView(). Another register path without a
        // matching unregister would register twice.
        BusProvider.getBus().register(this);

        rootView = inflater.inflate(R.layout.fragment_bt_fw_update, container, false);
        registerKeyConsumer();
        setToolbarTitle();
        // Dialogs already held by the fragment manager under these tags get this instance's
        // callbacks, so their results reach the current presenter calls.
        restoreDialogCallbacks();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before setPresenter was ever called.
        if (presenter != null) {
            presenter.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Always returns true, so the key is consumed even while the toolbar is locked. When unlocked
     * and the agree button is stored as disabled (the user already tapped agree), the update is
     * cancelled before exiting. If the state is still enabled, the fragment only exits.
     */
    @Override
    public boolean consumeKey() {
        if (!toolbarLocked) {
            if (!isAgreeButtonEnabled()) {
                presenter.cancelFwUpdate();
            }
            presenter.exitWithoutStartUpdate();
        }

        return true;
    }

    @Override
    public void setPresenter(BtFwUpdateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUpdateInformationWithoutEula(String version, String releaseDate,
                                                 String informationText) {
        SpLog.debug(TAG, "showUpdateInformationWithoutEula");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showUpdateInformationWithoutEula --");
                if (!isResumed()) {
                    return;
                }

                // The content area is emptied before the new view is added, so it only ever holds
                // one screen view.
                ViewGroup contentsView = rootView.findViewById(R.id.contents_area);
                View infoView = createUpdateInfoView(version, releaseDate, informationText);
                contentsView.removeAllViews();
                contentsView.addView(infoView);

                setCurrentScreen(AlScreen.BT_FW_UPDATE_NEW_FIRMWARE);
            }
        });
    }

    @Override
    public void showUpdateInformationWithEula(String version, String releaseDate,
                                              String informationText) {
        SpLog.debug(TAG, "showUpdateInformationWithEula");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showUpdateInformationWithEula --");
                if (!isResumed()) {
                    return;
                }

                ViewGroup contentsView = rootView.findViewById(R.id.contents_area);
                View infoView = createUpdateInfoView(version, releaseDate, informationText);

                // The EULA variant starts from the same info view, then reveals the link and
                // description, relabels the agree button and swaps which notice text is visible.
                TextView eulaLinkView = infoView.findViewById(R.id.eula_link);
                eulaLinkView.setText(createUnderlinedText());
                eulaLinkView.setVisibility(View.VISIBLE);
                eulaLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the only presenter call here that checks for null; the other
                        // click handlers call it directly.
                        if (presenter != null) {
                            presenter.prepareEulaInformation();
                        }
                    }
                });

                infoView.findViewById(R.id.eula_description).setVisibility(View.VISIBLE);

                ((Button) infoView.findViewById(R.id.agree_button)).setText(R.string.agree_button_with_eula);
                infoView.findViewById(R.id.notice_text).setVisibility(View.VISIBLE);
                infoView.findViewById(R.id.notice_text_without_eula).setVisibility(View.GONE);

                contentsView.removeAllViews();
                contentsView.addView(infoView);

                setCurrentScreen(AlScreen.BT_FW_UPDATE_NEW_FIRMWARE);
            }
        });
    }

    /**
     * Runs on the caller's thread without posting. The getName() tag is what
     * showUpdateStartedOnSpeakerScreen and restoreDialogCallbacks look up to find this dialog.
     */
    @Override
    public void showCancelDialog() {
        SpLog.debug(TAG, "showCancelDialog");
        if (!isResumed()) {
            return;
        }

        BtFwConfirmDialogFragment dialogFragment = new BtFwConfirmDialogFragment.Builder(R.string.confirm_cancel_update)
                .build();
        dialogFragment.setCallback(confirmCallback);
        dialogFragment.show(getFragmentManager(), BtFwConfirmDialogFragment.class.getName());
    }

    @Override
    public void showEulaScreen(final String eulaHtml) {
        SpLog.debug(TAG, "showEulaScreen");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showEulaScreen --");
                if (!isResumed()) {
                    return;
                }

                // If a EULA fragment with this tag already exists, repeated calls are ignored, so
                // EULA screens don't stack up.
                if (getFragmentManager().findFragmentByTag(BtFwEulaFragment.class.getSimpleName()) != null) {
                    return;
                }

                BtFwEulaFragment fragment = BtFwEulaFragment.newInstance(eulaHtml);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, BtFwEulaFragment.class.getSimpleName());
                // The replace is added to the back stack under the same tag, so popping it brings
                // this fragment back.
                transaction.addToBackStack(BtFwEulaFragment.class.getSimpleName());
                transaction.commit();
            }
        });
    }

    @Override
    public void showUpdateRecommendedDialog() {
        if (!isResumed()) {
            return;
        }

        // This fragment is set as target and implements OkDialogFragment.Callback; its onConfirmed
        // logs the OK tap and exits.
        OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.fw_update_recommended)
                .setType(OkDialogFragment.Type.FW_UPDATE_RECOMMENDED)
                .makeNotCancellable()
                .build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void showDownloadingScreen() {
        SpLog.debug(TAG, "showDownloadingScreen");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showDownloadingScreen --");
                if (!isResumed()) {
                    return;
                }

                // From here on, back-key handling stops and the toolbar navigation icon is hidden.
                lockToolbar();

                ViewGroup contentsView = rootView.findViewById(R.id.contents_area);
                View view = View.inflate(getContext(), R.layout.bluetoothfwupdate_download, null);
                // These references are what updateDownloadProgress writes into until the view is
                // replaced.
                downloadPercentText = view.findViewById(R.id.download_percent);
                downloadInfoText = view.findViewById(R.id.progress_label);
                downloadProgressBar = view.findViewById(R.id.download_progress_bar);
                Button cancelButton = view.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling is left to the presenter, which may answer with
                        // showCancelDialog.
                        presenter.onUpdateCancelSelected();
                    }
                });

                contentsView.removeAllViews();
                contentsView.addView(view);

                setCurrentScreen(AlScreen.BT_FW_UPDATE_DOWNLOADING);

                setUpScrollMask(view);
            }
        });
    }

    @Override
    public void showTransferringScreen() {
        SpLog.debug(TAG, "showTransferringScreen");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showTransferringScreen --");
                if (!isResumed()) {
                    return;
                }

                lockToolbar();

                ViewGroup contentsView = rootView.findViewById(R.id.contents_area);
                View view = View.inflate(getContext(), R.layout.bluetoothfwupdate_transfer, null);
                transferMessageText = view.findViewById(R.id.notice_text);

                // The first message line is formatted with the fixed value 10, and the note
                // follows on a new line.
                String text = getString(R.string.transfer_message_format, 10)
                        + "\n"
                        + getString(R.string.transfer_message_note);
                transferMessageText.setText(text);

                transferPercentText = view.findViewById(R.id.transfer_percent);
                transferInfoText = view.findViewById(R.id.progress_label);
                transferProgressBar = view.findViewById(R.id.transfer_progress_bar);
                Button cancelButton = view.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onUpdateCancelSelected();
                    }
                });

                contentsView.removeAllViews();
                contentsView.addView(view);

                setCurrentScreen(AlScreen.BT_FW_UPDATE_INSTALLING);

                setUpScrollMask(view);
            }
        });
    }

    /**
     * Posted without an isResumed() check; the null guards cover calls made before
     * showDownloadingScreen has built its views. The value is not clamped: 42 shows as the text
     * "42" and sets the bar's progress to 42.
     */
    @Override
    public void updateDownloadProgress(final int percent) {
        SpLog.debug(TAG, "updateDownloadProgress: " + percent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadPercentText != null) {
                    downloadPercentText.setText(String.valueOf(percent));
                }
                if (downloadInfoText != null) {
                    downloadInfoText.setVisibility(View.VISIBLE);
                }

                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(percent);
                }
            }
        });
    }

    /**
     * After showUpdateStartedOnSpeakerScreen clears transferPercentText, later calls still set the
     * info label and the bar but skip the percent text.
     */
    @Override
    public void updateTransferProgress(final int percent) {
        SpLog.debug(TAG, "updateTransferProgress: " + percent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (transferPercentText != null) {
                    transferPercentText.setText(String.valueOf(percent));
                }
                if (transferInfoText != null) {
                    transferInfoText.setVisibility(View.VISIBLE);
                }

                if (transferProgressBar != null) {
                    transferProgressBar.setProgress(percent);
                }
            }
        });
    }

    /**
     * Whatever the dialog type, this exits. The OK tap is logged only when deviceLog exists.
     */
    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(
                    AlUiPart.BT_FW_UPDATE_RECOMMEND_DIALOG_OK
            );
        }
        presenter.exitWithoutStartUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // There is no null check here, so setPresenter() must have been called before onResume() runs.
        presenter.start();
    }

    @Override
    public void showUpdateStartedOnSpeakerScreen(final int minutes) {
        SpLog.debug(TAG, "showUpdateStartedOnSpeakerScreen");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "showUpdateStartedOnSpeakerScreen --");
                if (!isResumed()) {
                    return;
                }


                // A cancel-confirm dialog left open is dismissed, so its onConfirm can no longer
                // call cancelFwUpdate once the started screen has taken over.
                Fragment fragment = getFragmentManager().findFragmentByTag(BtFwConfirmDialogFragment.class.getName());
                if (fragment instanceof BtFwConfirmDialogFragment) {
                    BtFwConfirmDialogFragment dialog = (BtFwConfirmDialogFragment) fragment;
                    dialog.dismiss();
                }

                lockToolbar();
                // Clearing this makes later updateTransferProgress calls skip the percent text.
                transferPercentText = null;

                DeviceId targetDeviceId = null;

                // A missing bundle, a missing key or a non-UUID value all leave targetDeviceId
                // null.
                Serializable serializable = (getArguments() != null) ? getArguments().getSerializable(TARGET_DEVICE_UUID) : null;
                if (serializable instanceof UUID) {
                    UUID uuid = (UUID) serializable;
                    targetDeviceId = DeviceId.of(uuid);
                }

                BtFwUpdateStartedFragment startedFragment = BtFwUpdateStartedFragment
                        .newInstance(minutes, targetDeviceId);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Unlike the EULA screen, this replace is not added to the back stack.
                transaction.replace(R.id.fragment_container, startedFragment, BtFwUpdateStartedFragment.class.getSimpleName());
                transaction.commit();
            }
        });
    }

    @Override
    public void openFunctionList() {
        SpLog.debug(TAG, "openFunctionList");
        // Reaching the function list is done by finishing the host activity; if the fragment is
        // detached, nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onStop() {
        // Leaving is logged only if some screen was entered, which requires deviceLog.
        if (currentScreen != null && deviceLog != null) {
            deviceLog.onLeftScreen(this);
        }
        super.onStop();
    }

    @Override
    public void showWarningDialog(final int messageStringId) {
        SpLog.debug(TAG, "showWarningDialog");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The agree state is saved and the button re-enabled in a posted block queued
                // before the resumed check, so that part is posted even when no dialog ends up
                // shown.
                saveAgreeButtonState(true);
                agreeButton.setEnabled(true);
            }
        });

        if (!isResumed()) {
            return;
        }
        // Any progress or OK dialog is cleared first, so at most one BtFwOkDialogFragment sits
        // under its tag.
        dismissProgressDialog();
        dismissOkDialog();

        // With the confirm type, okCallback does not exit when the dialog closes; the user stays
        // on the info screen with agree re-enabled.
        BtFwOkDialogFragment fragment = new BtFwOkDialogFragment.Builder(messageStringId)
                .setType(BtFwOkDialogFragment.Type.BT_FW_UPDATE_CONFIRM)
                .build();
        fragment.setCallback(okCallback);
        fragment.show(getFragmentManager(), BtFwOkDialogFragment.class.getName());
    }

    @Override
    public void showMCUpdateDialog() {
        SpLog.debug(TAG, "showMCUpdateDialog");
        if (!isResumed()) {
            return;
        }

        runOnUiThread(() -> enableAgreeButton());

        dismissProgressDialog();
        dismissOkDialog();

        MCUpdateDialogFragment fragment = MCUpdateDialogFragment.newInstance();
        // The MC dialog is shown under the BtFwOkDialogFragment tag. dismissOkDialog and
        // restoreDialogCallbacks act on the fragment found there only if it is a
        // BtFwOkDialogFragment.
        fragment.show(getFragmentManager(), BtFwOkDialogFragment.class.getName());
    }

    @Override
    public void showAppUpdateRequired() {
        SpLog.debug(TAG, "showAppUpdateRequired");
        showErrorDialog(R.string.fw_update_app_update_required);
    }

    @Override
    public void showErrorDialog(final int messageStringId) {
        SpLog.debug(TAG, "showErrorDialog");

        if (!isResumed()) {
            return;
        }

        dismissProgressDialog();

        dismissOkDialog();

        // The failed type makes okCallback call exitWithoutStartUpdate when the dialog reports its
        // result while resumed.
        BtFwOkDialogFragment fragment = new BtFwOkDialogFragment.Builder(messageStringId)
                .setType(BtFwOkDialogFragment.Type.BT_FW_UPDATE_FAILED)
                .build();
        fragment.setCallback(okCallback);
        fragment.show(getFragmentManager(), BtFwOkDialogFragment.class.getName());
    }

    /**
     * Bus subscriber that creates deviceLog when the services connect. If the service or the
     * device model is null, deviceLog stays null and every logging call here is skipped.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        FoundationService apiService = event.getFoundationService();
        if (apiService != null) {
            DeviceId targetDeviceId = null;

            Serializable serializable = (getArguments() != null)
                    ? getArguments().getSerializable(TARGET_DEVICE_UUID) : null;
            if (serializable instanceof UUID) {
                UUID uuid = (UUID) serializable;
                targetDeviceId = DeviceId.of(uuid);
            }

            DeviceModel deviceModel = apiService.getDeviceModel(targetDeviceId);
            if (deviceModel != null) {
                Device device = deviceModel.getDevice();
                deviceLog = new RemoteDeviceLog(device);
            }
        }
    }

    /**
     * The link text is used both as the pattern and as the input, and the span covers the last
     * match found. If nothing matches, start and end stay 0 and the span is empty.
     */
    private SpannableString createUnderlinedText() {
        SpannableString spannableString = new SpannableString(getString(R.string.eula_link_text));
        Pattern pattern = Pattern.compile(getString(R.string.eula_link_text));
        Matcher matcher = pattern.matcher(getString(R.string.eula_link_text));

        int start = 0;
        int end = 0;

        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }

        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Builds the shared info layout with the version as the title and the information text as the
     * message. It also reassigns agreeButton, so later enable and disable calls act on this newest
     * view.
     */
    private View createUpdateInfoView(String version, String releaseDate, String informationText) {
        View infoView = View.inflate(getContext(), R.layout.bluetoothfwupdate_information, null);
        TextView welcomTitle = infoView.findViewById(R.id.information_title);
        welcomTitle.setText(version);
        TextView welcomMessage = infoView.findViewById(R.id.information_message);
        welcomMessage.setText(informationText);


        Button skipButton = infoView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onUpdateLaterSelected();
            }
        });

        agreeButton = infoView.findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceLog != null) {
                    deviceLog.onUiPartSelected(AlUiPart.BT_FW_UPDATE_AGREE);
                }
                // The disabled state is saved before enterFwUpdateMode, so a back key arriving
                // meanwhile goes through consumeKey's cancel-then-exit path.
                saveAgreeButtonState(false);
                agreeButton.setEnabled(false);
                presenter.enterFwUpdateMode();
            }
        });

        setUpScrollMask(infoView);

        // The initial state comes from the arguments, so an info view rebuilt after an agree tap
        // stays disabled until a warning or MC dialog re-enables it.
        agreeButton.setEnabled(isAgreeButtonEnabled());

        return infoView;
    }

    /**
     * With no arguments bundle this returns false; with a bundle but no stored key it returns
     * true. newInstance always sets a bundle, so a fresh fragment starts enabled.
     */
    private boolean isAgreeButtonEnabled() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        return args.getBoolean(AGREE_BUTTON_ENABLE_STATE, true);
    }

    private void saveAgreeButtonState(boolean value) {
        Bundle args = getArguments();
        // When getArguments() yields no bundle, a fresh one goes through setArguments before it is written, the same
        // way newInstance stores its bundle.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        args.putBoolean(AGREE_BUTTON_ENABLE_STATE, value);
    }


    /**
     * The same two steps as in showWarningDialog: persist the enabled state, then apply it to the
     * current button.
     */
    private void enableAgreeButton() {
        saveAgreeButtonState(true);
        agreeButton.setEnabled(true);
    }

    /**
     * The flag is set even when there is no activity or toolbar, so consumeKey still stops acting.
     */
    private void lockToolbar() {
        toolbarLocked = true;
        Activity activity = getActivity();
        if (activity != null) {
            SongPalToolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.hideNavigationIcon();
            }
        }
    }

    private void dismissProgressDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this with no progress
        // dialog is harmless.
        if (progressDialog != null && progressDialog.getDialog() != null
                && progressDialog.getDialog().isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialogFragment();
        progressDialog.show(getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    private void dismissOkDialog() {
        // While not resumed, nothing is dismissed, and the old dialog keeps its callback.
        if (!isResumed()) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(BtFwOkDialogFragment.class.getName());
        if (fragment instanceof BtFwOkDialogFragment) {
            BtFwOkDialogFragment dialog = (BtFwOkDialogFragment) fragment;
            // Clearing the callback before dismissing keeps the replaced dialog from reaching
            // okCallback, which would call presenter.exitWithoutStartUpdate() if it was a failure dialog.
            dialog.setCallback(null);
            dialog.dismiss();
        }
    }

    private void restoreDialogCallbacks() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(BtFwConfirmDialogFragment.class.getName());
        if (fragment instanceof BtFwConfirmDialogFragment) {
            ((BtFwConfirmDialogFragment) fragment).setCallback(confirmCallback);
        }

        fragment = fm.findFragmentByTag(BtFwOkDialogFragment.class.getName());
        if (fragment instanceof BtFwOkDialogFragment) {
            ((BtFwOkDialogFragment) fragment).setCallback(okCallback);
        }
    }

    /**
     * This always posts, even when already on the main thread. The runnable therefore runs later,
     * which is why each posted block checks isResumed() again.
     */
    private void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    private void setToolbarTitle() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SongPalToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar is not null-checked here, unlike in lockToolbar.
        toolbar.setTitle(R.string.bt_fw_update_title);
    }

    /**
     * If deviceLog is null, nothing is logged and currentScreen is left unchanged. Going from
     * NEW_FIRMWARE to DOWNLOADING logs a leave and then an enter; setting the same screen twice
     * logs two enters and no leave.
     */
    private void setCurrentScreen(@NonNull AlScreen screen) {
        if (this.deviceLog == null) {
            return;
        }

        if (currentScreen != null && currentScreen != screen) {
            deviceLog.onLeftScreen(this);
        }

        this.currentScreen = screen;
        deviceLog.onEnteredScreen(this);
    }

    // Shows the mask once the first layout reveals that the content can scroll.
    public void setUpScrollMask(View view) {
        // The listener removes itself after the first layout pass, so this code only ever shows
        // the mask and never hides it again if the content later fits.
        final FrameLayout mask = view.findViewById(R.id.scroll_mask);
        final InnersizeChkScrollView scrollView = view.findViewById(R.id.scroll_view);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1)) {
                    mask.setVisibility(View.VISIBLE);
                }

                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
