/*
 * Builds DSappliSettingPresenter instances for the settings screens, using static methods only.
 * Numeric values become display strings such as "101.50 MHz" or "1000 KHz". Timer enums are mapped
 * by switches to fixed integer constants. An enum value that has no case is logged through SpLog
 * and replaced by a default constant, so callers always get a presenter back.
 * DSappliSettingItem.getPresenters calls these methods to fill its option lists.
 */
package com.draratro.songpal.app.protocol.dsappli;

import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingIdentifier;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.util.SpLog;

public final class SettingPresenterFactory {
    private static final String TAG = SettingPresenterFactory.class.getSimpleName();

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private SettingPresenterFactory() {
    }

    /**
     * Pairs the UNKNOWN value pattern with -1.
     */
    public static DSappliSettingPresenter createUnknown() {
        return new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.UNKNOWN, -1);
    }

    /**
     * Passes the number together with its decimal text, so 5 becomes (5, "5").
     */
    public static DSappliSettingPresenter createFromValue(int value) {
        return new DSappliSettingPresenter(value, String.valueOf(value));
    }

    public static DSappliSettingPresenter createMhz(int value, int presetNumber) {
        // The value is in hundredths of a MHz; 10150 gives 101 and a fraction of 50, which
        // produces "101.50 MHz". The presetNumber, not the frequency, is the integer handed to the
        // presenter.
        int fraction = value % 100;
        // two decimal digits: 8705 -> "87.05"
        return new DSappliSettingPresenter(presetNumber,
                String.valueOf(value / 100) + "." + (fraction >= 0 && fraction < 10 ? "0" : "")
                        + String.valueOf(fraction) + " MHz");
    }

    public static DSappliSettingPresenter createDateFormat(DateDisplayFormat dateDisplayFormat) {
        DSappliSettingPresenter result;
        // A null argument throws NullPointerException, because Java switches on an enum read its
        // ordinal.
        switch (dateDisplayFormat) {
            case MM_DD:
                result = new DSappliSettingPresenter(dateDisplayFormat, 2131230875);
                break;
            case DD_MM:
                result = new DSappliSettingPresenter(dateDisplayFormat, 2131230874);
                break;
            // Any unlisted format falls back to MM_DD together with MM_DD's constant.
            default:
                SpLog.debug(TAG, "unexpected DateDisplayFormat !");
                result =
                        new DSappliSettingPresenter(DateDisplayFormat.MM_DD, 2131230875);
                break;
        }

        return result;
    }

    public static DSappliSettingPresenter createRepeat(Repeat repeat) {
        DSappliSettingPresenter result;
        switch (repeat) {
            // ONE_DAY is logged as unexpected but keeps its own constant and takes EVERY_DAY's
            // number. The default case instead replaces the value with EVERY_DAY.
            case ONE_DAY:
                SpLog.debug(TAG, "unexpected Repeat !");
                result = new DSappliSettingPresenter(repeat, 2131230859);
                break;
            case EVERY_DAY:
                result = new DSappliSettingPresenter(repeat, 2131230859);
                break;
            case WEEK_DAY:
                result = new DSappliSettingPresenter(repeat, 2131230861);
                break;
            case WEEK_END:
                result = new DSappliSettingPresenter(repeat, 2131230862);
                break;
            default:
                SpLog.debug(TAG, "unexpected Repeat !");
                result = new DSappliSettingPresenter(Repeat.EVERY_DAY, 2131230859);
                break;
        }
        return result;
    }

    public static DSappliSettingPresenter createSoundSource(SoundSource soundSource,
                                                            int presetNumber,
                                                            DSappliSettingIdentifier item) {
        // The number comes from the given setting item's resource id, so the result depends on
        // item as well as on soundSource. A null item throws NullPointerException.
        return new DSappliSettingPresenter(soundSource, item.getResourceId(), presetNumber);
    }

    public static DSappliSettingPresenter createTimeZone(TimeZone timeZone) {
        DSappliSettingPresenter result;
        switch (timeZone) {
            case TIMEZONE_0:
                result = new DSappliSettingPresenter(timeZone, 2131230881);
                break;
            case TIMEZONE_1:
                result = new DSappliSettingPresenter(timeZone, 2131230882);
                break;
            case TIMEZONE_2:
                result = new DSappliSettingPresenter(timeZone, 2131230883);
                break;
            case TIMEZONE_3:
                result = new DSappliSettingPresenter(timeZone, 2131230884);
                break;
            case TIMEZONE_4:
                result = new DSappliSettingPresenter(timeZone, 2131230885);
                break;
            case TIMEZONE_5:
                result = new DSappliSettingPresenter(timeZone, 2131230886);
                break;
            case TIMEZONE_6:
                result = new DSappliSettingPresenter(timeZone, 2131230887);
                break;
            case TIMEZONE_7:
                result = new DSappliSettingPresenter(timeZone, 2131230888);
                break;
            // Any unlisted zone falls back to TIMEZONE_0 and its constant.
            default:
                SpLog.debug(TAG, "unexpected TimeZone !");
                result = new DSappliSettingPresenter(TimeZone.TIMEZONE_0, 2131230881);
                break;
        }
        return result;
    }

    /**
     * The parameters come in (string, value) order but are passed on in (value, string) order.
     */
    public static DSappliSettingPresenter createString(String string, int value) {
        return new DSappliSettingPresenter(value, string);
    }

    public static DSappliSettingPresenter createKhz(int value, int presetNumber) {
        // The frequency is printed as a whole number with no scaling: 1000 gives "1000 KHz". As in
        // createMhz, presetNumber is the integer passed on.
        return new DSappliSettingPresenter(presetNumber, String.valueOf(value) + " KHz");
    }

    /**
     * The value and resourceId are passed on unchanged.
     */
    public static DSappliSettingPresenter createInteger(int value, int resourceId) {
        return new DSappliSettingPresenter(value, resourceId);
    }

}
