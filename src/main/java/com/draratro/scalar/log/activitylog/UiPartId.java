/*
 * Enumerates user interface elements, namely shortcuts, coach-mark close actions and the
 * add-device control, each with a string code grouped in tens by kind.
 */
package com.draratro.scalar.log.activitylog;

public enum UiPartId {
    SHORTCUT_TO_DASHBOARD("10"),
    SHORTCUT_TO_DEVICE_DIAGRAM("11"),
    CLOSE_COACH_MARK_ADD_DEVICE("20"),
    CLOSE_COACH_MARK_GROUP("21"),
    CLOSE_COACH_MARK_SHORTCUT_TO_DEVICE_DIAGRAM("22"),
    CLOSE_COACH_MARK_SHORTCUT_TO_DASHBOARD("23"),
    ADD_DEVICE("31");
    
    private String code;

    private UiPartId(String code) {
        this.code = code;
    }
}
