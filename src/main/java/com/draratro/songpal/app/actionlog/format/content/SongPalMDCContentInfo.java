/*
 * Builds the mobile device configuration content of an action log. Each with-setter stores one
 * value under its Key in the base ContentInfo, and the constructor gives the base one restriction
 * per Key. The Key constant names are also the field names in the log, because getKeyName returns
 * name().
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Action log content of the mobile device configuration (MDC): display metrics, screen size and
 * which hardware features the phone has. The feature flags are sent as 1 (present) or 0 (absent).
 * Every setter returns this, so calls can be chained.
 */
public class SongPalMDCContentInfo extends ActionLog.ContentInfo<SongPalMDCContentInfo> {
    /**
     * One restriction per Key, in Key order. The integer feature flags are bounded to 0..1, and
     * the density and screen sizes to 0..Integer.MAX_VALUE, so a negative size falls outside its
     * declared range.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.xdpi, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.ydpi, false, null, 1, 32),
            new CSXActionLogField.RestrictionInteger(Key.densityDpi, false, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.keyboard, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.accelerometer, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.ble, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.gyroscope, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.nfc, false, 0, 1),
            new CSXActionLogField.RestrictionInteger(Key.screenWidth, false, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.screenHeight, false, 0, Integer.MAX_VALUE),
    };

    public SongPalMDCContentInfo() {
        // All instances share this one static array, so a change to an entry changes the rules for
        // every MDC content.
        super(RESTRICTIONS);
    }

    /**
     * Content type id of the mobile device configuration; the other SongPal contents use 1004,
     * 1009 and 9003 to 9006 apart from this one.
     */
    @Override
    public int getContentTypeId() {
        return 9004;
    }

    public SongPalMDCContentInfo withXdpi(String xdpi) {
        // The value is passed on as given; the base class keeps it under Key.xdpi.
        setString(Key.xdpi, xdpi);
        return this;
    }

    public SongPalMDCContentInfo withYdpi(String ydpi) {
        setString(Key.ydpi, ydpi);
        return this;
    }

    public SongPalMDCContentInfo withDensityDpi(int densityDpi) {
        setInteger(Key.densityDpi, densityDpi);
        return this;
    }

    public SongPalMDCContentInfo withKeyboard(int keyboard) {
        // Nothing here checks the value; its 0..1 range is the one declared for Key.keyboard in
        // RESTRICTIONS.
        setInteger(Key.keyboard, keyboard);
        return this;
    }

    public SongPalMDCContentInfo withAccelerometer(int accelerometer) {
        setInteger(Key.accelerometer, accelerometer);
        return this;
    }

    public SongPalMDCContentInfo withBle(int ble) {
        setInteger(Key.ble, ble);
        return this;
    }

    public SongPalMDCContentInfo withGyroscope(int gyroscope) {
        setInteger(Key.gyroscope, gyroscope);
        return this;
    }

    public SongPalMDCContentInfo withNfc(int nfc) {
        setInteger(Key.nfc, nfc);
        return this;
    }

    public SongPalMDCContentInfo withScreenWidth(int screenWidth) {
        // The value is passed on unchecked; its 0..Integer.MAX_VALUE bound is declared for
        // Key.screenWidth in RESTRICTIONS.
        setInteger(Key.screenWidth, screenWidth);
        return this;
    }

    public SongPalMDCContentInfo withScreenHeight(int screenHeight) {
        setInteger(Key.screenHeight, screenHeight);
        return this;
    }

    /**
     * Private, so only this class's setters can write these keys.
     */
    private enum Key implements CSXActionLogField.Key {
        xdpi,
        ydpi,
        densityDpi,
        keyboard,
        accelerometer,
        ble,
        gyroscope,
        nfc,
        screenWidth,
        screenHeight,
        ;

        @Override
        public String getKeyName() {
            // The constant's own name is the key, so renaming a constant (for example densityDpi)
            // changes the key written to the log.
            return name();
        }
    }
}
