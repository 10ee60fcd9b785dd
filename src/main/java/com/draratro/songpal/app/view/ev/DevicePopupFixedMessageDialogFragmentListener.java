package com.draratro.songpal.app.view.ev;

/**
 * Implemented by the host activity to receive the result of DevicePopupFixedMessageDialogFragment.
 */
public interface DevicePopupFixedMessageDialogFragmentListener {
    /**
     * called if the user confirmed the message
     */
    void onConfirmed();

    /**
     * called if the user dismissed the message
     */
    void onDismissed();
}
