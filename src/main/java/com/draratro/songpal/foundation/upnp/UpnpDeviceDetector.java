/*
 * Checks a device description URL in the background and announces the device if the description
 * carries a UDN. detectDevice queues work on ThreadProvider; that work fetches the description
 * through fetchDescription, parses it with XMLParser, reads device/UDN and sends a local broadcast
 * with that UDN and the URL. Each failure point logs where needed and returns without
 * broadcasting.
 */
package com.draratro.songpal.foundation.upnp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.upnp.meta.XMLParser;
import com.draratro.songpal.upnp.meta.XMLTagItem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

public class UpnpDeviceDetector {

    private static final String TAG = UpnpDeviceDetector.class.getSimpleName();

    public static void detectDevice(String ddUrl, int timeoutMs, Context context, int retryCount) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "detectDeviceFromIpAddress ddUrl: " + ddUrl);
                String description = fetchDescription(ddUrl, timeoutMs, retryCount);
                if (TextUtils.isEmpty(description)) {
                    return;
                }

                XMLTagItem item = XMLParser.parse(description);
                // The description needs a device element with a UDN child; otherwise nothing is
                // broadcast.
                if (item == null || item.getChild("device") == null || item.getChild("device").getChild("UDN") == null) {
                    SpLog.warn(TAG, "invalid dd");
                    return;
                }
                String uuid = item.getChild("device").getChild("UDN").getText();
                if (TextUtils.isEmpty(uuid)) {
                    SpLog.warn(TAG, "obtained UDN is empty");
                    return ;
                }

                SpLog.debug(TAG, "upnp device found. UDN: " + uuid);

                // Receivers registered with LocalBroadcastManager for this action, inside this
                // process, get the UDN and the original URL as extras.
                Intent intent = new Intent("com.draratro.songpal.foundation.upnp.directdetect")
                        .putExtra("com.draratro.songpal.foundation.upnp.directdetect.uuid", uuid)
                        .putExtra("com.draratro.songpal.foundation.upnp.directdetect.location", ddUrl);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Returns the first non-empty body, or null once retryCount attempts have failed; a retryCount
     * of zero or less makes no request. An exception or an empty body counts as a failure. The
     * INTERVAL_MS sleep follows every failure, the last one included, so retryCount 3 against a
     * dead URL makes three requests and waits 6000 ms in all before returning null.
     */
    private static String fetchDescription(String descriptionUrl, int timeoutMs, int retryCount) {
        final int INTERVAL_MS = 2000;
        final int CONT_TIMEOUT_MS = 10000;
        HttpClient client = new HttpClient();


        String description = "";
        for (int i = 1; i <= retryCount; i++) {
            try {
                description = client.httpGetWithTimeouts(descriptionUrl, CONT_TIMEOUT_MS, timeoutMs);
            } catch (HttpException e) {
                SpLog.debug(TAG, "HTTP Get failed. URL: " + descriptionUrl);
            }

            if (TextUtils.isEmpty(description)) {
                try {
                    SpLog.debug(TAG, "Failed to get DD, retry. count: " + i);
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt only ends the current wait early; the loop continues.
                    SpLog.debug(TAG, "Sleep interrupted");
                }
            } else {
                return description;
            }
        }
        SpLog.warn(TAG, "Failed to get DD, abort. URL: " + descriptionUrl);
        return null;
    }
}
