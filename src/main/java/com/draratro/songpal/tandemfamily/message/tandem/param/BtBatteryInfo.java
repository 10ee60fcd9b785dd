/*
 * Holds one battery report: stamina mode, level, charging and connecting state, plus two
 * message-type and time pairs for charge completion and battery estimation. The constructor sets
 * every value. Setters can later replace the five enum fields, but the three int fields have no
 * setters and stay fixed after construction. toString prints all eight fields.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public class BtBatteryInfo {

    private StaminaMode mStaminaMode;
    /**
     * Plain int; this class enforces no bounds on it.
     */
    private int mBatteryLevel;
    private ChargingStatus mChargingStatus;
    private ConnectingStatus mConnectingStatus;
    private ChargeCompletionMessageType mChargeCompletionMessageType;
    /**
     * Time paired with mChargeCompletionMessageType. This class fixes no unit for it.
     */
    private int mChargeCompletionTime;
    private BatteryEstimationMessageType mBatteryEstimationMessageType;
    /**
     * Time paired with mBatteryEstimationMessageType. Like the other times, it cannot change after
     * construction.
     */
    private int mBatteryEstimationTime;

    /**
     * Stores each argument as given, with no null or range check, so a null enum or an
     * out-of-range level reaches the getters unchanged.
     */
    public BtBatteryInfo(StaminaMode staminaMode,
            int batteryLevel,
            ChargingStatus chargingStatus,
            ConnectingStatus connectingStatus,
            ChargeCompletionMessageType chargeCompletionMessageType,
            int chargeCompletionTime,
            BatteryEstimationMessageType batteryEstimationMessageType,
            int batteryEstimationTime) {

        mStaminaMode = staminaMode;
        mBatteryLevel = batteryLevel;
        mChargingStatus = chargingStatus;
        mConnectingStatus = connectingStatus;
        mChargeCompletionMessageType = chargeCompletionMessageType;
        mChargeCompletionTime = chargeCompletionTime;
        mBatteryEstimationMessageType = batteryEstimationMessageType;
        mBatteryEstimationTime = batteryEstimationTime;
    }

    public BatteryEstimationMessageType getBatteryEstimationMessageType() {
        return mBatteryEstimationMessageType;
    }

    public int getBatteryEstimationTime() {
        return mBatteryEstimationTime;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public ChargeCompletionMessageType getChargeCompletionMessageType() {
        return mChargeCompletionMessageType;
    }

    public int getChargeCompletionTime() {
        return mChargeCompletionTime;
    }

    public ChargingStatus getChargingStatus() {
        return mChargingStatus;
    }

    public ConnectingStatus getConnectingStatus() {
        return mConnectingStatus;
    }

    public StaminaMode getStaminaMode() {
        return mStaminaMode;
    }

    /**
     * Only the message type changes. The paired mBatteryEstimationTime keeps its constructor value
     * because it has no setter.
     */
    public void setBatteryEstimationMessageType(
            final BatteryEstimationMessageType batteryEstimationMessageType) {
        mBatteryEstimationMessageType = batteryEstimationMessageType;
    }

    /**
     * Replaces the message type while mChargeCompletionTime stays as constructed.
     */
    public void setChargeCompletionMessageType(final ChargeCompletionMessageType chargeCompMessageType) {
        mChargeCompletionMessageType = chargeCompMessageType;
    }

    public void setChargingStatus(final ChargingStatus chargingStatus) {
        mChargingStatus = chargingStatus;
    }

    public void setConnectingStatus(final ConnectingStatus connectingStatus) {
        mConnectingStatus = connectingStatus;
    }

    public void setStaminaMode(final StaminaMode staminaMode) {
        mStaminaMode = staminaMode;
    }

    @Override
    public String toString() {
        // Concatenates all eight fields, and null enum fields print as "null".
        return "BtBatteryInfo{" +
                "mStaminaMode=" + mStaminaMode +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mChargingStatus=" + mChargingStatus +
                ", mConnectingStatus=" + mConnectingStatus +
                ", mChargeCompletionMessageType=" + mChargeCompletionMessageType +
                ", mChargeCompletionTime=" + mChargeCompletionTime +
                ", mBatteryEstimationMessageType=" + mBatteryEstimationMessageType +
                ", mBatteryEstimationTime=" + mBatteryEstimationTime +
                '}';
    }
}
