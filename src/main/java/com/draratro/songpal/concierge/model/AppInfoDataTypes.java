/*
 * Groups the enums and single-method interfaces used as a shared type vocabulary for app info
 * data, with no state or logic of its own.
 */
package com.draratro.songpal.concierge.model;

public class AppInfoDataTypes {
    public enum ActionType {
        HELP, DIRECT
    }

    public enum TroubleShootingType {
        SETUP
    }

    public enum DeviceBtConnectStatus {
        NOT_CONNECTED, CONNECTING, CONNECTED
    }

    public interface IDirectId {
        String getDirectId();
    }

    public interface IErrorId {
        String getErrorId();
    }
}
