/*
 * Checks that the stored registration id reads back as null before anything is written, returns
 * the stored token once set, and is null again after an empty string is stored.
 */
package com.draratro.prc.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void registrationIdIsNullUntilStoredAndEmptyCountsAsMissing() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertNull(store.getRegistrationId());
        store.putString("registration_id", "token-1");
        assertEquals("token-1", store.getRegistrationId());
        // Writing the raw key that getRegistrationId reads shows an empty value counts the same as
        // an absent one.
        store.putString("registration_id", "");
        assertNull(store.getRegistrationId());
    }
}
