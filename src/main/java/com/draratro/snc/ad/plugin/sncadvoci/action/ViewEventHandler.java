/*
 * Pairs a view event type with an action that fire() runs; the nested enum lists each kind of
 * event and its display label.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface ViewEventHandler {
    ViewEventType getEventType();

    void fire();

    public enum ViewEventType {
        CLICK("Click"),
        CHECKED("Checked"),
        UNCHECKED("Unchecked"),
        CHANGE("Change"),
        SELECT("Select"),
        DONE("Done"),
        LOAD_FINISH("LoadFinish"),
        LOAD_FAIL("LoadFail"),
        ATTACH_TO_WINDOW("AttachToWindow");

        /**
         * Each constant has a fixed label, e.g. LOAD_FINISH gives "LoadFinish", kept apart from
         * the constant's name().
         */
        private final String label;

        private ViewEventType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
