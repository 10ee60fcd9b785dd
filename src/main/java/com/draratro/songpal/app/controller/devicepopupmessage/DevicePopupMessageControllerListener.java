/*
 * Receives popup events from DevicePopupMessageController: status text, plain messages, alerts and
 * dismissal.
 */
package com.draratro.songpal.app.controller.devicepopupmessage;

public interface DevicePopupMessageControllerListener {
    void onStatusChanged(String status);

    void onMessageShown(String message);

    void onAlertShown(String message);

    void onPopupDismissed();
}
