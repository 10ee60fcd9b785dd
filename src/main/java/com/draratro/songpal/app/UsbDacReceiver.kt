/*
 * Reacts to one broadcast action, sent when the first USB DAC is attached. When it arrives with a
 * non-null context, it records in UsbDacPreference that the first dialog has been shown and calls
 * each registered FirstUsbDacAttachedListener. Listeners live in a list in the companion object,
 * shared by every receiver instance. Register them with addListener before the broadcast and drop
 * them with removeListener once done.
 */
package com.draratro.songpal.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.draratro.songpal.app.storage.UsbDacPreference
import com.draratro.songpal.util.SpLog

/**
 * Receives USB DAC attached broadcast
 */
class UsbDacReceiver : BroadcastReceiver() {

    private val TAG = UsbDacReceiver::class.simpleName!!

    /**
     * A null intent or any other action falls through and is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.draratro.songpal.localplayer.playbackservice.firstusbdeviceattached" -> {
                SpLog.debug(TAG, "onReceive: FIRST_USB_DEVICE_ATTACHED")
                // With a null context the preference is not written and no listener is called;
                // only a debug line is logged.
                context?.let {
                    UsbDacPreference.setFirstDialogShown(true)

                    // notify listeners
                    if (listeners.isNotEmpty()) {
                        for (listener in listeners) {
                            listener.onFirstUsbDacAttached()
                        }
                    }
                } ?: SpLog.debug(TAG, "Failed show dialog when receive FIRST_USB_DEVICE_DETACHED.")
            }
        }
    }

    companion object {
        const val FIRST_USB_DAC_CONNECT_EXTRA = "com.draratro.songpal.internal.intent.extra.first_usb_dac_connect"
        /**
         * addListener checks contains, which uses equals, so a listener already in the list is not
         * added again and is called once per broadcast.
         */
        private var listeners = mutableListOf<FirstUsbDacAttachedListener>()

        @JvmStatic
        fun addListener(listener: FirstUsbDacAttachedListener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        @JvmStatic
        fun removeListener(listener: FirstUsbDacAttachedListener) {
            // Removing a listener that is not registered has no effect.
            listeners.remove(listener)
        }
    }

    /**
     * Callback when the first USB DAC is connected
     */
    interface FirstUsbDacAttachedListener {
        fun onFirstUsbDacAttached()
    }
}
