/*
 * Holds one battery status snapshot: stamina mode, level, charging and connecting states, and the
 * message type and time for both charge completion and battery estimation. Values are set only in
 * the constructor and exposed through getters, with no setters, so an instance does not change
 * after creation.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;

public class BatteryInformation {
    /**
     * Each enum here is filled from the Bluetooth battery message by BatteryInformationManager,
     * which maps constants of the same name one to one.
     */
    public enum StaminaMode {
        NOT_SUPPORTED,
        OFF,
        ON,
    }

    public enum ConnectingStatus {
        NOT_CONNECTING,
        CONNECTING,
    }

    public enum ChargeCompletionMessageType {
        DISPLAY_TIME,
        ONLY_A_FEW_LEFT_MESSAGE,
        CHARGING_COMPLETE_MESSAGE,
        CHARGING_COMPLETE_BATTERY_CARE_MESSAGE,
    }

    /**
     * This is a separate type from ChargeCompletionMessageType, so its DISPLAY_TIME constant is
     * not interchangeable with that one.
     */
    public enum BatteryEstimationMessageType {
        DISPLAY_TIME,
        ONLY_A_FEW_LEFT_MESSAGE,
    }

    private StaminaMode staminaMode;
    private int batteryLevel;
    /**
     * Uses the shared ChargingStatus type directly rather than a nested enum like the other
     * states.
     */
    private ChargingStatus chargingStatus;
    private ConnectingStatus connectingStatus;
    private ChargeCompletionMessageType chargeCompletionMessageType;
    private int chargeCompletionTime;
    private BatteryEstimationMessageType batteryEstimationMessageType;
    private int batteryEstimationTime;

    /**
     * Stores the arguments as given, with no range or null checks; BatteryInformationManager
     * passes the level and both times straight from the device message.
     */
    public BatteryInformation(StaminaMode staminaMode, int batteryLevel, ChargingStatus chargingStatus,
                              ConnectingStatus connectingStatus, ChargeCompletionMessageType chargeCompletionMessageType,
                              int chargeCompletionTime, BatteryEstimationMessageType batteryEstimationMessageType, int batteryEstimationTime) {
        this.staminaMode = staminaMode;
        this.batteryLevel = batteryLevel;
        this.chargingStatus = chargingStatus;
        this.connectingStatus = connectingStatus;
        this.chargeCompletionMessageType = chargeCompletionMessageType;
        this.chargeCompletionTime = chargeCompletionTime;
        this.batteryEstimationMessageType = batteryEstimationMessageType;
        this.batteryEstimationTime = batteryEstimationTime;
    }

    public BatteryEstimationMessageType getBatteryEstimationMessageType() {
        return batteryEstimationMessageType;
    }

    public int getBatteryEstimationTime() {
        return batteryEstimationTime;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public ChargeCompletionMessageType getChargeCompletionMessageType() {
        return chargeCompletionMessageType;
    }

    public int getChargeCompletionTime() {
        return chargeCompletionTime;
    }

    public ChargingStatus getChargingStatus() {
        return chargingStatus;
    }

    public ConnectingStatus getConnectingStatus() {
        return connectingStatus;
    }

    public StaminaMode getStaminaMode() {
        return staminaMode;
    }

    /**
     * The labels carry an m prefix that the field names lack, so log output does not match the
     * field names exactly.
     */
    @Override
    public String toString() {
        return "BatteryInformation{" +
                "mStaminaMode=" + staminaMode +
                ", mBatteryLevel=" + batteryLevel +
                ", mChargingStatus=" + chargingStatus +
                ", mConnectingStatus=" + connectingStatus +
                ", mChargeCompletionMessageType=" + chargeCompletionMessageType +
                ", mChargeCompletionTime=" + chargeCompletionTime +
                ", mBatteryEstimationMessageType=" + batteryEstimationMessageType +
                ", mBatteryEstimationTime=" + batteryEstimationTime +
                '}';
    }
}
