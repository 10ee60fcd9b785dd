/*
 * Names where an in-app review was triggered, written as "thisMobile" or "dashboard".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlReviewTrigger {

    THIS_MOBILE("thisMobile"),
    DASHBOARD("dashboard");

    private final String wireValue;

    AlReviewTrigger(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
