/*
 * Keeps the latest battery status of a connected device in one of two forms: a single main
 * reading, or a left and right pair. updateMain and updateLeftRight each convert the incoming
 * BtBatteryInfo through toBatteryInformation and clear the fields of the other form. As a result,
 * getters for the unused form return null. hasBatteryInformation tells whether either form is
 * complete.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtBatteryInfo;

public class BatteryInformationManager {
    /**
     * Non-null only after a successful updateMain, and cleared by updateLeftRight.
     */
    private BatteryInformation mainInfo;
    /**
     * leftInfo and rightInfo are set together by updateLeftRight and cleared together by
     * updateMain.
     */
    private BatteryInformation leftInfo;
    private BatteryInformation rightInfo;


    /**
     * Translates each Bluetooth enum to the app enum constant of the same name, one switch per
     * field, and copies the level and both times unchanged. Any constant not listed throws
     * UnsupportedOperationException, so the whole conversion fails rather than falling back to a
     * default. A null argument fails at the first getter call.
     */
    public BatteryInformation toBatteryInformation(BtBatteryInfo btBatteryInfo) {
        BatteryInformation.StaminaMode staminaMode;
        switch (btBatteryInfo.getStaminaMode()) {
            case NOT_SUPPORTED:
                staminaMode = BatteryInformation.StaminaMode.NOT_SUPPORTED;
                break;
            case OFF:
                staminaMode = BatteryInformation.StaminaMode.OFF;
                break;
            case ON:
                staminaMode = BatteryInformation.StaminaMode.ON;
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }

        // ChargingStatus is the same app type stored in BatteryInformation, so this switch maps
        // into it directly.
        ChargingStatus chargingStatus;
        switch (btBatteryInfo.getChargingStatus()) {
            case NOT_CHARGING:
                chargingStatus = ChargingStatus.NOT_CHARGING;
                break;
            case CHARGING:
                chargingStatus = ChargingStatus.CHARGING;
                break;
            case CHARGING_COMPLETE:
                chargingStatus = ChargingStatus.CHARGING_COMPLETE;
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }

        BatteryInformation.ConnectingStatus connectingStatus;
        switch (btBatteryInfo.getConnectingStatus()) {
            case NOT_CONNECTING:
                connectingStatus = BatteryInformation.ConnectingStatus.NOT_CONNECTING;
                break;
            case CONNECTING:
                connectingStatus = BatteryInformation.ConnectingStatus.CONNECTING;
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }

        BatteryInformation.ChargeCompletionMessageType chargeCompletionMessageType;
        switch (btBatteryInfo.getChargeCompletionMessageType()) {
            case DISPLAY_TIME:
                chargeCompletionMessageType = BatteryInformation.ChargeCompletionMessageType.DISPLAY_TIME;
                break;
            case ONLY_A_FEW_LEFT_MESSAGE:
                chargeCompletionMessageType = BatteryInformation.ChargeCompletionMessageType.ONLY_A_FEW_LEFT_MESSAGE;
                break;
            case CHARGING_COMPLETE_MESSAGE:
                chargeCompletionMessageType = BatteryInformation.ChargeCompletionMessageType.CHARGING_COMPLETE_MESSAGE;
                break;
            case CHARGING_COMPLETE_BATTERY_CARE_MESSAGE:
                chargeCompletionMessageType = BatteryInformation.ChargeCompletionMessageType.CHARGING_COMPLETE_BATTERY_CARE_MESSAGE;
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }

        BatteryInformation.BatteryEstimationMessageType batteryEstimationMessageType;
        // Only DISPLAY_TIME and ONLY_A_FEW_LEFT_MESSAGE are accepted here; the two charge-complete
        // constants exist only for charge completion.
        switch (btBatteryInfo.getBatteryEstimationMessageType()) {
            case DISPLAY_TIME:
                batteryEstimationMessageType = BatteryInformation.BatteryEstimationMessageType.DISPLAY_TIME;
                break;
            case ONLY_A_FEW_LEFT_MESSAGE:
                batteryEstimationMessageType = BatteryInformation.BatteryEstimationMessageType.ONLY_A_FEW_LEFT_MESSAGE;
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }

        return new BatteryInformation(
                staminaMode,
                btBatteryInfo.getBatteryLevel(),
                chargingStatus,
                connectingStatus,
                chargeCompletionMessageType,
                btBatteryInfo.getChargeCompletionTime(),
                batteryEstimationMessageType,
                btBatteryInfo.getBatteryEstimationTime());
    }

    public BatteryInformation getLeftInfo() {
        return leftInfo;
    }

    public BatteryInformation getRightInfo() {
        return rightInfo;
    }

    public BatteryInformation getMainInfo() {
        return mainInfo;
    }

    public boolean hasBatteryInformation() {
        // Left and right count only as a pair, so a single side alone returns false.
        return mainInfo != null || (leftInfo != null && rightInfo != null);
    }

    public void updateLeftRight(BtBatteryInfo left, BtBatteryInfo right) {
        // Main is cleared first, so if a conversion throws, mainInfo stays null. If only the right
        // conversion throws, leftInfo already holds the new value while rightInfo keeps its old
        // one.
        mainInfo = null;
        leftInfo = toBatteryInformation(left);
        rightInfo = toBatteryInformation(right);
    }

    public void updateMain(BtBatteryInfo main) {
        // Both sides are cleared before the conversion, so a throw here leaves both sides null and
        // mainInfo at its previous value.
        leftInfo = null;
        rightInfo = null;
        mainInfo = toBatteryInformation(main);
    }
}
