/*
 * Shows the Alexa language choice for one target device: a label holding the chosen language, a
 * single-choice dialog to change it, and Back and Next buttons that hand off to the presenter. The
 * presenter is injected through setPresenter and supplies the candidate titles and tags, and the
 * fragment keeps only the selected index into those lists. onCreateView loads the candidates and
 * picks the starting index, onResume starts the presenter and onDestroy terminates it. The
 * selected tag, and whether the dialog was open, survive recreation through the saved state.
 * Screen entry and exit are logged from onStart and onStop.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupLanguageSelectionLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AlexaInitialSetupLanguageSelectionFragment extends Fragment implements AlexaInitialSetupLanguageSelectionContract.View, LoggableScreen  {
    private static final String TAG = AlexaInitialSetupLanguageSelectionFragment.class.getSimpleName();
    private static final String KEY_CURRENT_LANGUAGE = "current_language";
    private AlexaInitialSetupLanguageSelectionContract.Presenter presenter;
    private AlexaInitialSetupLanguageSelectionLayoutBinding binding;
    private AlexaController.CandidateData candidateData;
    /**
     * displayNames and languageTags are parallel lists from the same CandidateData, and
     * selectedIndex points into both. languageTags starts empty so that findLanguageIndex and
     * onSaveInstanceState can test it before any candidates load.
     */
    private List<String> displayNames;
    private List<String> languageTags = new ArrayList<>();
    private int selectedIndex;
    /**
     * The language dialog last shown; kept so that onDestroyView can dismiss it and
     * onSaveInstanceState can tell whether it is open.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private final int defaultIndex = 0;
    private static final String KEY_SHOW_DIALOG = "should_show_dialog";
    private RemoteDeviceLog remoteDeviceLog;

    public AlexaInitialSetupLanguageSelectionFragment() {
    }

    /**
     * Maps a language tag to an index into languageTags. It tries an exact match of key first.
     * Next it walks the list for the default locale's tag or, for non-English tags, a tag starting
     * with its language code. Then it tries en-US, and last it falls back to 0. Example: tags
     * [en-US, de-DE, fr-FR], key ja-JP and locale de-AT give 1 by the prefix rule. Locale en-GB
     * gives 0 by the en-US fallback, since en tags never match by prefix. With no candidates it
     * returns 0.
     */
    private int findLanguageIndex(String key) {
        if (languageTags.isEmpty()) {
            return defaultIndex;
        }
        int idx = languageTags.indexOf(key);
        if (idx > -1) {
            return idx;
        }

        Locale currentLocale = Locale.getDefault();
        SpLog.debug(TAG, "current locale:" + currentLocale.toString()
                + ", languageTag:" + currentLocale.toLanguageTag()
                + ", language:" + currentLocale.getLanguage());
        // Both checks run per tag in list order, so an earlier prefix match wins over a later
        // exact match.
        for (String tag : languageTags) {
            if (tag.equals(currentLocale.toLanguageTag())) {
                return languageTags.indexOf(tag);
            }
            if (tag.startsWith(currentLocale.getLanguage()) && !tag.startsWith("en")) {
                return languageTags.indexOf(tag);
            }
        }
        int defaultLocale = languageTags.indexOf(Locale.US.toLanguageTag());
        if (defaultLocale > -1) {
            return defaultLocale;
        }
        return defaultIndex;
    }

    /**
     * Pulls candidates from the presenter and sets the starting selection from the device's
     * current value. When restoring, the tag saved in onSaveInstanceState overrides it. While the
     * presenter has no candidate data this does nothing, so the label stays unset and the lists
     * keep their old values.
     */
    private void loadCandidates(@Nullable Bundle bundle) {
        if (presenter != null) {
            this.candidateData = presenter.getCandidateData();
            if (candidateData != null) {
                this.displayNames = candidateData.getTitles();
                this.languageTags = candidateData.getValues();
                selectedIndex = findLanguageIndex(candidateData.getCurrentValue());

                if (bundle != null) {
                    selectedIndex = findLanguageIndex(bundle.getString(KEY_CURRENT_LANGUAGE));
                }
                if (binding != null) {
                    binding.label.setText(displayNames.get(selectedIndex));
                }
            }
        }
    }

    private void onLanguageFieldClick(View view) {
        showLanguageDialog();
    }

    private void onBackClick(View view) {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    private void onNextClick(View view) {
        if (presenter != null) {
            presenter.setLanguage(selectedIndex);
        }
    }

    /**
     * The device UUID goes into the arguments so it survives fragment recreation; onCreateView
     * reads it back to build the device-specific log.
     */
    public static AlexaInitialSetupLanguageSelectionFragment newInstance(@NonNull DeviceId targetDeviceId) {
        SpLog.debug(TAG, "newInstance");
        AlexaInitialSetupLanguageSelectionFragment instance = new AlexaInitialSetupLanguageSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_device_id_uuid", targetDeviceId.getUuid());
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Called from onCreateView only when the presenter reports master support, switching the
     * description to the language selection title.
     */
    private void showLanguageHint() {
        if (binding != null) {
            binding.description.setText(R.string.alexa_language_selection_title);
        }
    }

    /**
     * Builds a new single-choice dialog each time, with the current selection checked. Picking an
     * item updates selectedIndex and the label and closes the dialog. Returns early until
     * candidates have loaded.
     */
    private void showLanguageDialog() {
        if (displayNames == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.alexa_language_selection_title);
        builder.setSingleChoiceItems(displayNames.toArray(new String[displayNames.size()]), selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        if (binding != null) {
                            binding.label.setText(displayNames.get(selectedIndex));
                        }
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showGenericError() {
        String errorMessage = getString(R.string.alexa_error_general);
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(errorMessage)
                .build();
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void showErrorForCode(int code) {
        String errorMessage;
        // One specific error code gets its own message; every other code shows the general error.
        if (code == 40205) {
            errorMessage = getString(R.string.alexa_error_for_code);
        } else {
            errorMessage = getString(R.string.alexa_error_general);
        }
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(errorMessage)
                .build();
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void showProgress() {
        // Skipped unless resumed, because showing a dialog fragment commits a transaction, which
        // fails once state has been saved. The class-name tag is what hideProgress looks up to
        // dismiss it.
        if (!isResumed()) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        DialogFragment progressDialog = new AlexaProgressDialog.Builder().showProgress().build();
        String progressDialogTag = AlexaProgressDialog.class.getName();
        fragmentTransaction.addToBackStack(progressDialogTag);
        progressDialog.show(fragmentTransaction, progressDialogTag);
    }

    @Override
    public void hideProgress() {
        if (isResumed()) {
            FragmentManager fm = getChildFragmentManager();
            DialogFragment progressFragment = (AlexaProgressDialog) fm.findFragmentByTag(AlexaProgressDialog.class.getName());
            if (progressFragment != null && progressFragment.getShowsDialog()) {
                // dismissAllowingStateLoss does not fail if state was already saved.
                progressFragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_LANGUAGE_SELECT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = AlexaInitialSetupLanguageSelectionLayoutBinding.inflate(inflater, container, false);
        if (getArguments() != null) {
            final UUID targetDeviceId = (UUID) getArguments().getSerializable("target_device_id_uuid");
            if (targetDeviceId != null) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(targetDeviceId));
            }
        }
        loadCandidates(savedInstanceState);
        @Nullable AlexaInitialSetupLanguageSelectionContract.Presenter presenter = this.presenter;
        if (presenter != null && presenter.isRegistered()) {
            showLanguageHint();
        }
        if (savedInstanceState != null) {
            // Reopens the dialog that onDestroyView dismissed, if it was open when state was
            // saved.
            if (savedInstanceState.getBoolean(KEY_SHOW_DIALOG, false)) {
                showLanguageDialog();
            }
        }
        binding.label.setOnClickListener(view -> onLanguageFieldClick(view));
        binding.button.setOnClickListener(view -> onBackClick(view));
        binding.secondButton.setOnClickListener(view -> onNextClick(view));
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        @Nullable AlexaInitialSetupLanguageSelectionContract.Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        // Clearing the binding makes the null checks elsewhere skip view updates once the view is
        // gone. The dialog is dismissed so it does not outlive the view.
        binding = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public RequestContext getRequestContext() {
        return RequestContext.create(getActivity());
    }

    @Override
    public void setPresenter(AlexaInitialSetupLanguageSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        @Nullable AlexaInitialSetupLanguageSelectionContract.Presenter presenter = this.presenter;
        // The presenter's start clears its pending-authorization flag each time the screen
        // resumes.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        SpLog.debug(TAG, "onSaveInstanceState");
        if (!languageTags.isEmpty()) {
            // Saves the tag rather than the index, so loadCandidates looks the language up again
            // by findLanguageIndex after recreation. Nothing is saved before candidates load.
            outState.putString(KEY_CURRENT_LANGUAGE, languageTags.get(selectedIndex));
            if (dialog != null && dialog.isShowing()) {
                outState.putBoolean(KEY_SHOW_DIALOG, true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs against the target device when its id came in the arguments, and otherwise through
        // the generic logger; onStop makes the same choice.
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
}
