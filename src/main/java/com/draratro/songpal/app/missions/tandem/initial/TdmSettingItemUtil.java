/*
 * Turns protocol description ids and supplied item names into text from the app's string
 * resources, and composes battery status text from a device's battery information. getBatteryText
 * uses either the main battery or the left and right pair and writes each level. When the device's
 * tandem capability is active and locked, it appends the estimate or charging lines from
 * getBatteryInfoText. Every string comes from SongPal.getContext() resources.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.app.model.device.BatteryInformation;
import com.draratro.songpal.app.model.device.BatteryInformationManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TdmSettingItemUtil {
    /**
     * Four spaces put before each line getBatteryInfoText writes when isIndent is set, as it is
     * for the left and right entries.
     */
    private static final String indent = "    ";
    /**
     * Filled once, when the class is first initialized, so the context must be available by then,
     * and the cached texts keep the language active at that moment. Keys are raw names as they
     * arrive in protocol element records.
     */
    private static final Map<String, String> localizedCodecNames = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                put("BT_CODEC_SELECTION", SongPal.getContext().getString(R.string.Wc));
                put("BT_CODEC_CONNECTION_PRIOR", SongPal.getContext().getString(R.string.Rc));
                put("BT_CODEC_SOUND_QUALITY_PRIOR", SongPal.getContext().getString(R.string.Uc));
            }}
    );

    /**
     * The description texts (Shown as Settings' Description) per TdmSettingItem
     */
    public static String getDescriptionText(final DescriptionID id) {
        // Returns null for any id not listed, so a description can be null. A null id would throw
        // NullPointerException from the switch, and both callers in SettingItemElementCreator
        // check the id for null first.
        switch (id) {
            case DESCRIPTION_FOR_BATTERY_CARE:
                return String.format(SongPal.getContext().getString(R.string.w0));
            case DESCRIPTION_FOR_CUSTOM_EQ_DISABLE:
                return SongPal.getContext().getString(R.string.ae);
            case DESCRIPTION_FOR_CUSTOM_EQ_ENABLE:
                return SongPal.getContext().getString(R.string.be);
            case DESCRIPTION_FOR_STAMINA_PLUS_DISABLE:
                return SongPal.getContext().getString(R.string.b);
            case DESCRIPTION_FOR_STAMINA_PLUS_ENABLE:
                return SongPal.getContext().getString(R.string.a);
            case DESCRIPTION_FOR_STAMINA_SOUND_FIELD:
                return SongPal.getContext().getString(R.string.Ud);
            case DESCRIPTION_FOR_STAMINA_ILLUMINATION:
                return SongPal.getContext().getString(R.string.e6);
            case DESCRIPTION_FOR_SENSING:
                return SongPal.getContext().getString(R.string.Hf);
            case DESCRIPTION_FOR_BT_CODEC_CONNECTION_PRIOR:
                return SongPal.getContext().getString(R.string.Sc);
            case DESCRIPTION_FOR_BT_CODEC_SOUND_QUALITY_PRIOR:
                return SongPal.getContext().getString(R.string.Vc);
            case DESCRIPTION_FOR_TV_SOUND_BOOSTER_ENABLE:
                return SongPal.getContext().getString(R.string.Lh);
            case DESCRIPTION_FOR_TV_SOUND_BOOSTER_DISABLE:
                return SongPal.getContext().getString(R.string.Kh);
            case DESCRIPTION_FOR_STAMINA_MODE:
                return SongPal.getContext().getString(R.string.Gc);
            case DESCRIPTION_FOR_STAMINA_SOUND_EFFECT_AND_LIGHTING:
                return SongPal.getContext().getString(R.string.K9);
            case DESCRIPTION_FOR_STAMINA_SOUND_EFFECT_ONLY:
                return SongPal.getContext().getString(R.string.J9);
            case DESCRIPTION_FOR_TOUCHPANEL_BACKLIGHT_STATUS:
                return SongPal.getContext().getString(R.string.Ih);
            case SETTING_AVAILABLE_ONLY_ON_CANDLE_LIGHT_MODE:
                return SongPal.getContext().getString(R.string.od);
            case SETTING_AVAILABLE_ONLY_ON_LIGHTING_MODE:
                return SongPal.getContext().getString(R.string.nd);
            default:
                break;
        }
        return null;
    }

    /**
     * Localize Setting Item Name (i.e. a list's title or a switch's title)
     * if needed
     */
    public static String localizeName(final String itemName) {
        // Names missing from the codec map, null included, come back unchanged, so any name may be
        // passed here.
        String localized = localizedCodecNames.get(itemName);
        if (localized != null) {
            return localized;
        }
        return itemName;
    }

    /**
     * Returns an empty string when there is neither a main battery nor both a left and a right
     * entry; a left entry without a right one, or the reverse, also gives empty text. The minor
     * flag switches between two label layouts, and each level line ends with a newline.
     */
    public static String getBatteryText(DeviceModel deviceModel, boolean minor) {
        BatteryInformationManager batteryManager = deviceModel.getBatteryInformationManager();

        BatteryInformation mainInformation = batteryManager.getMainInfo();
        BatteryInformation leftInformation = batteryManager.getLeftInfo();
        BatteryInformation rightInformation = batteryManager.getRightInfo();

        Tandem tdmDevice = deviceModel.getDevice().getTandem();
        boolean isEstimatedTimeDisplayed = false;
        // Estimate lines appear only when the device has a tandem object whose capability is both
        // active and locked; a null tandem just turns them off.
        if (tdmDevice != null
                && tdmDevice.getCapability().isActive()
                && tdmDevice.getCapability().isLocked()) {
            isEstimatedTimeDisplayed = true;
        }

        String text = "";
        if (mainInformation != null) {
            if (minor) {
                text += SongPal.getContext().getString(R.string.O0);
            }
            // With a main battery, its estimate follows without indent, as there is only one
            // entry.
            text += mainInformation.getBatteryLevel() + SongPal.getContext().getString(R.string.rk) + "\n";
            if (isEstimatedTimeDisplayed) {
                text += getBatteryInfoText(mainInformation, false);
            }
        } else if (leftInformation != null && rightInformation != null) {
            if (minor) {
                text += SongPal.getContext().getString(R.string.b6)
                        + SongPal.getContext().getString(R.string.O0)
                        + leftInformation.getBatteryLevel() + SongPal.getContext().getString(R.string.rk) + "\n";
            } else {
                text += SongPal.getContext().getString(R.string.B0) + ": "
                        + leftInformation.getBatteryLevel() + SongPal.getContext().getString(R.string.rk) + "\n";
            }

            if (isEstimatedTimeDisplayed) {
                // The left estimate gets a trailing newline so the right entry starts on its own
                // line; the right estimate, being last, gets none.
                text += getBatteryInfoText(leftInformation, true) + "\n";
            }
            if (minor) {
                text += SongPal.getContext().getString(R.string.Ec)
                        + SongPal.getContext().getString(R.string.O0)
                        + rightInformation.getBatteryLevel() + SongPal.getContext().getString(R.string.rk) + "\n";
            } else {
                text += SongPal.getContext().getString(R.string.J0) + ": "
                        + rightInformation.getBatteryLevel() + SongPal.getContext().getString(R.string.rk) + "\n";
            }
            if (isEstimatedTimeDisplayed) {
                text += getBatteryInfoText(rightInformation, true);
            }
        }

        return text;
    }

    /**
     * Builds one or two lines for a single battery, choosing first by charging status and then by
     * message type. With isIndent, each line starts with four spaces. Unlisted message types give
     * only the indent, or an empty string.
     */
    public static String getBatteryInfoText(BatteryInformation information,
                                            boolean isIndent) {

        String text = "";

        if (isIndent) {
            text += indent;
        }

        if (information.getChargingStatus() == ChargingStatus.NOT_CHARGING) {
            // Not charging mode
            switch (information.getBatteryEstimationMessageType()) {
                case DISPLAY_TIME:
                    int estimationMinutes = information.getBatteryEstimationTime();
                    // A zero time returns just that resource text at once, without the indent or a
                    // second line.
                    if (estimationMinutes == 0) {
                        return SongPal.getContext().getString(R.string.K0);
                    } else {
                        // Minutes are divided by 60 and rounded up. So 61 becomes 2 and picks the
                        // format for values of 2 or more, while 1 through 60 become 1 and pick the
                        // other format.
                        estimationMinutes = (int) Math.ceil((double)estimationMinutes/60);
                        String strMinutes = String.valueOf(estimationMinutes);
                        if (estimationMinutes >= 2) {
                            text += String.format(SongPal.getContext().getString(R.string.H0),
                                    strMinutes);
                        } else {
                            text += String.format(SongPal.getContext().getString(R.string.I0),
                                    strMinutes);
                        }
                    }
                    // The not-charging estimate adds a second line, indented like the first when
                    // isIndent is set.
                    text += "\n";
                    if (isIndent) {
                        text += indent;
                    }
                    text += SongPal.getContext().getString(R.string.G0);
                    break;
                case ONLY_A_FEW_LEFT_MESSAGE:
                    text += SongPal.getContext().getString(R.string.E0) + "\n";
                    if (isIndent) {
                        text += indent;
                    }
                    text += SongPal.getContext().getString(R.string.F0);
                    break;
                default:
                    break;
            }
        } else {
            // Charging mode
            switch (information.getChargeCompletionMessageType()) {
                // Charging time goes through the same zero check and round-up as the estimate
                // above, but writes only one line.
                case DISPLAY_TIME:
                    int completionMinutes = information.getChargeCompletionTime();
                    if (completionMinutes == 0) {
                        return SongPal.getContext().getString(R.string.K0);
                    } else {
                        completionMinutes = (int) Math.ceil((double) completionMinutes / 60);

                        String strMinutes = String.valueOf(completionMinutes);
                        if (completionMinutes >= 2) {
                            text += String.format(SongPal.getContext().getString(R.string.y0),
                                    strMinutes);
                        } else {
                            text += String.format(SongPal.getContext().getString(R.string.z0),
                                    strMinutes);
                        }
                    }

                    break;
                case ONLY_A_FEW_LEFT_MESSAGE:
                    text += SongPal.getContext().getString(R.string.x0);
                    break;
                case CHARGING_COMPLETE_MESSAGE:
                    text += SongPal.getContext().getString(R.string.A0);
                    break;
                // Battery-care completion reuses the completion text and adds a second line,
                // indented when isIndent is set.
                case CHARGING_COMPLETE_BATTERY_CARE_MESSAGE:
                    text += SongPal.getContext().getString(R.string.A0) + "\n";
                    if (isIndent) {
                        text += indent;
                    }
                    text += SongPal.getContext().getString(R.string.P0);
                    break;
                default:
                    break;
            }
        }

        return text;
    }
}
