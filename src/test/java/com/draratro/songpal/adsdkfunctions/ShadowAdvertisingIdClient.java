package com.draratro.songpal.adsdkfunctions;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id in the tests that need one (this host has no
 * Play services, and the stubs' client answers as a phone without them): the device's id is made
 * once, as Play services makes it, and tracking is allowed.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    private static String id;

    @Implementation
    protected static synchronized AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return new AdvertisingIdClient.Info(id, false);
    }

    @Resetter
    public static synchronized void reset() {
        id = null;
    }
}
