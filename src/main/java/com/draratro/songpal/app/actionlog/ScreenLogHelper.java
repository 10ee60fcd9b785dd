package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

/**
 * A utility class helping Action Log in screens.
 *
 */
public class ScreenLogHelper implements LoggableScreen {

    private final static String TAG = ScreenLogHelper.class.getSimpleName();
    private final LoggableScreen screen;
    private final TargetLog logger;

    private long startTimeMillis;


    /**
     * Both screen and target must be non-null. MR_GROUP and MC_GROUP reach the default branch and
     * throw IllegalArgumentException, so only REMOTE_DEVICE and AUTO can be built.
     */
    private ScreenLogHelper(LoggableScreen screen, DeviceId id, Target target) {
        ArgsCheck.notNull(screen, target);

        this.screen = screen;

        switch (target) {
            case REMOTE_DEVICE:
                logger = AlUtils.createRemoteDeviceLogForId(id);
                break;
            case AUTO:
                logger = AlUtils.createTargetLogForId(id);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Creates an instance to log a screen, and choose the target log automatically.
     *
     * @param screen Loggable screen.
     * @param id Device ID.
     * @return A screen log helper instance.
     */
    public static ScreenLogHelper ofAuto(LoggableScreen screen, DeviceId id) {
        return new ScreenLogHelper(screen, id, Target.AUTO);
    }

    /**
     * Creates an instance to log a screen with the id of remote device.
     *
     * @param screen Loggable screen.
     * @param deviceId Device ID.
     * @return A screen log helper instance.
     */
    public static ScreenLogHelper ofRemoteDevice(LoggableScreen screen, DeviceId deviceId) {
        return new ScreenLogHelper(screen, deviceId, Target.REMOTE_DEVICE);
    }

    @Override
    public AlScreen getScreen() {
        return screen.getScreen();
    }

    /**
     * Logs the "screen view" event.
     */
    public void onStart() {
        startTimeMillis = System.currentTimeMillis();
        // If the chosen AlUtils factory gave no logger, this falls back to the generic
        // LoggerWrapper entry log and warns.
        if (logger != null) {
            logger.onEnteredScreen(screen);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(screen);
        }
    }

    /**
     * Logs the "screen exit" event.
     */
    public void onStop() {
        if (logger != null) {
            // This passes the helper rather than the wrapped screen. getScreen delegates, so the
            // same AlScreen is reported.
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
    }

    /**
     * The constructor accepts only REMOTE_DEVICE and AUTO, and the two factories use only those.
     */
    enum Target {
        REMOTE_DEVICE, MR_GROUP, MC_GROUP, AUTO;
    }
}
