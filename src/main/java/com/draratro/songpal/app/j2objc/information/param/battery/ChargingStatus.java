/*
 * App-side mirror of the mc1 power ChargingStatus. Each of the four constants stores its
 * counterpart, which getPowerStatus returns, and fromPowerStatus maps a counterpart back to the
 * app constant.
 */
package com.draratro.songpal.app.j2objc.information.param.battery;

public enum ChargingStatus {
    NOT_CHARGING(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus.NOT_CHARGING),
    CHARGING(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus.CHARGING),
    CHARGING_COMPLETE(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus.CHARGING_COMPLETE),
    UNKNOWN(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus.UNKNOWN);

    private final com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus powerStatus;

    ChargingStatus(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus powerStatus) {
        this.powerStatus = powerStatus;
    }

    public static ChargingStatus fromPowerStatus(com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus powerType) {
        // Linear scan with identity comparison. Any input without a match, including null, falls
        // back to UNKNOWN, because every stored counterpart is a non-null enum constant.
        for (ChargingStatus chargingStatus : ChargingStatus.values()) {
            if (chargingStatus.powerStatus == powerType) {
                return chargingStatus;
            }
        }
        return UNKNOWN;
    }

    public com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus getPowerStatus() {
        return powerStatus;
    }
}
