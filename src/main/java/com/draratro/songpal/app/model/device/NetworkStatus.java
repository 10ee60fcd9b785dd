/*
 * Holds the last network name, connection status and connection type taken from a SetupNwStatus,
 * mapped into this class's own enums. update copies a status in, matches compares one against the
 * stored values, and reset returns everything to the initial unknown state. A separate checked
 * flag is independent of update.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.util.TextUtils;

public class NetworkStatus {
    public enum ConnectionStatus {
        CONNECTED,
        NOT_CONNECTED,
        UNKNOWN
    }

    public enum ConnectionType {
        WIRELESS,
        WIRED,
        UNKNOWN
    }
    /**
     * Both start as UNKNOWN and are set back to UNKNOWN by reset.
     */
    ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
    ConnectionType connectionType = ConnectionType.UNKNOWN;
    private String networkName;

    /**
     * Any source value other than CONNECTED and NOT_CONNECTED becomes UNKNOWN. The argument must
     * be non-null, because a switch on a null enum throws NullPointerException.
     */
    private ConnectionStatus toConnectionStatus(SetupNwStatus.SetupNwConnectionStatus nwStatus) {
        switch (nwStatus) {
            case CONNECTED:
                return ConnectionStatus.CONNECTED;
            case NOT_CONNECTED:
                return ConnectionStatus.NOT_CONNECTED;
            default:
                return ConnectionStatus.UNKNOWN;
        }
    }

    /**
     * WIRED and WIRELESS carry over, and every other source type becomes UNKNOWN. As above, a null
     * argument throws NullPointerException.
     */
    private ConnectionType toConnectionType(SetupNwStatus.SetupNwConnectionType nwType) {
        switch (nwType) {
            case WIRED:
                return ConnectionType.WIRED;
            case WIRELESS:
                return ConnectionType.WIRELESS;
            default:
                return ConnectionType.UNKNOWN;
        }
    }

    /**
     * markChecked sets it; only reset clears it.
     */
    private boolean checked = false;

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * True only when name, status and type all agree. Source values are mapped before the
     * comparison, so two different unmapped source statuses both count as UNKNOWN and match each
     * other. A null status gives false.
     */
    public boolean matches(SetupNwStatus status) {
        if (status == null) {
            return false;
        }
        if (!TextUtils.equals(networkName, status.getNetworkName())) {
            return false;
        }
        if (connectionStatus != toConnectionStatus(status.getConnectionStatus())) {
            return false;
        }
        return connectionType == toConnectionType(status.getConnectionType());
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A null status leaves every field unchanged, and the checked flag is never touched here.
     */
    public void update(SetupNwStatus status) {
        if (status == null) {
            return;
        }

        networkName = status.getNetworkName();
        connectionStatus = toConnectionStatus(status.getConnectionStatus());
        connectionType = toConnectionType(status.getConnectionType());
    }

    public void markChecked() {
        checked = true;
    }

    /**
     * Forgets the stored network name, status and type, and clears the checked flag.
     */
    public void reset() {
        networkName = null;
        connectionStatus = ConnectionStatus.UNKNOWN;
        connectionType = ConnectionType.UNKNOWN;
        checked = false;
    }
}
