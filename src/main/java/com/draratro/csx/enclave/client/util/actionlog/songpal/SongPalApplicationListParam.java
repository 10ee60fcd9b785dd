/*
 * Collects application names in a HashMap keyed by a second name string, and it is filled only
 * through putApplication. getApplications returns the live map, so callers can read or change it
 * directly.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.HashMap;
import java.util.Map;

public class SongPalApplicationListParam {
    /** application names; null keys are not stored. */
    private Map<String, String> applications = new HashMap<String, String>();

    public Map<String, String> getApplications() {
        return applications;
    }

    /**
     * A null key is dropped without notice. A repeated key replaces the earlier name, and a null
     * application name is stored as given.
     */
    public void putApplication(String proguardName, String applicationName) {
        if (proguardName != null) {
            applications.put(proguardName, applicationName);
        }
    }
}
