/*
 * Maps each application category to the lower-case label written into action log records, returned
 * unchanged by getLabel.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Application category for Action log
 */
public enum AlApplicationCategory {
    /**
     * Constant names are capitalised while labels are lower case, so name() does not give the
     * logged text.
     */
    Unknown("unknown"),
    Music("music"),
    Navigation("navigation"),
    Video("video"),
    Contact("contact")
    ;

    private final String label;

    AlApplicationCategory(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
