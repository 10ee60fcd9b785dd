/*
 * Shows the sender and icon of smart-extras events on a full-screen window that can appear over
 * the lock screen while a device's event reading controller reads them, moving event by event
 * until none are unread. The activity listens on the event bus only between onResume and onPause.
 * When the foundation service arrives, it looks up the controller for the "TARGET_DEVICE" extra
 * and closes itself if there is nothing to read; otherwise it subscribes and starts reading.
 * Controller callbacks then drive refreshes, advancing and closing, and onPause detaches the
 * controller and, when finishing, ends the reading or posts a UI cancel event.
 */
package com.draratro.songpal.app.view.speech;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.smartextras.ReadingEvent;
import com.draratro.songpal.app.controller.smartextras.SmartExtrasEventReadingController;
import com.draratro.songpal.app.controller.smartextras.SmartExtrasEventReadingControllerListener;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.ReadingCancelEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

public class SmartExtrasEventReadingActivity extends AppCompatActivity implements SmartExtrasEventReadingControllerListener {

    @BindView(R.id.reading_icon_image)
    ImageView mIconImageView;

    @BindView(R.id.reading_sender)
    TextView mSenderTextView;

    /**
     * Set in onFoundationServiceBound and cleared in onPause; null means no controller has been
     * obtained since the last pause.
     */
    private SmartExtrasEventReadingController controller;

    private DeviceId deviceId;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addLockScreenFlags();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_speech);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Binding must come after setContentView, because it looks up the annotated views in the
        // inflated layout.
        ButterKnife.bind(this);

        deviceId = getIntent().getParcelableExtra("TARGET_DEVICE");

        final View reading_screen = findViewById(R.id.reading_screen);
        reading_screen.setOnClickListener(new EmptyOnClickListener());

        // A tap on the parent view, outside the reading screen, ends reading.
        final View outerView = (View) (reading_screen.getParent());
        if (outerView != null) {
            outerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopReading();
                }
            });
        }

        ((SongPal) getApplication()).onReadingActivityCreated();
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).onReadingActivityDestroyed();

        deviceId = null;

        super.onDestroy();
        clearLockScreenFlags();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because registration happens here, the service event is handled only while resumed, and
        // each resume can obtain the controller again after onPause cleared it.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        // When finishing, a held controller finishes its reading; with none, a UI cancel event is
        // posted instead.
        if (this.isFinishing()) {
            if (controller != null) {
                controller.finishReading(true);
            } else {
                BusProvider.getBus().post(new ReadingCancelEvent(ReadingCancelEvent.CancelCause.CANCEL_FROM_UI));
            }
        }
        if (controller != null) {
            controller.removeListener(this);
            controller = null;
        }
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFoundationServiceBound(final FoundationServiceConnectionEvent event) {
        // The device model is looked up by the id from the intent; an unknown device closes the
        // activity.
        final DeviceModel deviceModel = event.getService().getDeviceModel(deviceId);
        if (deviceModel == null) {
            finish();
            return;
        }

        controller = deviceModel.getControllers().getSmartExtrasEventReadingController();

        // Continues when there is an unread event or a reading already in progress. The controller
        // is assigned before this check, so a finish here still reaches finishReading in onPause.
        if (!controller.hasUnreadEvent() && !controller.isReading()) {
            finish();
            return;
        }

        controller.addListener(this);
        controller.startReading();

        // The view update is posted to the UI thread, as in the callbacks below, because view
        // changes must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshEventView();
            }
        });
    }

    @Override
    public void onFunctionFinished() {
        finish();
    }

    /**
     * With no controller or nothing unread, the reading is finished and the activity closed;
     * otherwise the next event is read and shown.
     */
    @Override
    public void onEventReadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controller == null || !controller.hasUnreadEvent()) {
                    stopReading();
                    return;
                }

                controller.readNextEvent();

                refreshEventView();
            }
        });
    }

    @Override
    public void onEventChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshEventView();
            }
        });
    }

    /**
     * Leaves the views unchanged when there is no controller or current event. Only OTHER events
     * may use a per-event icon URI, and they fall back to the type's icon resource when the URI is
     * null; every other type uses its own resource.
     */
    void refreshEventView() {
        if (controller == null) {
            return;
        }
        ReadingEvent event = controller.getCurrentEvent();

        if (event == null) {
            return;
        }

        mSenderTextView.setText(event.getSenderName());

        ReadingEvent.SmartExtrasEventType type = event.getEventType();
        if (type == ReadingEvent.SmartExtrasEventType.OTHER) {
            Uri uri = event.getIconUri();
            if (uri == null) {
                mIconImageView.setImageResource(type.getIconResId());
            } else {
                mIconImageView.setImageURI(uri);
            }
        } else {
            mIconImageView.setImageResource(type.getIconResId());
        }
    }

    /**
     * Shared exit for a tap outside the reading screen and for running out of unread events;
     * finishReading is called only when a controller is held.
     */
    void stopReading() {
        if (controller != null) {
            controller.finishReading(true);
        }

        finish();
    }


    private static class EmptyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 背後の画面に直接触れないようにするため空のOnClickListenerを登録
        }
    }
}
