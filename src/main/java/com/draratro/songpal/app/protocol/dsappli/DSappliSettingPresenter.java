/*
 * Holds the displayed value of one device setting item, together with a ValuePattern that is fixed
 * by whichever constructor was used. getText formats only the fields that pattern uses: it loads
 * string resources for the enum-backed settings, pads alarm times to two-digit fields, and joins
 * preset numbers with names or labels. The typed getters log a warning when asked for a field that
 * does not match the pattern, yet still return the field.
 */
package com.draratro.songpal.app.protocol.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.util.SpLog;

public class DSappliSettingPresenter implements Presenter {
    /**
     * Decides which of the remaining fields carry data. Unused fields keep their defaults: 0,
     * false, null, or an empty presetName.
     */
    private final ValuePattern pattern;
    private int resId;
    private int hour;
    private int minute;
    private int presetNumber;
    private String presetName = "";
    private int integerValue;
    private boolean booleanValue;
    private DateDisplayFormat dateDisplayFormat;
    private TimeZone timeZone;
    private Repeat repeat;
    private SoundSource soundSource;

    public enum ValuePattern {
        BOOLEAN, INTEGER, PRESET, DATE_DISPLAY_FORMAT, TIMEZONE, REPEAT, SOUND_SOURCE, ALARM_ROOT_SOUND_SOURCE, ALARM_TIME, UNKNOWN,;
    }

    private static final String tag = DSappliSettingPresenter.class.getSimpleName();

    // 00:00 形式で値を出力する
    public DSappliSettingPresenter(int hour, int minute) {
        this.pattern = ValuePattern.ALARM_TIME;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * A null name prints as the word null after the number, through string concatenation.
     */
    public DSappliSettingPresenter(int presetNumber, String presetName) {
        this.pattern = ValuePattern.PRESET;
        this.presetNumber = presetNumber;
        this.presetName = presetName;
    }

    /**
     * Any pattern other than INTEGER discards the value and becomes UNKNOWN, which getText renders
     * as a single space.
     */
    public DSappliSettingPresenter(ValuePattern vp, int integerValue) {
        if (vp == ValuePattern.INTEGER) {
            this.integerValue = integerValue;
            this.pattern = ValuePattern.INTEGER;
        } else {
            this.pattern= ValuePattern.UNKNOWN;
        }
    }

    /**
     * resId is resolved only when getText runs; the enum is kept for getDateDisplayFormat.
     */
    public DSappliSettingPresenter(DateDisplayFormat displayFormat, int resId) {
        this.pattern = ValuePattern.DATE_DISPLAY_FORMAT;
        this.dateDisplayFormat = displayFormat;
        this.resId = resId;
    }

    public DSappliSettingPresenter(Repeat repeat, int resId) {
        this.pattern = ValuePattern.REPEAT;
        this.repeat = repeat;
        this.resId = resId;
    }

    // 設定結果の str-resId と、 presetNumberをセット
    public DSappliSettingPresenter(SoundSource sndSrc, int resId, int presetNumber) {
        this.pattern = ValuePattern.ALARM_ROOT_SOUND_SOURCE;
        this.soundSource = sndSrc;
        this.resId = resId;
        // presetNumber appears in the text only when the source is TUNER_PRESET.
        this.presetNumber = presetNumber;
    }

    public DSappliSettingPresenter(TimeZone timeZone, int resId) {
        this.pattern = ValuePattern.TIMEZONE;
        this.timeZone = timeZone;
        this.resId = resId;
    }

    public DSappliSettingPresenter(boolean bool) {
        this.booleanValue = bool;
        this.pattern = ValuePattern.BOOLEAN;
    }

    @Override
    public String getText() {
        String res;
        switch (pattern) {
            case UNKNOWN:
                res = " ";
                break;
            case BOOLEAN:
                // Fixed English words, not loaded from resources.
                res = booleanValue ? "on" : "off";
                break;
            case INTEGER:
                res = Integer.toString(integerValue);
                break;
            case PRESET:
                // For example, number 3 with name Jazz gives "3 Jazz".
                res = String.valueOf(presetNumber) + " " + presetName;
                break;
            case DATE_DISPLAY_FORMAT:
            case TIMEZONE:
            case REPEAT:
                res = SongPal.getInstance().getString(resId);
                break;
            case SOUND_SOURCE: {
                res = soundSource.name();
                break;
            }
            case ALARM_ROOT_SOUND_SOURCE: {
                // Music, buzzer and USB sources show the resource label alone. TUNER_PRESET
                // appends the number, for example label + " 2". Any other source shows a space.
                switch (soundSource) {
                    case MOBILE_DEVICE_MUSIC:
                    case BUZZER:
                    case USB_AUDIO:
                        res = SongPal.getInstance().getString(resId);
                        break;
                    case TUNER_PRESET:
                        res = SongPal.getInstance().getString(resId) + " " + Integer.toString(presetNumber);
                        break;
                    default:
                        res = " ";
                        break;
                }
                break;
            }
            case ALARM_TIME: {
                // Each field is zero-padded to two digits, e.g. 7 and 5 give "07:05"; values are
                // not range-checked, so 25 prints as 25.
                res = String.format("%1$02d:%2$02d", hour, minute);
                break;
            }
            default:
                res = " ";
                break;
        }
        return res;
    }

    /**
     * All typed getters warn but never throw; on a mismatch the caller gets the field's default,
     * such as false, 0 or null.
     */
    public boolean getBooleanValue() {
        if (pattern != ValuePattern.BOOLEAN) {
            SpLog.warn(tag, "not BOOLEAN.");
        }
        return booleanValue;
    }

    public int getIntegerValue() {
        if (pattern != ValuePattern.INTEGER) {
            SpLog.warn(tag, "not INTEGER.");
        }
        return integerValue;
    }

    public int getPresetNumber() {
        if (pattern != ValuePattern.PRESET) {
            SpLog.warn(tag, "not PRESET.");
        }
        return presetNumber;
    }

    public DateDisplayFormat getDateDisplayFormat() {
        if (pattern != ValuePattern.DATE_DISPLAY_FORMAT) {
            SpLog.warn(tag, "not DATE_DISPLAY_FORMAT");
        }
        return dateDisplayFormat;
    }

    public TimeZone getTimeZone() {
        if (pattern != ValuePattern.TIMEZONE) {
            SpLog.warn(tag, "not TIMEZONE");
        }
        return timeZone;
    }

    public Repeat getRepeat() {
        if (pattern != ValuePattern.REPEAT) {
            SpLog.warn(tag, "not REPEAT");
        }
        return repeat;
    }
}
