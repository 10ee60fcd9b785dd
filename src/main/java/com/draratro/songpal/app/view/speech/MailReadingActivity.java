/*
 * Shows a received mail on a full-screen window that can appear over the lock screen while a
 * device's mail controller reads it aloud, then moves through further unread mails until none
 * remain. Reading starts only when the activity is resumed and the foundation service has arrived
 * over the event bus; whichever happens second calls startReading. Controller callbacks arrive
 * through MyMailControllerListener, which turns them into handler messages, and MyHandler acts on
 * them only while resumed. onPause detaches the controller, drops pending read messages and
 * releases audio focus; when finishing, it either finishes the reply or posts a UI cancel event.
 */
package com.draratro.songpal.app.view.speech;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eula.EulaLoader;
import com.draratro.songpal.app.controller.mail.Mail;
import com.draratro.songpal.app.controller.mail.MailController;
import com.draratro.songpal.app.controller.mail.MailControllerListener;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.ReadingCancelEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AudioUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class MailReadingActivity extends AppCompatActivity {
    private static final String TAG = MailReadingActivity.class.getSimpleName();
    private FoundationService foundationService;

    /**
     * Set by startReading and cleared in onPause, so it is non-null only between a start and the
     * next pause.
     */
    private MailController mailController = null;

    private TextView subjectView = null;
    private TextView bodyView = null;

    private MailControllerListener mailControllerListener = null;

    /**
     * Created in onCreate on the main thread and cleared in onDestroy.
     */
    private Handler handler = null;

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity reachable; a cleared reference makes the message a no-op.
     */
    private static class MyHandler extends Handler {

        protected WeakReference<MailReadingActivity> activityRef = null;

        public MyHandler(final MailReadingActivity activity) {
            activityRef = new WeakReference<MailReadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MailReadingActivity activity = activityRef.get();
            if (activity != null) {
                MailController controller = activity.mailController;
                // Messages that arrive while paused are dropped rather than deferred, so a
                // read-finished notice received in the background does not advance to the next
                // mail.
                if (activity.resumed) {
                    switch (msg.what) {
                        case MSG_READ_FINISH:
                            SpLog.debug(TAG, "sms reading : MSG_READ_FINISH");
                            // Advances to the next unread mail and redraws it; when none remain,
                            // the reply is finished and the activity closed.
                            if (controller.hasUnreadMail()) {
                                controller.readMail();
                                activity.showMail();
                            } else {
                                activity.stopReading();
                            }
                            break;
                        case MSG_FUNCTION_FINISH:
                            SpLog.debug(TAG, "sms reading : MSG_FUNCTION_FINISH");
                            activity.finish();
                            break;
                    }
                }
            }
        }
    }

    private static final int MSG_READ_FINISH = 1;
    private static final int MSG_FUNCTION_FINISH = 2;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;

    private DeviceId deviceId;
    /**
     * True from onResume until onPause; it gates both MyHandler and the start of reading from
     * onFoundationServiceBound.
     */
    private boolean resumed = false;

    /**
     * Forwards controller callbacks as handler messages so the work runs on the handler's thread;
     * the sent and reply-prepared callbacks do nothing.
     */
    private class MyMailControllerListener implements MailControllerListener {
        @Override
        public void onMailSent() {
        }

        @Override
        public void onReplyPrepared() {
        }

        /**
         * Device inactivation only closes the activity; the reply is then finished by the
         * finishing branch of onPause, because the controller is still held at that point.
         */
        @Override
        public void onDeviceInactivated() {
            SpLog.debug(TAG, "sms reading : MailControllerListener.onFunctionFinished()");
            handler.obtainMessage(MSG_FUNCTION_FINISH).sendToTarget();
        }

        @Override
        public void onSpeechIdle() {
            SpLog.debug(TAG, "sms reading : MailControllerListener.onMailReadFinished()");
            handler.obtainMessage(MSG_READ_FINISH).sendToTarget();
        }
    }

    /**
     * Lets the window show over the lock screen, wake the display, dismiss the keyguard and keep
     * the screen on while mail is shown; clearLockScreenFlags removes exactly the same set.
     */
    private void addLockScreenFlags() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearLockScreenFlags() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The listener only logs focus changes; it is kept in a field so releaseAudioFocus can pass
     * the same instance when abandoning focus. The result is whatever AudioUtil reports.
     */
    private boolean requestAudioFocus() {
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                SpLog.debug(TAG, "onAudioFocusChange");
            }
        };
        return AudioUtil.requestAudioFocus(getApplicationContext(), audioFocusListener);
    }

    private boolean releaseAudioFocus() {
        SpLog.debug(TAG, "releaseAudioFocus");
        return AudioUtil.abandonAudioFocus(getApplicationContext(), audioFocusListener);
    }

    /**
     * Copies the controller's current mail into the views, with the display name as the sender
     * line; a missing controller or mail is logged and leaves the views unchanged.
     */
    private void showMail() {
        if (mailController == null) {
            SpLog.error(TAG, "mMailController is null");
        } else {
            Mail mail = mailController.getReceivedMail();

            if (mail == null) {
                SpLog.error(TAG, "Mail is null");
            } else {
                if (subjectView != null) {
                    subjectView.setText(mail.getDisplayName());
                }
                if (bodyView != null) {
                    bodyView.setText(mail.getBody());
                }
            }
        }
    }

    /**
     * Precondition: foundationService is non-null, which both callers check. Looks up the mail
     * controller of the device given by the intent extra, subscribes to its callbacks, asks it to
     * prepare a reply and shows the current mail.
     */
    private void startReading() {
        final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        mailController = deviceModel.getControllers().getMailController();
        mailController.addListener(mailControllerListener);
        mailController.prepareReply();
        showMail();
    }

    /**
     * Shared exit for a tap outside the reading screen and for running out of unread mail.
     */
    private void stopReading() {
        SpLog.debug(TAG, "sms reading:stopReading");
        if (mailController != null) {
            mailController.finishReply(true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are added before super.onCreate and setContentView, so the window is
        // configured before its content is shown.
        addLockScreenFlags();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_speech);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        handler = new MyHandler(this);

        subjectView = (TextView) findViewById(R.id.reading_sender);
        bodyView = (TextView) findViewById(R.id.reading_body);
        bodyView.setVisibility(View.VISIBLE);

        resumed = false;
        // The id from the "TARGET_DEVICE" parcelable extra selects the device model in
        // startReading.
        deviceId = getIntent().getParcelableExtra("TARGET_DEVICE");
        mailControllerListener = new MyMailControllerListener();

        final View rootView = findViewById(R.id.reading_screen);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 背後の画面に直接触れないようにするため空のOnClickListenerを登録
            }
        });

        // A tap on the parent view, outside the reading screen, ends reading.
        final View outerView = (View) (rootView.getParent());
        if (outerView != null) {
            outerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopReading();
                }
            });
        }

        // The activity stays registered until onDestroy, so the service can arrive while paused
        // and be used at the next resume.
        BusProvider.getBus().register(this);
        ((SongPal) getApplication()).onReadingActivityCreated();
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).onReadingActivityDestroyed();
        BusProvider.getBus().unregister(this);

        handler = null;
        resumed = false;
        foundationService = null;

        super.onDestroy();
        clearLockScreenFlags();
    }

    @Subscribe
    public void onFoundationServiceBound(final FoundationServiceConnectionEvent e) {
        // A null service is stored and ignored, so reading waits for a later event.
        foundationService = e.getService();
        if (foundationService == null) {
            return;
        }

        // While paused, onResume starts reading instead.
        if (resumed)
            startReading();
    }

    @Override
    protected void onPause() {
        // Only a finishing activity ends the session: with a controller the reply is finished, and
        // without one listeners are told the reading was cancelled from the UI. A pause that is
        // not finishing keeps the session, and the next resume calls startReading again.
        if (this.isFinishing()) {
            if (mailController != null) {
                mailController.finishReply(true);
            } else {
                BusProvider.getBus().post(new ReadingCancelEvent(ReadingCancelEvent.CancelCause.CANCEL_FROM_UI));
            }
        }
        if (mailController != null) {
            mailController.removeListener(mailControllerListener);
            mailController = null;
        }
        // Only read-finished messages are removed; a queued function-finish message stays in the
        // queue.
        handler.removeMessages(MSG_READ_FINISH);
        releaseAudioFocus();

        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // When checkEula returns true, the activity closes without requesting audio focus or
        // starting to read.
        if (EulaLoader.checkEula()) {
            finish();
        } else {
            requestAudioFocus();

            if (foundationService != null)
                startReading();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the activity through a user action such as the home button closes it rather than
        // leaving it in the background.
        super.onUserLeaveHint();
        finish();
    }

}
