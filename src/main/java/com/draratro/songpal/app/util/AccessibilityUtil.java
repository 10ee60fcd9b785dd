/*
 * Decides whether to warn that TalkBack will not speak, by combining an accessibility check with
 * the Bluetooth state and the device's current function source.
 * shouldShowTalkBackNotSpeakNotification calls isTalkBackEnabled first, then checks the connection
 * flag and whether the function is BT_AUDIO. Each failed check logs its reason and returns false
 * at once.
 */
package com.draratro.songpal.app.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class AccessibilityUtil {

    private static final String logTag = AccessibilityUtil.class.getSimpleName();

    /**
     * Returns true only when all three conditions hold: TalkBack is on, Bluetooth is connected and
     * the function is BT_AUDIO.
     */
    public static boolean shouldShowTalkBackNotSpeakNotification(
            Context context, boolean bluetoothConnected, FunctionSource.Type currentFunctionType) {
        if (!isTalkBackEnabled(context)) {
            SpLog.debug(logTag, "isNeedShowTalkBackNotSpeakNotification: TalkBack is OFF");
            return false;
        }

        if (!bluetoothConnected) {
            SpLog.debug(logTag, "isNeedShowTalkBackNotSpeakNotification: Bluetooth is NOT connected");
            return false;
        }

        if (currentFunctionType != FunctionSource.Type.BT_AUDIO) {
            SpLog.debug(logTag, "isNeedShowTalkBackNotSpeakNotification: current function is NOT BT_AUDIO");
            return false;
        }
        SpLog.debug(logTag, "isNeedShowTalkBackNotSpeakNotification: need show");
        return true;
    }

    public static boolean isTalkBackEnabled(Context context) {
        // A null AccessibilityManager skips the loop, so TalkBack is reported as off.
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (accessibilityManager != null) {
            // Only services with spoken feedback are listed.
            List<AccessibilityServiceInfo> enabledAccessibilityServices
                    = accessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_SPOKEN);

            for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServices) {
                String settingsActivityName = accessibilityServiceInfo.getSettingsActivityName();
                // TalkBack is recognised by its settings activity class name. Any other
                // spoken-feedback service therefore leaves the result false.
                if ("com.android.talkback.TalkBackPreferencesActivity".equals(settingsActivityName)) {
                    SpLog.debug(logTag, "TalkBack is enable");
                    return true;
                }
            }
        }

        SpLog.debug(logTag, "TalkBack is disable");
        return false;
    }
}
