/*
 * Builds the styled battery status text for a device from its charging status and message types.
 * The first part picks up to four pieces: a head, a number, a unit and a last note. The second
 * part appends the non-empty pieces in that order, each with a TextAppearanceSpan; the number uses
 * BatteryMessageNumber and the others BatteryMessageText. Any charging status other than
 * NOT_CHARGING, CHARGING or CHARGING_COMPLETE yields an empty builder.
 */
package com.draratro.songpal.app.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.app.model.device.BatteryInformation;

public class BatteryMessageUtil {

    public static SpannableStringBuilder buildBatteryMessage(BatteryInformation batteryInfo) {
        // Each piece stays null unless a branch sets it, and null or empty pieces are left out of
        // the result.
        String messageHead = null;
        String messageNumber = null;
        String messageUnit = null;
        String messageLast = null;

        // When not charging, the text comes from the battery estimation message type and time.
        if (batteryInfo.getChargingStatus() == ChargingStatus.NOT_CHARGING) {
            switch (batteryInfo.getBatteryEstimationMessageType()) {
                case DISPLAY_TIME: {
                    int numberHours = batteryInfo.getBatteryEstimationTime();
                    // A zero value uses a dedicated text with no number.
                    if (numberHours == 0) {
                        messageHead = SongPal.getContext().getString((R.string.battery_time_zero));
                    } else {
                        // The value is divided by 60 and rounded up. For example 61 gives
                        // ceil(1.0167) = 2, which uses the plural string; 60 gives 1 and 1 gives
                        // 1, both singular.
                        double remainHourDouble = Math.ceil((double) numberHours / 60.0D);
                        int remainHourInt = (int) remainHourDouble;
                        messageNumber = String.valueOf(remainHourInt);
                        String timeBeforeNumberText;
                        if (remainHourInt >= 2) {
                            timeBeforeNumberText =
                                    SongPal.getContext().getString(R.string.battery_remaining_hours);
                        } else {
                            timeBeforeNumberText =
                                    SongPal.getContext().getString(R.string.battery_remaining_hour);
                        }
                        // The text is split around the "%s" placeholder for the number
                        String[] explodedText = timeBeforeNumberText.split("%s", 0);
                        // Anything other than exactly two parts (placeholder missing, repeated or
                        // last) discards the number. No head or unit is set then, so this case
                        // produces no text.
                        if (explodedText.length == 2) {
                            messageHead = explodedText[0];
                            messageUnit = explodedText[1];
                            // Only the not-charging time message carries a trailing note.
                            messageLast = SongPal.getContext().getString(R.string.battery_remaining_note);
                        } else {
                            messageNumber = null;
                        }
                    }
                    break;
                }

                case ONLY_A_FEW_LEFT_MESSAGE:
                    messageHead = SongPal.getContext().getString(R.string.battery_remaining_few);
                    messageLast = SongPal.getContext().getString(R.string.battery_remaining_few_note);
                    break;
                default:
                    // No message
                    break;
            }
        } else if (batteryInfo.getChargingStatus() == ChargingStatus.CHARGING
                || batteryInfo.getChargingStatus() == ChargingStatus.CHARGING_COMPLETE) {
            // While charging or charge-complete, the text comes from the charge-completion message
            // type and time.
            switch (batteryInfo.getChargeCompletionMessageType()) {
                case DISPLAY_TIME: {
                    int numberHours = batteryInfo.getChargeCompletionTime();
                    if (numberHours == 0) {
                        messageHead = SongPal.getContext().getString((R.string.battery_time_zero));
                    } else {
                        // Same rounding up as the not-charging case: 90 gives 2, which uses the
                        // plural charging string.
                        double remainHourDouble = Math.ceil((double) numberHours / 60.0D);
                        int remainHourInt = (int) remainHourDouble;
                        messageNumber = String.valueOf(remainHourInt);
                        String timeBeforeNumberText;
                        if (remainHourInt >= 2) {
                            timeBeforeNumberText =
                                    SongPal.getContext().getString(R.string.battery_charging_hours);
                        } else {
                            timeBeforeNumberText =
                                    SongPal.getContext().getString(R.string.battery_charging_hour);
                        }
                        // Same two-part split rule as above, but this branch adds no last note.
                        String[] explodedText = timeBeforeNumberText.split("%s", 0);
                        if (explodedText.length == 2) {
                            messageHead = explodedText[0];
                            messageUnit = explodedText[1];
                        } else {
                            messageNumber = null;
                        }
                    }
                    break;
                }
                case ONLY_A_FEW_LEFT_MESSAGE:
                    messageHead = SongPal.getContext().getString(R.string.battery_charging_few);
                    break;
                case CHARGING_COMPLETE_MESSAGE:
                    messageHead = SongPal.getContext().getString(R.string.battery_charging_complete);
                    break;
                // Shares the completion text with the plain completion case and adds a
                // battery-care note as the last piece.
                case CHARGING_COMPLETE_BATTERY_CARE_MESSAGE:
                    messageHead = SongPal.getContext().getString(R.string.battery_charging_complete);
                    messageLast = SongPal.getContext().getString(R.string.battery_care_note);
                    break;
                default:
                    // No message
                    break;
            }
        }

        SpannableStringBuilder spannabledMessage = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(messageHead)) {
            SpannableString spannedMessageHead = new SpannableString(messageHead);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at either edge later from taking this
            // piece's style.
            spannedMessageHead.setSpan(new TextAppearanceSpan(
                            SongPal.getContext(), R.style.BatteryMessageText),
                    0, messageHead.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannabledMessage.append(spannedMessageHead);
        }

        // The number is appended directly after the head, so any spacing must come from the
        // resource text around the placeholder.
        if (!TextUtils.isEmpty(messageNumber)) {
            SpannableString spannedMessageNumber = new SpannableString(messageNumber);
            spannedMessageNumber.setSpan(new TextAppearanceSpan(
                            SongPal.getContext(), R.style.BatteryMessageNumber),
                    0, messageNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannabledMessage.append(spannedMessageNumber);
        }
        if (!TextUtils.isEmpty(messageUnit)) {
            SpannableString spannedMessageUnit = new SpannableString(messageUnit);
            spannedMessageUnit.setSpan(new TextAppearanceSpan(
                            SongPal.getContext(), R.style.BatteryMessageText),
                    0, messageUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannabledMessage.append(spannedMessageUnit);
        }

        if (!TextUtils.isEmpty(messageLast)) {
            // The newline is added whenever a last note exists, whatever precedes it.
            spannabledMessage.append("\n");
            SpannableString spannedMessageLast = new SpannableString(messageLast);
            spannedMessageLast.setSpan(new TextAppearanceSpan(
                            SongPal.getContext(), R.style.BatteryMessageText),
                    0, messageLast.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannabledMessage.append(spannedMessageLast);
        }

        return spannabledMessage;
    }
}
