/*
 * An activity that shows the Wi-Fi layout and closes itself as soon as the audio service reports a
 * function state that is inactive or in mode 2. Each time it becomes foreground with a service
 * available, checkAudioState registers the player state listener and checks that state, and
 * onPause unregisters the listener and cancels pending handler work, so registration is paired
 * with each foreground period. Status and message text are shown in the action bar's custom view
 * with two text sizes and a progress label that only status text shows.
 */
package com.draratro.songpal;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.application.AudioCompService;
import com.draratro.songpal.application.device.AppDeviceState;
import com.draratro.songpal.application.state.FunctionState;

public class OsusowakeWiFiActivity extends BaseAppCompatActivity {

    UiHandler handler;

    private PlayerStateListener stateListener;



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.handler = new UiHandler(this);
        getWindow().setSoftInputMode(3);
        setContentView(R.layout.activity_wifi);
        this.stateListener = new PlayerStateListener(this);
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onMessage(String str, Bundle bundle) {
    }

    @Override
    protected void onPause() {
        // Dropping all queued callbacks here stops a pending FocusRetryTask from running after the
        // activity has left the foreground.
        this.handler.removeCallbacksAndMessages(null);
        if (isAudioServiceBound()) {
            getAudioService().unregisterListener(this.stateListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a service yet, the check is left to onAudioServiceReady, which runs it only
        // while the activity is in the foreground.
        if (hasAudioService()) {
            checkAudioState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        View view = findViewById(R.id.qsMenuButton);
        // The retry is only scheduled when focus is gained and the layout contains the menu
        // button, and it runs 100 ms later on the UI handler.
        if (view != null && z) {
            this.handler.postDelayed(new FocusRetryTask(this), 100);
        }
    }


    @Override
    public void setLoading(boolean z) {
    }

    @Override
    public void setBusy(boolean z) {
    }

    @Override
    public void onAudioStateChanged() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        b_().a(false);
    }

    @Override
    public AppDeviceState getAudioState() {
        return null;
    }

    @Override
    public ActionBar getSupportActionBar() {
        return b_();
    }

    @Override
    public void onAudioServiceReady(AudioCompService audioCompService) {
        super.onAudioServiceReady(audioCompService);
        if (isForeground()) {
            checkAudioState();
        }
    }

    private void checkAudioState() {
        getAudioService().registerListener(this.stateListener);
        // If reading the function state hits a null, the exception is caught and the activity
        // stays open with the listener still registered.
        try {
            FunctionState state = getAudioService().getFunctionState();
            if (state.isInactive()) {
                finish();
            } else if (state.isMode(2)) {
                finish();
            }
        } catch (NullPointerException e) {
        }
    }


    /**
     * The flag selects the size: true uses the message dimension and false the status dimension,
     * and the text is then replaced.
     */
    public void setStatusText(String str, boolean z) {
        TextView textView = (TextView) b_().getCustomView().findViewById(R.id.qsStateText);
        if (z) {
            textView.setTextSize(0, getResources().getDimension(R.dimen.qs_state_text_message_size));
        } else {
            textView.setTextSize(0, getResources().getDimension(R.dimen.qs_state_text_status_size));
        }
        textView.setText(str);
    }

    @Override
    public void showStatus(String message) {
        setStatusText(message, false);
        ((TextView) b_().getCustomView().findViewById(R.id.qsProgressText)).setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        // Messages use the message size and hide the progress label, while showStatus keeps it
        // visible.
        setStatusText(message, true);
        ((TextView) b_().getCustomView().findViewById(R.id.qsProgressText)).setVisibility(8);
    }
}
