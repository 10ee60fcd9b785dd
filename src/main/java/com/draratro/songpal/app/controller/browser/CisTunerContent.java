/*
 * Models CIS tuner entries: one root directory, plus preset leaves built from PresetList sub-data.
 * Each leaf's key is an ID of the form "<index>_<type code>". createPresetContent builds that ID,
 * parseIndex and parseTypeId split it back, and equals and hashCode compare only it. Display names
 * join the formatted frequency and a band label taken from app resources, chosen by the sub-data's
 * band value.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.cisip.command.tuner.PresetList;
import com.draratro.songpal.util.SpLog;

public class CisTunerContent extends StorageItem<CisTunerContent, String> {
    private static final String TAG = CisTunerContent.class.getSimpleName();

    private final PresetList.PresetSubData presetData;

    CisTunerContent() {
        // The root has ID "0_0", is a directory, has no parent and carries no preset data.
        super("0_0", "xxx_root_directory_xxx", true,  null);
        presetData = null;
    }

    private CisTunerContent(final String id, final String displayName,
                            final PresetList.PresetSubData presetData, final CisTunerContent parent) {
        super(id, displayName, false,  parent);
        this.presetData = presetData;
    }

    enum Type {
        /**
         * The code is sent as the preset data of a list request and forms the second part of each
         * preset ID. UNKNOWN gives IDs such as "3_-1".
         */
        AM(0x81),
        FM(0x80),
        UNKNOWN(-1),;

        private final int code;

        Type(final int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }

    }

    public static String getBandName(final Type type) {
        // Returns an empty string for UNKNOWN or null, since only AM and FM map to a resource
        // text.
        return (type== Type.AM) ? SongPal.getInstance().getText(2131230984).toString() :
                (type== Type.FM) ? SongPal.getInstance().getText(2131230985).toString() : "";
    }

    public static String formatFrequency(int frequency, final Type type) {
        String toReturn = "";

        if (type == Type.FM) {
            // FM is split into the value divided by 100 and the remainder, padded to two digits:
            // 8950 gives "89.50" and 8905 gives "89.05".
            int integralPart = frequency / 100;
            int decimalPart = frequency % 100;
            toReturn = String.format("%d.%02d", integralPart, decimalPart);
        } else if (type == Type.AM) {
            // AM is printed unchanged, so 1000 gives "1000". Any other type gives an empty string
            // and a warning.
            toReturn = String.valueOf(frequency);
        } else {
            SpLog.warn(TAG, "Unknown Type: " + type);
        }
        return toReturn;
    }

    private static String formatDisplayName(int frequency, final Type type) {
        String toReturn = "";

        if (type == Type.FM || type == Type.AM) {
            toReturn = formatFrequency(frequency, type) + " " + getBandName(type);
        } else {
            SpLog.warn(TAG, "Unknown Type: " + type);
        }
        return toReturn;
    }

    // The ID has the form "<index>_<type code>"
    static CisTunerContent createPresetContent(int index, PresetList.PresetSubData presetData, final CisTunerContent parent) {
        // For index 3, band 0 maps to FM with code 0x80, giving "3_128", and band 1 maps to AM,
        // giving "3_129".
        final String id = String.format("%s_%s", index, resolveType(presetData).getCode());
        final String toDisplay = formatDisplayName(presetData.frequency, resolveType(presetData));
        return new CisTunerContent(id, toDisplay, presetData, parent);
    }
    /**
     * Returns the part after the underscore. Anything other than exactly two parts throws, and a
     * non-numeric part gives -1. Since split drops trailing empty strings, "5_" becomes one part
     * and throws.
     */
    public static int parseTypeId(String id) {
        String[] splitId = id.split("_");
        if (splitId.length != 2) {
            throw new IllegalArgumentException("Invalid ID: " + id);
        }
        int index;
        try {
            index = Integer.parseInt(splitId[1]);
        } catch (NumberFormatException e) {
            SpLog.debug(TAG, "Unexpected ID: " + id, e);
            index = -1;
        }
        return index;
    }

    /**
     * Returns the part before the underscore, with the same rules: "7_128" gives 7, "x_128" gives
     * -1, and "7" throws.
     */
    public static int parseIndex(String id) {
        String[] splitId = id.split("_");
        if (splitId.length != 2) {
            throw new IllegalArgumentException("Invalid ID: " + id);
        }
        int index;
        try {
            index = Integer.parseInt(splitId[0]);
        } catch (NumberFormatException e) {
            SpLog.debug(TAG, "Unexpected ID: " + id, e);
            index = -1;
        }
        return index;
    }

    private static Type resolveType(PresetList.PresetSubData presetData) {
        if (presetData == null) {
            return Type.UNKNOWN;
        }

        // Band 0 is FM and band 1 is AM. Any other band, like null data, resolves to UNKNOWN.
        switch (presetData.band) {
            case 0:
                return Type.FM;
            case 1:
                return Type.AM;
        }

        return Type.UNKNOWN;
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    @Override
    public String getUriString() {
        return getKey();
    }

    /**
     * Only the ID is compared, so a preset rebuilt by a later browse equals the earlier item with
     * the same index and type, whatever its display name or parent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof CisTunerContent)) {
            return false;
        }

        CisTunerContent other = (CisTunerContent) obj;
        return getKey().equals(other.getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
