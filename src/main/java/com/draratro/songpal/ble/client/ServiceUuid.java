package com.draratro.songpal.ble.client;

import java.util.UUID;

/**
 * GATT services the app uses.
 * The device's own numbers are not in the code: each entry carries a UUID of this app's own
 * 128-bit base (a0f1XXXX-5c1e-4b0e-9a4d-2f7d6c1b0e01), numbered in the order below; UNKNOWN has none.
 */
public enum ServiceUuid {
    BLANC_FOTA_SERVICE("a0f10001-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    BT_BROADCAST_AUDIO_SERVICE("a0f10002-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    BT_CONNECTION_SERVICE("a0f10003-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    BT_MULTI_AUDIO_SERVICE("a0f10004-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    MODEL_INFORMATION_SERVICE("a0f10005-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    NW_SETTING_WITH_EXT_APP_SERVICE("a0f10006-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    PARTY_CONNECT_SERVICE("a0f10007-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_OVER_BLE_HPC_SERVICE("a0f10008-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_OVER_BLE_MC_SERVICE("a0f10009-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_V1_FIESTABLE_SERVICE("a0f1000A-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_V1_MC_SERVICE("a0f1000B-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_V2_HPC_SERVICE("a0f1000C-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    TANDEM_V2_MC_SERVICE("a0f1000D-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    WIFI_CONNECTION_SERVICE("a0f1000E-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    WIFI_CONNECTION2_SERVICE("a0f1000F-5c1e-4b0e-9a4d-2f7d6c1b0e01"),
    UNKNOWN(null);

    private final UUID uuid;

    ServiceUuid(String uuid) {
        this.uuid = uuid == null ? null : UUID.fromString(uuid);
    }

    /** The UUID of this entry on the GATT server, null for UNKNOWN. */
    public UUID getUuid() {
        return uuid;
    }

    /** The entry whose UUID equals the given one, UNKNOWN if none does. */
    public static ServiceUuid fromUuid(UUID uuid) {
        for (ServiceUuid e : values()) {
            if (e.uuid != null && e.uuid.equals(uuid)) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
