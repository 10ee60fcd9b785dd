/*
 * Runs a voice recognition screen for one target device. onCreate reads the device UUID and the
 * intent action, which picks voice-search or activation mode, and then acquires the app service.
 * When the bus delivers a bound FoundationService while the screen is resumed, the device's
 * SpeechRecognitionController is fetched, given this activity as listener and started. Controller
 * callbacks are moved onto the UI thread with runOnUiThread, where they become view updates, the
 * candidate or help dialogs, a keyword result or an error result. The resumed flag and the
 * controller field together gate UI work through isSessionActive, and onPause detaches the
 * listener and drops the controller.
 */
package com.draratro.songpal.app.view.speech;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.speechrecognition.KeywordCandidate;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionCancelEvent;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionController;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionError;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionEvent;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionListener;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionMode;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionState;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionType;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.widget.VoiceRecogMicView;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Besides the recognition listener, the activity serves as the listener for three dialogs: the
 * keyword candidate picker, the help dialog and the microphone-access dialog.
 */
public class SpeechRecognitionActivity extends AppCompatActivity
        implements SpeechRecognitionListener,
                   MatchedSpeechKeywordCandidateListDialogFragment.KeywordCandidateDialogFragmentListener,
                   SpeechRecognitionHelpDialogFragment.SpeechRecognitionHelpDialogFragmentListener,
                   MicrophoneAccessBlockConfirmationDialogFragment.OnDismissListener
 {
    private static final String TAG = SpeechRecognitionActivity.class.getName();
    /**
     * Parsed from the TARGET_DEVICE_UUID extra; it stays null when that extra is not a UUID and is
     * cleared in onDestroy, so returnVoiceSearchResult checks it before logging.
     */
    private DeviceId deviceId;
    /**
     * Set from the bound-service event and cleared in onPause; startRecognitionForDevice relies on
     * it being non-null.
     */
    private FoundationService service;
    /**
     * True only between onResume and onPause. Together with a non-null controller it makes up
     * isSessionActive, so callbacks that arrive while paused are dropped.
     */
    private boolean resumed = false;
    /**
     * Records whether acquireService succeeded, so that onDestroy releases the service reference
     * only when one was taken, and only once.
     */
    private boolean serviceAcquired = false;

    /**
     * Fetched from the device model in startRecognitionForDevice; onPause clears its listener and
     * then sets it to null.
     */
    private SpeechRecognitionController controller;
    /**
     * Chosen in onCreate from the intent action; an unknown action finishes the activity before
     * this is ever read.
     */
    private SpeechRecognitionMode mode;
    /**
     * Created in onResume and nulled in onPause; the same instance is posted for every RMS_UPDATE
     * event.
     */
    private Runnable rmsUpdateRunnable = null;

    private VoiceRecogMicView micView = null;
    private View keywordPanel = null;
    private ImageButton micButton = null;
    private TextView statusText = null;
    private TextView headerText = null;
    private ImageView panelImage = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    /**
     * Restored from the saved state. It is true when the previous instance was torn down by an
     * orientation change, so startRecognitionForDevice continues the running session instead of
     * starting a new one.
     */
    private boolean isRotating = false;
    /**
     * Records which UI is in front: this screen, the help dialog or the candidate dialog. onPause
     * releases controller resources only for KEYWORD_CANDIDATE, and onResume resets it to MYSELF.
     */
    private ShowType showType = ShowType.MYSELF;
    /**
     * A snapshot, taken in onResume, of whether the display was interactive; onPause compares it
     * with the current state to detect the screen turning off.
     */
    private boolean screenInteractive;

    private enum ShowType {
        MYSELF,
        HELP,
        KEYWORD_CANDIDATE
    }

    /**
     * Runs on the UI thread after FIND_CALL_FUNCTION. With two or more candidates the picker
     * dialog opens and the choice returns through onCandidateSelected; with zero or one, the
     * function change runs at once.
     */
    private void handleFunctionCandidates() {
        if (!isSessionActive()) {
            return;
        }
        ArrayList<KeywordCandidate> candidateList = controller.getKeywordCandidates();

        if (candidateList.size() > 1) {
            showKeywordCandidates();
        } else {
            controller.executeFunctionChange();
        }
    }

    /**
     * Acts only for VOICE_SEARCH_KEYWORD and ignores every other type. The first recognised phrase
     * is returned with result code 1 under the VOICE_SEARCH_KEYWORD extra, and then the activity
     * finishes. An empty result list is treated as an illegal state and throws.
     */
    private void returnVoiceSearchResult() {
        if (!isSessionActive()) {
            return;
        }
        SpeechRecognitionType type = controller.getRecognitionType();
        switch (type) {
            case VOICE_SEARCH_KEYWORD:
                ArrayList<String> resultList = controller.getResultList();

                if (resultList.isEmpty()) {
                    throw new IllegalStateException("Recognition result list is empty");
                }

                if (deviceId != null) {
                    LoggerWrapper.logVoiceSearchedKeyword(deviceId);
                }

                String voiceSearchResult = resultList.get(0);

                Intent intent = new Intent();
                intent.putExtra("VOICE_SEARCH_KEYWORD", voiceSearchResult);
                this.setResult(1, intent);
                this.finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the controller to startListening and resets the mic animation to idle. Both the
     * mic-button path, before the help dialog, and FUNCTION_SWITCH_ERROR go through here.
     */
    private void stopRecognition() {
        if (!isSessionActive()) {
            return;
        }
        controller.startListening();
        micView.showIdle();
    }

    private void finishActivity() {

        this.finish();
    }

    /**
     * Each plain keyword type shares its title with its SOURCE_AND_ variant. Types not listed,
     * such as VOICE_SEARCH_KEYWORD, yield an empty string, which updateTitleText turns into an
     * invisible title.
     */
    private String getTypeTitle(SpeechRecognitionType type) {
        switch(type) {
            case CONTACT_KEYWORD:
            case SOURCE_AND_CONTACT_KEYWORD:
                return getString(R.string.Hj);
            case SOURCE_AND_MUSIC_KEYWORD:
            case MUSIC_KEYWORD:
                return getString(R.string.Gj);
            case SOURCE_AND_MOVIE_KEYWORD:
            case MOVIE_KEYWORD:
                return getString(R.string.Fj);
            case NAVI_DESTINATION:
            case SOURCE_AND_NAVI_DESTINATION:
                return getString(R.string.Ej);
            case SOURCE_AND_APP:
                return getString(R.string.Dj);
            default:
                return "";
        }
    }

    /**
     * Only the four SOURCE_AND_ keyword types get a subtitle; SOURCE_AND_APP and every other type
     * yield an empty string, and the subtitle view is then set to GONE.
     */
    private String getTypeSubtitle(SpeechRecognitionType type) {
        switch(type) {
            case SOURCE_AND_CONTACT_KEYWORD:
            case SOURCE_AND_MUSIC_KEYWORD:
            case SOURCE_AND_MOVIE_KEYWORD:
            case SOURCE_AND_NAVI_DESTINATION:
                return getString(R.string.Ij);
            default:
                return "";
        }
    }

    /**
     * Returns null when the controller has no current panel; updateHeaderView then hides the image
     * with INVISIBLE, so the layout keeps its space.
     */
    private Drawable getPanelDrawable(){
        DashboardPanel panel = controller.getCurrentPanel();
        if(panel == null){
            return null;
        }
        return panel.getIcon();
    }

    /**
     * Controller callbacks can arrive after onPause or before a controller exists; every
     * UI-changing path checks this first.
     */
    private boolean isSessionActive() {
        if (!resumed) {
            return false;
        }
        return controller != null;
    }

    private boolean isScreenInteractive() {
        return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Needs service and deviceId to be set. The activity finishes if the device has no model or a
     * cancel is already pending. The listener is attached before the cancel check, so the
     * controller points at this activity even on that early exit.
     */
    private void startRecognitionForDevice() {
        DeviceModel model = service.getDeviceModel(deviceId);
        if (model == null) {
            finishActivity();
            return;
        }
        controller = model.getControllers().getSpeechRecognitionController();
        controller.setListener(this);

        if (controller.isCancelPending()) {
            finishActivity();
            return;
        }

        // ACTIVATION after a rotation continues the session that was running: SOURCE_AND_ types
        // start again through startWithMode, single-category keyword types go through
        // restartRecognition, and any other type only refreshes the views. Without a rotation,
        // both modes call startWithMode.
        switch (mode) {
            case ACTIVATION:
                if (isRotating) {
                    SpeechRecognitionType type = controller.getRecognitionType();
                    switch (type) {
                        case SOURCE_AND_APP:
                        case SOURCE_AND_CONTACT_KEYWORD:
                        case SOURCE_AND_MUSIC_KEYWORD:
                        case SOURCE_AND_MOVIE_KEYWORD:
                        case SOURCE_AND_NAVI_DESTINATION:
                            controller.startWithMode(mode);
                            updateViews();
                            return;
                        case CONTACT_KEYWORD:
                        case MUSIC_KEYWORD:
                        case MOVIE_KEYWORD:
                        case NAVI_DESTINATION:
                            controller.restartRecognition();
                            updateViews();
                            return;
                        default:
                            updateViews();
                            return;
                    }
                } else {
                    controller.startWithMode(mode);
                    break;
                }
            case VOICE_SEARCH:
                controller.startWithMode(mode);
                break;
            default:
                break;
        }
        updateViews();
    }

    //--------------------------------------------------------------------------------
    // 画面点灯制御
    //--------------------------------------------------------------------------------

    private void clearKeepScreenOn() {
        // Undoes exactly the four window flags that keepScreenOn adds in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        // Lets this window show over the lock screen, turn the display on and keep it on while
        // recognition runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //--------------------------------------------------------------------------------
    // View controller
    //--------------------------------------------------------------------------------

    private void showMicIdle() {
        if (!isSessionActive()) {
            return;
        }
        micView.showIdle();
    }

    private void showHelpDialog() {
        // The help dialog's confirm button and its cancel both lead back to onHelpConfirmed, which
        // restarts recognition.
        showType = ShowType.HELP;
        SpeechRecognitionHelpDialogFragment dialog = new SpeechRecognitionHelpDialogFragment();
        dialog.show(getSupportFragmentManager(), SpeechRecognitionHelpDialogFragment.class.getName());
    }

    private void showKeywordCandidates() {
        // Marking KEYWORD_CANDIDATE makes onPause release recognition resources while this picker
        // covers the screen.
        showType = ShowType.KEYWORD_CANDIDATE;
        MatchedSpeechKeywordCandidateListDialogFragment dialog = new MatchedSpeechKeywordCandidateListDialogFragment();
        dialog.show(getSupportFragmentManager(), MatchedSpeechKeywordCandidateListDialogFragment.class.getName());
    }

    private void showMicAccessBlockDialog() {
        // This activity is passed as the dismiss listener, so closing this dialog finishes the
        // activity through onDismissed.
        MicrophoneAccessBlockConfirmationDialogFragment dialog = new MicrophoneAccessBlockConfirmationDialogFragment(this);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Shows the matching animation first; updateMicAnimation inside updateViews would pick the
     * same animation for MATCHING.
     */
    private void onMatchingStarted() {
        if (!isSessionActive()) {
            return;
        }
        micView.showMatching();
        updateViews();
    }

    private void onRecognitionStarted() {
        if (!isSessionActive()) {
            return;
        }
        // updateViews must run before showListening, because updateMicAnimation sets idle for
        // RECOGNIZING and would otherwise overwrite the listening animation.
        updateViews();
        micView.showListening();
    }

    /**
     * The mic button opens help. It is hidden while matching and in voice search; INVISIBLE keeps
     * its space in the layout.
     */
    private void updateMicButton() {
        if (controller.getState() == SpeechRecognitionState.MATCHING
                || controller.getRecognitionType() == SpeechRecognitionType.VOICE_SEARCH_KEYWORD) {
            micButton.setVisibility(View.INVISIBLE);
        } else {
            micButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitleText(SpeechRecognitionType type) {
        String title = getTypeTitle(type);
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubtitleText(SpeechRecognitionType type) {
        String title = getTypeSubtitle(type);
        if (TextUtils.isEmpty(title)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setText(title);
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MATCHING takes priority over the type. SOURCE_AND_APP and VOICE_SEARCH_KEYWORD show only the
     * header text. Every other type hides the header and fills the keyword panel with the panel
     * icon, the title and the subtitle.
     */
    private void updateHeaderView() {
        if (controller.getState() == SpeechRecognitionState.MATCHING) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.Jj);
            keywordPanel.setVisibility(View.GONE);
            return;
        }

        SpeechRecognitionType type = controller.getRecognitionType();

        switch(type) {
            case SOURCE_AND_APP:
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.Dj);
                keywordPanel.setVisibility(View.GONE);
                return;
            case VOICE_SEARCH_KEYWORD:
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.Fj);
                keywordPanel.setVisibility(View.GONE);
                return;
            default:
                headerText.setVisibility(View.GONE);
                keywordPanel.setVisibility(View.VISIBLE);
        }

        Drawable drawable = getPanelDrawable();
        if (drawable != null) {
            panelImage.setImageDrawable(drawable);
            panelImage.setVisibility(View.VISIBLE);
        } else {
            panelImage.setVisibility(View.INVISIBLE);
        }

        updateTitleText(type);
        updateSubtitleText(type);
    }

    /**
     * The status line is visible only while RECOGNIZING outside voice search, and its text depends
     * on whether the recognizer reports itself busy. In every other state it is INVISIBLE.
     */
    private void updateStatusText() {
        if (controller.getState() == SpeechRecognitionState.MATCHING
                || controller.getRecognitionType() == SpeechRecognitionType.VOICE_SEARCH_KEYWORD) {
            statusText.setVisibility(View.INVISIBLE);
        } else if (controller.getState() == SpeechRecognitionState.RECOGNIZING) {
            statusText.setVisibility(View.VISIBLE);
            int id;
            if (controller.isRecognizerBusy()) {
                id = R.string.Bj;
            } else {
                id = R.string.Cj;
            }
            statusText.setText(id);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * RECOGNIZING deliberately maps to idle here; the listening animation is set only by
     * onRecognitionStarted, after it calls updateViews.
     */
    private void updateMicAnimation() {
        switch (controller.getState()) {
            case IDLE:
            case READY:
            case RECOGNIZING:
                micView.showIdle();
                break;
            case MATCHING:
                micView.showMatching();
                break;
            default:
                break;
        }
    }

    /**
     * All four updates read the controller, so the session check has to come first.
     */
    private void updateViews() {
        if (!isSessionActive()) {
            return;
        }
        updateHeaderView();
        updateMicAnimation();
        updateMicButton();
        updateStatusText();
    }

    /**
     * Posted through rmsUpdateRunnable on each RMS_UPDATE; it feeds the controller's current level
     * to the mic animation.
     */
    private void updateRmsLevel() {
        if (!isSessionActive()) {
            return;
        }
        micView.setRmsDBLevel(controller.getRmsLevel());
    }

    private void onCanceled() {
        this.finishActivity();
    }

    /**
     * Each error is turned into a message, which is returned with result code 2 under the same
     * VOICE_SEARCH_KEYWORD extra key, and then the activity finishes. FUNCTION_SWITCH_ERROR leaves
     * the message null but still finishes with code 2.
     */
    private void handleError(SpeechRecognitionError error) {
        if (!isSessionActive()) {
            return;
        }
        String resultMessage = null;
        switch (error) {
            case NETWORK_ERROR:
                SpLog.debug(TAG, "Network Error");
                resultMessage = getString(R.string.K4);
                break;

            case FUNCTION_SWITCH_ERROR:
                SpLog.debug(TAG, "Function Switch Error");
                stopRecognition();
                break;

            case SPEECH_RECOGNITION_ERROR:
                SpLog.debug(TAG, "Voice Recognition Error");
                resultMessage = getString(R.string.L4);
                break;

            case NO_MATCHING_ERROR:
                // The message is the base text, then a blank line, then one heard phrase per line.
                // For example, results a and b give the base text, two separators, a, one
                // separator and b. With no results, only the base text is used.
                String separator = System.getProperty("line.separator");
                resultMessage = getString(R.string.L4);
                ArrayList<String> givenResultList = controller.getResultList();
                if (givenResultList != null && givenResultList.size() > 0) {
                    resultMessage += separator;
                    for (String key : givenResultList) {
                        resultMessage += separator;
                        resultMessage += key;
                    }
                }
                break;

            case NO_MUSIC_APP_SELECTED_ERROR:
                SpLog.debug(TAG, "Music App Selected Error");
                resultMessage = getString(R.string.M4);
                break;

            case NO_SPEECH_INPUT_ERROR:
                SpLog.debug(TAG, "Speech Input Error");
                resultMessage = getString(R.string.N4);
                break;

            case INSUFFICIENT_PERMISSIONS_ERROR:
                // When RECORD_AUDIO is granted but access is still blocked, the dialog is shown
                // and the activity stays open. When it is not granted, control falls through to
                // the generic unknown-error message.
                int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    showMicAccessBlockDialog();
                    return;
                }
            default:
                SpLog.debug(TAG, "Unknown Error");
                resultMessage = getString(R.string.G1);
                break;
        }

        Intent intent = new Intent();
        intent.putExtra("VOICE_SEARCH_KEYWORD", resultMessage);
        this.setResult(2, intent);
        this.finishActivity();
    }

    //--------------------------------------------------------------------------------
    // SpeechRecognitionListener
    //--------------------------------------------------------------------------------

    @Override
    public void onTypeChanged(SpeechRecognitionType type) {
        // Only redraws; the new type is read back from the controller inside updateViews.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void onError(final SpeechRecognitionError error) {
        // Not gated here; handleError checks the session itself on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleError(error);
            }
        });
    }

    @Override
    public void onEvent(final SpeechRecognitionEvent event) {
        // Checked on the calling thread. The posted methods check again, because a pause can
        // happen before they run.
        if (!isSessionActive()) {
            return;
        }
        switch (event) {
            case START:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecognitionStarted();
                    }
                });
                break;
            case FIND_CALL_FUNCTION:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleFunctionCandidates();
                    }
                });
                break;
            case RMS_UPDATE:
                // If onPause has already nulled the shared runnable, this posts null instead of an
                // update.
                runOnUiThread(rmsUpdateRunnable);
                break;
            case SUCCESS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        returnVoiceSearchResult();
                    }
                });
                break;

            // The last case needs no break; events that are not listed are ignored.
            case CANCELED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCanceled();
                    }
                });
        }
    }

    @Override
    public void onStateChanged(SpeechRecognitionState state) {
        // IDLE and any unlisted state cause no UI change.
        if (!isSessionActive()) {
            return;
        }
        switch (state) {
            case IDLE:
                break;
            case READY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMicIdle();
                    }
                });
                break;
            case RECOGNIZING:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecognitionStarted();
                    }
                });
                break;
            case MATCHING:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMatchingStarted();
                    }
                });
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Activity life cycle
    //--------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and setContentView.
        this.keepScreenOn();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.y1);

        Window w = getWindow();
        w.setStatusBarColor(Color.TRANSPARENT);

        // Any value that is not a UUID, including a missing extra, ends the activity at once.
        Serializable deviceIdArg = getIntent().getSerializableExtra("TARGET_DEVICE_UUID");
        if (!(deviceIdArg instanceof UUID)) {
            SpLog.error(TAG, "Target Device ID is null.");
            finishActivity();
            return;
        }
        this.deviceId = DeviceId.of((UUID) deviceIdArg);
        String action = getIntent().getAction();
        // Only these two actions are accepted; any other action finishes the activity without
        // touching the views.
        if ("com.draratro.songpal.action.ACTION_VOICE_SEARCH".equals(action)) {
            mode = SpeechRecognitionMode.VOICE_SEARCH;
        } else if ("com.draratro.songpal.action.ACTION_ACTIVATION".equals(action)) {
            mode = SpeechRecognitionMode.ACTIVATION;
        } else {
            finishActivity();
            return;
        }
        // Sets the default outcome to code 2 with no data, so leaving by back, an outside tap or
        // cancel reports code 2; a voice-search keyword replaces it with code 1.
        this.setResult(2, null);

        View innerContainer = findViewById(R.id.i0);
        // Consumes taps on the inner card so they never reach the parent, whose click handler
        // finishes the activity; a tap outside the card dismisses the screen.
        innerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        View parentContainer = (View) innerContainer.getParent();
        if (parentContainer != null) {
            parentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }

        micButton = (ImageButton) findViewById(R.id.R);
        // Stops the running recognition before the help dialog covers the screen; onHelpConfirmed
        // restarts it afterwards.
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecognition();
                showHelpDialog();
            }
        });

        Button cancel = (Button) findViewById(R.id.He);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        Button cancelForF = (Button) findViewById(R.id.Ie);
        // The second cancel button in this layout is always hidden.
        cancelForF.setVisibility(View.GONE);

        micView = (VoiceRecogMicView) findViewById(R.id.D8);
        micView.showIdle();

        keywordPanel = findViewById(R.id.Q);
        headerText = (TextView) findViewById(R.id.h0);
        titleText = (TextView) findViewById(R.id.g0);
        subtitleText = (TextView) findViewById(R.id.X);

        statusText = (TextView) findViewById(R.id.c);
        panelImage = (ImageView) findViewById(R.id.f0);

        // Sets up the header for the mode before any controller exists; voice search shows the
        // header and hides the keyword title and subtitle.
        switch (mode) {
            case ACTIVATION:
                break;
            case VOICE_SEARCH:
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.Fj);
                titleText.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                break;
            default:
                headerText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                break;
        }

        if (savedInstanceState != null) {
            // The flag stays false on a first launch and after any restore that was not caused by
            // rotation.
            isRotating = savedInstanceState.getBoolean("IS_ROTATE_KEY", false);
        }
        // The service itself arrives later as a bus event, which is handled in
        // onSongPalServicesBound.
        serviceAcquired = ((SongPal) getApplication()).acquireService();
    }

    @Override
    protected void onDestroy() {
        if (serviceAcquired) {
            ((SongPal) getApplication()).releaseServiceRef();
            serviceAcquired = false;
        }
        super.onDestroy();
        deviceId = null;
        micButton = null;
        micView = null;
        headerText = null;
        keywordPanel = null;
        titleText = null;
        subtitleText = null;
        statusText = null;
        panelImage = null;

        // Clears the screen-on and lock-screen flags only after the views have been released.
        clearKeepScreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering first stops service-bound events from starting recognition while paused.
        BusProvider.getBus().unregister(this);

        // MatchedSpeechKeywordCandidateListDialogFragmentの表示中は音声認識のリソースを解放する
        if (showType == ShowType.KEYWORD_CANDIDATE) {
            controller.releaseResources();
        }

        // When finishing, recognition is completed. When the screen went off since resume,
        // recognition is completed and the activity ends. Otherwise, for example under a dialog or
        // during rotation, the controller goes back to listening. In every branch the listener is
        // detached. If no controller was ever obtained, a UI cancel event is posted on the bus.
        if (controller != null) {
            if(this.isFinishing()) {
                controller.finishRecognition();
            } else {
                // 画面がinteractive → non-interactiveに変化したら音声認識を完了する
                if (screenInteractive && !isScreenInteractive()) {
                    controller.finishRecognition();
                    finishActivity();
                }
                else {
                    controller.startListening();
                }
            }
            controller.setListener(null);
            controller = null;
        } else {
            BusProvider.getBus().post(
                    new SpeechRecognitionCancelEvent(SpeechRecognitionCancelEvent.CancelCause.CANCEL_FROM_UI));
        }
        // Clearing these together with resumed makes every later callback fail isSessionActive
        // until onResume runs again.
        rmsUpdateRunnable = null;
        service = null;
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        showType = ShowType.MYSELF;
        // A new runnable is created on each resume, because onPause nulls the previous one.
        rmsUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updateRmsLevel();
            }
        };

        screenInteractive = isScreenInteractive();
        resumed = true;
        // Registration comes after resumed is set, so any service-bound event delivered from here
        // on sees the activity as resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set only when the configuration change in progress includes CONFIG_ORIENTATION; for
        // example, a change of locale alone leaves the flag as it was.
        if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            isRotating = true;
        }
        outState.putBoolean("IS_ROTATE_KEY", isRotating);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The event also comes on the bus thread: the recognition and its views start on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Hands the same event to the main thread and handles it there.
            runOnUiThread(() -> onSongPalServicesBound(event));
            return;
        }
        service = event.getFoundationService();
        // A null service is ignored. A non-null one starts recognition only while resumed;
        // otherwise it is just kept.
        if (service == null) {
            return;
        }
        if (resumed) {
            startRecognitionForDevice();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example with the Home button, ends the activity; onPause then
        // completes recognition because isFinishing is true.
        finishActivity();
    }

    @Override
    public ArrayList<KeywordCandidate> getCandidates() {
        // Called by the candidate dialog; it reads the controller's live list instead of a copy
        // held by the dialog.
        return controller.getKeywordCandidates();
    }

    //--------------------------------------------------------------------------------
    // Dialog fragment listeners
    //--------------------------------------------------------------------------------

    @Override
    public void onCandidateSelected(int selectedIndex) {
        showType = ShowType.MYSELF;
        // The index refers to the controller's current list, the same one the dialog obtained
        // through getCandidates; a null entry is skipped.
        KeywordCandidate candidate = controller.getKeywordCandidates().get(selectedIndex);

        if (candidate != null) {
            controller.selectCandidate(candidate);
            controller.executeFunctionChange();
        }
    }

    @Override
    public void onDismissed() {
        // Called when the microphone-access dialog closes; the activity always finishes then.
        finishActivity();
    }

    @Override
    public void onCancelClicked() {
        // Resets showType before releasing resources, because the picker is gone and recognition
        // is not resumed.
        showType = ShowType.MYSELF;
        controller.releaseResources();
        finishActivity();
    }

    //--------------------------------------------------------------------------------
    // SpeechRecognitionHelpDialogFragmentListener
    //--------------------------------------------------------------------------------

    @Override
    public void onHelpConfirmed() {
        // Restarts recognition after the help dialog. SOURCE_AND_ types and VOICE_SEARCH_KEYWORD
        // start again with the mode, while single-category keyword types use restartRecognition,
        // the same split as the rotation path in startRecognitionForDevice.
        SpeechRecognitionType type = controller.getRecognitionType();
        switch (type) {
            case SOURCE_AND_APP:
            case SOURCE_AND_CONTACT_KEYWORD:
            case SOURCE_AND_MUSIC_KEYWORD:
            case SOURCE_AND_MOVIE_KEYWORD:
            case SOURCE_AND_NAVI_DESTINATION:
                controller.startWithMode(mode);
                break;
            case CONTACT_KEYWORD:
            case MUSIC_KEYWORD:
            case MOVIE_KEYWORD:
            case NAVI_DESTINATION:
                controller.restartRecognition();
                break;
            case VOICE_SEARCH_KEYWORD:
                controller.startWithMode(mode);
                break;
            default:
                break;
        }
        updateViews();
    }
}
