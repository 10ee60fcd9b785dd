/*
 * Names the two alarms, A with value 1 and B with value 2, and maps those values back to the
 * constants.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

public enum Alarm {
    A(1),
    B(2), ;

    private final int value;

    Alarm(final int value) {
        this.value = value;
    }

    public static Alarm fromValue(int value) {
        for (Alarm alarm : Alarm.values()) {
            if (alarm.value == value) {
                return alarm;
            }
        }
        // Any value that matches no alarm, such as 3, resolves to A.
        return A;
    }

    public int getValue() {
        return value;
    }

}
