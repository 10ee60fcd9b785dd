/*
 * Runs a dialog-style voice search against one target device and hands the recognized keyword back
 * to the calling screen as an activity result. onCreate takes a service reference from the
 * application, reads the target device UUID and the action, and sets up the views. onResume
 * registers on the event bus, and a services-bound event that arrives while resumed lets
 * attachController fetch the device's controller and start recognition. Controller callbacks are
 * reposted to the UI thread, where the resumed flag and the controller reference decide whether
 * any view is touched. On success the result is code 1 with the keyword; errors produce code 2
 * with a message, and onPause detaches the controller.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionCancelEvent;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionError;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionEvent;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionListener;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionMode;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionState;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionType;
import com.draratro.songpal.app.controller.speechrecognition.TobSpeechRecognitionController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.databinding.DialogVoiceRecogCustomBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as the controller's listener only between attachController and onPause, and as the help
 * dialog's listener so that confirming the help text can restart recognition.
 */
public class TobSpeechRecognitionActivity extends AppCompatActivity
        implements SpeechRecognitionListener,
        SpeechRecognitionHelpDialogFragment.SpeechRecognitionHelpDialogFragmentListener {

    private static final String CLASS_NAME =
            TobSpeechRecognitionActivity.class.getName();

    /**
     * Controller
     */
    private TobSpeechRecognitionController controller;

    /**
     * Comes from the services-bound event and is cleared in onPause, so it is only held while the
     * activity is in the foreground.
     */
    private FoundationService foundationService;
    /**
     * Screen interactivity captured in onResume; onPause compares it with the current state to
     * tell a pause caused by the screen turning off from other pauses.
     */
    private boolean screenOn;
    /**
     * True from onResume to onPause. Together with a non-null controller it gates every UI update
     * through isControllerActive.
     */
    private boolean resumed = false;

    /**
     * Bound to setRmsLevel in onResume and nulled in onPause, so RMS_UPDATE events that arrive
     * after a pause post nothing to the UI thread.
     */
    private Runnable rmsUpdater = null;

    private SpeechRecognitionMode mode = SpeechRecognitionMode.VOICE_SEARCH;

    /**
     * Parsed from the TARGET_DEVICE_UUID extra. onCreate finishes when the extra is not a UUID, so
     * attachController returns early while this is null.
     */
    private DeviceId deviceId;

    /**
     * Restored from the IS_ROTATE_KEY bundle entry and set to true on save when the pending
     * configuration change includes orientation.
     */
    private boolean rotating = false;

    private DialogVoiceRecogCustomBinding binding;

    /**
     * Records whether onCreate obtained a service reference, so onDestroy releases exactly one
     * reference, and only when one was taken.
     */
    private boolean serviceAcquired = false;

    @Override
    protected void onDestroy() {
        {
            // Release the service reference, if onCreate took one.
            Application app = getApplication();
            // When acquireService failed in onCreate this stays false, so an early finish does not
            // release a reference it never held.
            if (serviceAcquired) {
                ((SongPal) app).releaseServiceRef();
                serviceAcquired = false;
            }
        }

        // Dropping the binding lets the view tree be collected; UI methods are gated on resumed,
        // which onPause clears before destruction.
        binding = null;

        super.onDestroy();

        // The window flags that were added in onCreate are removed so the lock-screen and
        // keep-awake behaviour does not outlive this activity.
        clearKeepScreenFlags();
    }

    @Override
    protected void onPause() {
        // Unregister first, so no services-bound event can attach a controller while pause is
        // tearing the old one down.
        BusProvider.getBus().unregister(this);

        if (controller != null) {
            // Stop voice recognition.
            if (isFinishing()) {
                controller.stopRecognition();
            }

            // Check the state of screen.
            else if (screenOn && !isScreenInteractive()) {
                // Finish with stop recognition.
                controller.stopRecognition();
                finish();
            } else {
                controller.startListening();
            }
            // Clear the listener before dropping the reference, because the controller comes from
            // getInstance per device entry and would otherwise keep calling back into a paused
            // activity.
            controller.setListener(null);
            controller = null;
        } else {
            // No controller was attached, because the services never bound while resumed, so a UI
            // cancel event is posted on the bus instead.
            BusProvider.getBus().post(new SpeechRecognitionCancelEvent(SpeechRecognitionCancelEvent.CancelCause.CANCEL_FROM_UI));
        }
        rmsUpdater = null;
        foundationService = null;
        resumed = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh runnable is created on each resume; onEvent reposts this same instance for every
        // RMS update.
        rmsUpdater = this::setRmsLevel;
        // This is the baseline that onPause checks against.
        screenOn = isScreenInteractive();
        resumed = true;

        // Register after resumed is set, so a services-bound event handled after registration
        // passes the resumed check in onSongPalServicesBound.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the window can show over the lock screen and turn the
        // screen on from its first frame.
        addKeepScreenFlags();

        super.onCreate(savedInstanceState);

        Application app = getApplication();
        // Without a service reference the screen cannot work, so fragments outside the back stack
        // are removed and the activity finishes before any view is inflated.
        serviceAcquired = ((SongPal) app).acquireService();
        if (!serviceAcquired) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        this.binding = DialogVoiceRecogCustomBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());

        {
            Window window = getWindow();
            if (window != null) {
                // The window may be null when not attached, so the colour is only set when a
                // window is present.
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        Intent intent = getIntent();
        {
            // getSerializableExtra returns null for a missing extra, which fails the instanceof
            // check and ends the activity.
            Serializable uuid = intent.getSerializableExtra("TARGET_DEVICE_UUID");
            if (uuid instanceof UUID) {
                this.deviceId = DeviceId.of((UUID) uuid);
            } else {
                SpLog.error(CLASS_NAME, "Target Device ID is null.");
                finish();
                return;
            }
        }
        String action = intent.getAction();
        // Only the voice-search action is handled; any other action finishes right after the views
        // are inflated.
        if ("com.draratro.songpal.action.ACTION_VOICE_SEARCH".equals(action)) {
            this.mode = SpeechRecognitionMode.VOICE_SEARCH;
            // Default result is code 2 with no data, so closing by an outside tap, the close
            // button or leaving the app reports code 2 unless a later success overwrites it with
            // code 1.
            setResult(2, null);

            // If click the outside of contents, dialog will be canceled.
            View parent = (View) this.binding.linearLayout.getParent();
            if (parent != null) {
                // Taps on the parent of the content layout, outside the dialog body, close the
                // screen.
                parent.setOnClickListener(this::onOuterClick);
            }
            this.binding.secondButton.setVisibility(View.GONE);
            this.binding.recognationMic.getRoot().showIdle();
            if (this.mode == SpeechRecognitionMode.VOICE_SEARCH) {
                this.binding.fourthTextView.setVisibility(View.VISIBLE);
                this.binding.fourthTextView.setText(R.string.voice_search_prompt);
                this.binding.thirdTextView.setVisibility(View.GONE);
                this.binding.secondTextView.setVisibility(View.GONE);
            } else {
                this.binding.fourthTextView.setVisibility(View.GONE);
                this.binding.thirdTextView.setVisibility(View.GONE);
                this.binding.secondTextView.setVisibility(View.GONE);
                this.binding.firstTextView.setVisibility(View.GONE);
            }

            // A null bundle means a first launch, so rotating keeps its false default.
            if (savedInstanceState != null) {
                this.rotating = savedInstanceState.getBoolean(
                        "IS_ROTATE_KEY",
                        false);
            }

            this.binding.imageButton.setOnClickListener(this::onHelpClicked);
            this.binding.firstButton.setOnClickListener(this::onCloseClicked);
        }
        else {
            finish();
        }
    }

    private void onOuterClick(View view) {
        finish();
    }

    /**
     * Listening is paused before the help dialog opens; onHelpConfirmed restarts recognition when
     * the dialog is confirmed.
     */
    private void onHelpClicked(View view) {
        stopListening();
        showHelpDialog();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Leaving the app, for example by pressing Home, finishes the dialog rather than leaving it
     * waiting in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Bitmask test: a change of orientation plus screen size contains the CONFIG_ORIENTATION
        // bit, so the AND equals it and rotating becomes true; a change without that bit leaves
        // the flag unchanged.
        if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            rotating = true;
        }
        outState.putBoolean("IS_ROTATE_KEY", rotating);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The service is stored even when paused, but onPause clears it, and a controller is only
        // attached while resumed.
        foundationService = event.getFoundationService();

        if (foundationService == null || !resumed) {
            return;
        }

        this.attachController(foundationService);
    }

    /**
     * Resolves the device entry and its controller. A missing entry or a pending cancel ends the
     * activity, and only VOICE_SEARCH starts recognition and refreshes the UI.
     */
    private void attachController(@NonNull FoundationService foundationService) {

        if (deviceId == null) {
            return;
        }

        DeviceEntry deviceEntry = foundationService.getDeviceEntry(deviceId);
        if (deviceEntry == null) {
            finish();
            return;
        }
        controller = TobSpeechRecognitionController.getInstance(deviceEntry);

        // The listener is set before the cancel check, so the controller's callbacks reach this
        // activity from this point on.
        controller.setListener(this);

        if (controller.isCancelPending()) {
            finish();
            return;
        }

        switch (mode) {
            case ACTIVATION:
                // ACTIVATION mode returns before refreshUi, leaving the idle views that onCreate
                // set up.
                return;
            case VOICE_SEARCH:
                controller.startRecognition(mode);
                break;
            default:
        }
        refreshUi();
    }


    private void handleErrorOnUi(SpeechRecognitionError error) {
        handleError(error);
    }

    private boolean isScreenInteractive() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        return powerManager.isInteractive();
    }

    private void clearKeepScreenFlags() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    /**
     * Lets the dialog turn the screen on, appear over the lock screen and keep the display awake
     * while recognition runs.
     */
    private void addKeepScreenFlags() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    /**
     * Callbacks can arrive after a pause; this check keeps them from touching views once the
     * activity is paused or detached.
     */
    private boolean isControllerActive() {
        if (!resumed) {
            return false;
        }

        return controller != null;
    }

    private void resetWaveform() {
        if (!isControllerActive()) {
            return;
        }
        binding.recognationMic.getRoot().showIdle();
    }

    /**
     * refreshUi runs first because updateWaveformAnimation shows idle for RECOGNIZING; calling
     * showRecognizing afterwards makes the recognizing animation win.
     */
    private void onRecognizingState() {
        if (!isControllerActive()) {
            return;
        }

        refreshUi();
        binding.recognationMic.getRoot().showRecognizing();
    }

    private void onMatchingState() {
        if (!isControllerActive()) {
            return;
        }

        binding.recognationMic.getRoot().showMatching();
        refreshUi();
    }

    /**
     * Order of updates: main text, waveform, help button, then status text, all derived from the
     * controller's current state and type.
     */
    private void refreshUi() {
        if (!isControllerActive()) {
            return;
        }
        updateMainText();
        updateWaveformAnimation();
        updateCancelButton();
        updateStatusText();
    }

    /**
     * IDLE, READY and RECOGNIZING all map to the idle animation here; the animated recognizing
     * view is set separately by onRecognizingState.
     */
    private void updateWaveformAnimation() {
        if (this.controller == null) {
            return;
        }
        switch (controller.getState()) {
            case IDLE:
            case READY:
            case RECOGNIZING:
                this.binding.recognationMic.getRoot().showIdle();
                break;
            case MATCHING:
                this.binding.recognationMic.getRoot().showMatching();
                break;
            default:
        }
    }

    private void updateStatusText() {
        if (this.controller == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the status line's space, so the layout does not jump
        // between states.
        if (controller.getState() == SpeechRecognitionState.MATCHING || controller.getType() == SpeechRecognitionType.VOICE_SEARCH_KEYWORD) {
            this.binding.firstTextView.setVisibility(View.INVISIBLE);
        } else if (controller.getState() == SpeechRecognitionState.RECOGNIZING) {
            this.binding.firstTextView.setVisibility(View.VISIBLE);
            // Within RECOGNIZING, isRecognizing picks between the recognizing text and the waiting
            // text.
            this.binding.firstTextView.setText(controller.isRecognizing()
                    ? R.string.voice_status_recognizing
                    : R.string.voice_status_waiting);
        } else {
            this.binding.firstTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMainText() {
        if (this.controller == null) {
            return;
        }

        // MATCHING overrides the type: it shows the matching message and hides the panel area.
        if (controller.getState() == SpeechRecognitionState.MATCHING) {
            binding.fourthTextView.setVisibility(View.VISIBLE);
            binding.fourthTextView.setText(R.string.voice_recognition_matching);
            binding.relativeLayout.setVisibility(View.GONE);
            return;
        }

        SpeechRecognitionType type = controller.getType();
        switch (type) {
            case VOICE_SEARCH_KEYWORD:
                binding.fourthTextView.setVisibility(View.VISIBLE);
                binding.fourthTextView.setText(R.string.voice_search_prompt);
                binding.relativeLayout.setVisibility(View.GONE);
                return;
            default:
        }

        // For other types the panel area replaces the prompt, showing the current panel's icon,
        // title and description.
        binding.fourthTextView.setVisibility(View.GONE);
        binding.relativeLayout.setVisibility(View.VISIBLE);

        {
            Drawable drawable = getPanelIcon();
            if (drawable != null) {
                binding.imageView.setImageDrawable(drawable);
                binding.imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon slot's space when there is no panel or icon.
                binding.imageView.setVisibility(View.INVISIBLE);
            }
        }

        updateTitleView(type);
        updateDescriptionView(type);
    }

    private void updateCancelButton() {
        if (this.controller == null) {
            return;
        }

        // The help button is hidden under the same conditions that hide the status text.
        if (controller.getState() == SpeechRecognitionState.MATCHING || controller.getType() == SpeechRecognitionType.VOICE_SEARCH_KEYWORD) {
            binding.imageButton.setVisibility(View.INVISIBLE);
        } else {
            binding.imageButton.setVisibility(View.VISIBLE);
        }
    }

    private void setRmsLevel() {
        if (!isControllerActive() || controller == null) {
            return;
        }
        // Pushes the controller's latest RMS level to the mic view; this only runs through
        // rmsUpdater, which is bound while resumed.
        binding.recognationMic.getRoot().setRmsDBLevel(controller.getRmsLevel());
    }


    private void updateDescriptionView(@NonNull SpeechRecognitionType type) {
        String description = getTypeDescription(type);

        if (TextUtils.isEmpty(description)) {
            // The description collapses with GONE, while an empty title below keeps its space with
            // INVISIBLE.
            binding.secondTextView.setVisibility(View.GONE);
        } else {
            binding.secondTextView.setText(description);
            binding.secondTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitleView(@NonNull SpeechRecognitionType type) {
        String title = getTypeTitle(type);

        if (TextUtils.isEmpty(title)) {
            binding.thirdTextView.setVisibility(View.INVISIBLE);
        } else {
            binding.thirdTextView.setText(title);
            binding.thirdTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when there is no controller or no current panel, which hides the icon.
     */
    private Drawable getPanelIcon() {
        if (controller == null) {
            return null;
        }
        DashboardPanel panel = controller.getCurrentPanel();
        if (panel == null) {
            return null;
        }
        return panel.getIcon();
    }

    private String getTypeDescription(@NonNull SpeechRecognitionType type) {
        switch (type) {
            default:
        }
        return "";
    }

    private String getTypeTitle(@NonNull SpeechRecognitionType type) {
        switch (type) {
            default:
        }
        return "";
    }

    private void onCanceled() {
        finish();
    }

    private void showHelpDialog() {
        // The class name is used as the fragment tag.
        new SpeechRecognitionHelpDialogFragment()
                .show(getSupportFragmentManager(),
                        SpeechRecognitionHelpDialogFragment.class.getName());
    }

    /**
     * Calls the controller's startListening and returns the mic view to idle; it does nothing
     * before onResume or after the controller is detached.
     */
    private void stopListening() {
        if (!isControllerActive()) {
            return;
        }
        if (controller != null) {
            controller.startListening();
        } else {
            return;
        }
        binding.recognationMic.getRoot().showIdle();
    }

    /**
     * Only the keyword type returns a result. For example, results of jazz then jass send back
     * jazz under VOICE_SEARCH_KEYWORD with code 1; other types leave the activity open.
     */
    private void onResultSuccess() {
        if (!isControllerActive()) {
            return;
        }
        if (controller == null) {
            return;
        }

        SpeechRecognitionType type = controller.getType();
        switch (type) {
            case VOICE_SEARCH_KEYWORD:
                ArrayList<String> results = controller.getResults();
                if (results == null || results.isEmpty()) {
                    // A success event without results is treated as a broken controller state and
                    // throws on the UI thread.
                    throw new IllegalStateException("Recognition result list is empty");
                }

                if (deviceId != null) {
                    // Log search keyword.
                    LoggerWrapper.logVoiceSearchedKeyword(deviceId);
                }

                String result = results.get(0);

                Intent intent = new Intent();
                intent.putExtra("VOICE_SEARCH_KEYWORD", result);

                setResult(1, intent);
                finish();
                return;
            default:
        }
    }

    /**
     * Each error maps to a message; whatever the case, the activity then finishes with code 2 and
     * the message under the VOICE_SEARCH_KEYWORD extra.
     */
    private void handleError(SpeechRecognitionError error) {
        if (!isControllerActive()) {
            return;
        }
        String errorMessage = null;
        switch (error) {
            case SPEECH_RECOGNITION_ERROR:
                SpLog.debug(CLASS_NAME, "Voice Recognition Error");
                errorMessage = getString(R.string.err_voice_recognition);
                break;
            case NO_SPEECH_INPUT_ERROR:
                SpLog.debug(CLASS_NAME, "Speech Input Error");
                errorMessage = getString(R.string.err_no_speech_input);
                break;
            case NETWORK_ERROR:
                SpLog.debug(CLASS_NAME, "Network Error");
                errorMessage = getString(R.string.err_network);
                break;
            case NO_MATCHING_ERROR:
                // The candidate list follows a blank line. For example, results of foo and bar
                // give the error text, two line separators, foo, a separator, then bar.
                String newLine = System.getProperty("line.separator");
                StringBuilder builder = new StringBuilder(getString(R.string.err_voice_recognition));
                if (controller != null) {
                    ArrayList<String> results = controller.getResults();
                    if (results != null && results.size() > 0) {
                        builder.append(newLine);
                        for (String item : results) {
                            builder.append(newLine);
                            builder.append(item);
                        }
                    }
                }
                errorMessage = builder.toString();
                break;
            case NO_MUSIC_APP_SELECTED_ERROR:
                SpLog.debug(CLASS_NAME, "Music App Selected Error");
                errorMessage = getString(R.string.err_no_music_app_selected);
                break;
            // No message is set here, so the result intent carries a null extra.
            case FUNCTION_SWITCH_ERROR:
                SpLog.debug(CLASS_NAME, "Function Switch Error");
                stopListening();
                break;
            default:
                SpLog.debug(CLASS_NAME, "Unknown Error");
                errorMessage = getString(R.string.err_unknown);
                break;
        }

        {
            Intent intent = new Intent();
            intent.putExtra("VOICE_SEARCH_KEYWORD", errorMessage);
            setResult(2, intent);
            finish();
        }
    }

    @Override
    public void onStateChanged(SpeechRecognitionState state) {
        if (!isControllerActive()) {
            return;
        }
        // IDLE and any other states are ignored; the checks are repeated in each handler on the UI
        // thread, since the activity may pause before the posted task runs.
        switch (state) {
            case READY:
                runOnUiThread(this::resetWaveform);
                return;
            case RECOGNIZING:
                runOnUiThread(this::onRecognizingState);
                return;
            case MATCHING:
                runOnUiThread(this::onMatchingState);
                return;
            default:
        }
    }

    @Override
    public void onTypeChanged(SpeechRecognitionType type) {
        // Not gated here; refreshUi applies the resumed and controller check when it runs on the
        // UI thread.
        runOnUiThread(this::refreshUi);
    }

    @Override
    public void onError(SpeechRecognitionError error) {
        // handleError applies the active check on the UI thread, so errors that arrive after a
        // pause are dropped there.
        runOnUiThread(() -> handleErrorOnUi(error));
    }

    @Override
    public void onEvent(SpeechRecognitionEvent event) {
        if (!isControllerActive()) {
            return;
        }
        switch (event) {
            case START:
                runOnUiThread(this::onRecognizingState);
                return;
            case RMS_UPDATE:
                // A snapshot check: rmsUpdater is null after onPause, and setRmsLevel still checks
                // isControllerActive when it runs.
                if (rmsUpdater != null) {
                    runOnUiThread(rmsUpdater);
                }
                break;
            case SUCCESS:
                runOnUiThread(this::onResultSuccess);
                return;
            case CANCELED:
                runOnUiThread(this::onCanceled);
                return;
            default:
        }
    }

    @Override
    public void onHelpConfirmed() {
        // The help dialog can be confirmed after onPause has detached the controller, in which
        // case nothing restarts.
        if (controller == null) {
            return;
        }
        SpeechRecognitionType type = controller.getType();
        switch (type) {
            case VOICE_SEARCH_KEYWORD:
                controller.startRecognition(mode);
                break;
            default:
        }

        refreshUi();
    }
}
