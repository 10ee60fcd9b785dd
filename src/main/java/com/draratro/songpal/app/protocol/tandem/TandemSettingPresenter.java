/*
 * Holds one device setting value in one of several shapes, chosen by the constructor used and
 * fixed afterwards as the ValuePattern, and renders it as text. getText prefers a non-empty title
 * and otherwise formats the field that matches the pattern. update copies a newer value of the
 * same pattern into this instance so an existing presenter can be refreshed in place. The
 * constructors only log, never throw, on a pattern they are not meant for, so the constructor must
 * match the pattern later read.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.text.TextUtils;

import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.SpLog;

public class TandemSettingPresenter implements Presenter {
    private static final String TAG = "TandemSettingPresenter";

    /**
     * Decides which fields a presenter fills and which of them getText, getIntValue and update
     * read.
     */
    public enum ValuePattern {
        BOOLEAN,        // ON/OFF
        BYTE,
        UBYTE,
        INTEGER,
        STRING,
        DECIMAL_POINT,  // int value scaled by 10^decimalPoint
        ITEM,
        DIRECT_EXECUTE,
        ITEM_EX_DESC,    // item with description
        ITEM_EX_DESC_WITH_DIALOG
    }

    private String mTitle;
    private String mDescription;

    /**
     * Final, so update can only accept values of this same pattern and never changes an instance's
     * shape.
     */
    private final ValuePattern mValuePattern;

    /**
     * Also reused by the isEnumType constructor to hold that flag for the int patterns.
     */
    private boolean mBooleanValue;
    /**
     * Holds the value for BYTE and, in the id-taking constructors, the id narrowed to a byte.
     */
    private byte mByteValue;
    private int mIntValue;
    private int mDecimalPointValue;
    private String mStringValue;

    public TandemSettingPresenter(final String title, final boolean value) {
        this.mTitle = title;
        this.mBooleanValue = value;
        this.mValuePattern = ValuePattern.BOOLEAN;
    }

    public TandemSettingPresenter(final String title, final byte value) {
        this.mTitle = title;
        this.mByteValue = value;
        this.mValuePattern = ValuePattern.BYTE;
    }

    /**
     * Meant for INTEGER, UBYTE and the ITEM patterns. Other patterns are only logged and are still
     * stored. ITEM patterns need a title unless intValue is -1.
     */
    public TandemSettingPresenter(final String title, final int intValue,
                                  final ValuePattern valuePattern) {
        if (valuePattern != ValuePattern.INTEGER && valuePattern != ValuePattern.UBYTE
                && valuePattern != ValuePattern.ITEM && valuePattern != ValuePattern.ITEM_EX_DESC
                && valuePattern != ValuePattern.ITEM_EX_DESC_WITH_DIALOG) {
            SpLog.warn(TAG, "unexpected ValuePattern !");
        }
        if (valuePattern == ValuePattern.ITEM
                || valuePattern == ValuePattern.ITEM_EX_DESC
                || valuePattern == ValuePattern.ITEM_EX_DESC_WITH_DIALOG) {
            // An intValue of -1 is exempt from the title check; any other ITEM value with an empty
            // title only logs, and getText then returns that empty or null title.
            if (intValue != -1 && TextUtils.isEmpty(title)) {
                SpLog.error(TAG, "should be set title !");
            }
        }
        this.mTitle = title;
        this.mIntValue = intValue;
        this.mValuePattern = valuePattern;
    }

    /**
     * Same checks as the three-argument constructor; the extra flag is stored in mBooleanValue and
     * read back through getBooleanValue.
     */
    public TandemSettingPresenter(final String title, final int intValue,
                                  final ValuePattern valuePattern, boolean isEnumType) {
        if (valuePattern != ValuePattern.INTEGER && valuePattern != ValuePattern.UBYTE
                && valuePattern != ValuePattern.ITEM && valuePattern != ValuePattern.ITEM_EX_DESC
                && valuePattern != ValuePattern.ITEM_EX_DESC_WITH_DIALOG) {
            SpLog.warn(TAG, "unexpected ValuePattern !");
        }
        if (valuePattern == ValuePattern.ITEM
                || valuePattern == ValuePattern.ITEM_EX_DESC
                || valuePattern == ValuePattern.ITEM_EX_DESC_WITH_DIALOG) {
            if (intValue != -1 && TextUtils.isEmpty(title)) {
                SpLog.error(TAG, "should be set title !");
            }
        }
        this.mTitle = title;
        this.mIntValue = intValue;
        this.mValuePattern = valuePattern;
        this.mBooleanValue = isEnumType;
    }

    public TandemSettingPresenter(final String title, final String value) {
        this.mTitle = title;
        this.mStringValue = value;
        this.mValuePattern = ValuePattern.STRING;
    }

    /**
     * Builds a DECIMAL_POINT value with no title, so getText always formats the number; intValue
     * is the number scaled by 10 to the power of decimalPoint.
     */
    public TandemSettingPresenter(final int intValue, final int decimalPoint) {
        this.mValuePattern = ValuePattern.DECIMAL_POINT;
        this.mIntValue = intValue;
        this.mDecimalPointValue = decimalPoint;
    }

    /**
     * No title is set, so getText for DIRECT_EXECUTE falls to the default case and returns a
     * single space.
     */
    public TandemSettingPresenter(final int intValue, final ValuePattern valuePattern) {
        if (valuePattern != ValuePattern.DIRECT_EXECUTE) {
            SpLog.error(TAG, "unexpected ValuePattern !");
        }
        this.mValuePattern = valuePattern;
        this.mIntValue = intValue;
    }

    /**
     * index becomes mIntValue through the three-argument constructor, and id is narrowed to a
     * byte, so id 300 is kept as 44 and id 200 as -56.
     */
    public TandemSettingPresenter(final String title, final int id, final int index,
                                  final ValuePattern valuePattern) {
        this(title, index, valuePattern);
        this.mByteValue = (byte) id;
    }

    public TandemSettingPresenter(final String title, final int id, final int index,
                                  final ValuePattern valuePattern, final String description) {
        this(title, id, index, valuePattern);
        this.mDescription = description;
    }

    @Override
    public String getText() {
        // A non-empty title overrides every pattern, so a titled BOOLEAN shows its title rather
        // than on or off.
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }

        switch (mValuePattern) {
            case BOOLEAN:
                if (mBooleanValue) {
                    return "on";
                } else {
                    return "off";
                }
            case BYTE:
                // Signed conversion, so a byte read as 0xFF prints as -1; UBYTE values are kept in
                // the int field so they can print as 255.
                return Byte.toString(mByteValue);
            case UBYTE:
                return Integer.toString(mIntValue);
            case INTEGER:
                return Integer.toString(mIntValue);
            case STRING:
                return mStringValue;
            // Reached only when the title is empty or null, and that value is returned as is.
            case ITEM:
                return mTitle;
            case ITEM_EX_DESC:
                return mTitle;
            case ITEM_EX_DESC_WITH_DIALOG:
                return mTitle;
            case DECIMAL_POINT:
                int point = mDecimalPointValue;
                // A negative scale gives the fixed text 0.0, a scale of 0 prints the raw integer,
                // and scales above 3 also end at 0.0 below.
                if (point < 0) {
                    return "0.0";
                } else if (point == 0){
                    return Integer.toString(mIntValue);
                }

                int value = mIntValue;
                // The sign is removed before splitting so the remainder is non-negative and can be
                // zero-padded. For example, -125 at scale 1 becomes 125, splits into 12 and 5, and
                // prints -12.5, while 5 at scale 2 prints 0.05.
                boolean minus = (value < 0);
                if (minus) {
                    value = -value;
                }

                if (point == 1) {
                    int integer  = value / 10;
                    int decimal = value % 10;
                    String format = minus ? "-%d.%01d" : "%d.%01d";
                    return String.format(format, integer, decimal);
                } else if (point == 2) {
                    int integer  = value / 100;
                    int decimal = value % 100;
                    String format = minus ? "-%d.%02d" : "%d.%02d";
                    return String.format(format, integer, decimal);
                } else if (point == 3) {
                    int integer  = value / 1000;
                    int decimal = value % 1000;
                    String format = minus ? "-%d.%03d" : "%d.%03d";
                    return String.format(format, integer, decimal);
                } else {
                    return "0.0";
                }
            default:
                return " ";
        }
    }

    public boolean getBooleanValue() {
        return mBooleanValue;
    }

    public byte getByteValue() {
        return mByteValue;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Logs an error for BOOLEAN, BYTE, STRING, DECIMAL_POINT and DIRECT_EXECUTE but still returns
     * mIntValue. For DECIMAL_POINT that is the scaled raw number, and for patterns that never set
     * it, the default 0.
     */
    public int getIntValue() {
        switch (mValuePattern) {
            case UBYTE:
            case INTEGER:
            case ITEM:
            case ITEM_EX_DESC:
            case ITEM_EX_DESC_WITH_DIALOG:
                break;
            default:
                SpLog.error(TAG, "not correct pattern !");
                break;
        }
        return mIntValue;
    }

    public String getStringValue() {
        return mStringValue;
    }

    /**
     * Copies only the fields belonging to the shared pattern and returns true; a different pattern
     * leaves this instance unchanged and returns false. The title is taken over only for the ITEM
     * patterns, so a BOOLEAN or INTEGER keeps its original title.
     */
    public boolean update(final TandemSettingPresenter value) {
        SpLog.debug(TAG, "update() : mValuePattern = " + this.mValuePattern.name()
                + " : new value pattern = " + value.mValuePattern);

        if (this.mValuePattern != value.mValuePattern) {
            SpLog.warn(TAG, "update() : invalid value pattern !");
            return false;
        }

        switch (mValuePattern) {
            case BOOLEAN:
                mBooleanValue = value.mBooleanValue;
                break;
            case BYTE:
                mByteValue = value.mByteValue;
                break;
            case UBYTE:
            case INTEGER:
                mIntValue = value.mIntValue;
                break;
            case STRING:
                mStringValue = value.mStringValue;
                break;
            // Both parts are copied together because getText needs the scale to read the integer
            // correctly.
            case DECIMAL_POINT:
                mIntValue = value.mIntValue;
                mDecimalPointValue = value.mDecimalPointValue;
                break;
            case ITEM:
                mIntValue = value.mIntValue;
                mTitle = value.mTitle;
                mByteValue = value.mByteValue;
                break;
            case ITEM_EX_DESC:
                mIntValue = value.mIntValue;
                mTitle = value.mTitle;
                mByteValue = value.mByteValue;
                mDescription = value.mDescription;
                break;
            case ITEM_EX_DESC_WITH_DIALOG:
                mIntValue = value.mIntValue;
                mTitle = value.mTitle;
                mByteValue = value.mByteValue;
                mDescription = value.mDescription;
                break;
            case DIRECT_EXECUTE:
                mIntValue = value.mIntValue;
                mByteValue = value.mByteValue;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TandemSettingPresenter{" +
                "mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mValuePattern=" + mValuePattern +
                ", mBooleanValue=" + mBooleanValue +
                ", mByteValue=" + mByteValue +
                ", mIntValue=" + mIntValue +
                ", mDecimalPointValue=" + mDecimalPointValue +
                ", mStringValue='" + mStringValue + '\'' +
                '}';
    }

}
