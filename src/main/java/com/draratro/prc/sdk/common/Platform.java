/*
 * Two platform constants, each carrying a label string identical to its constant name.
 */
package com.draratro.prc.sdk.common;

public enum Platform {

    GCM("GCM"),
    GCM_SANDBOX("GCM_SANDBOX");

    public final String label;

    Platform(final String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
