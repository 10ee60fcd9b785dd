/*
 * Models DSappli tuner entries, each keyed by a DSTunerPresetBase. Three static roots, one per
 * band with preset number 0, serve as the browse directories. Leaves wrap one preset each and
 * compute their display name when constructed. Preset IDs have the form "<band value>:<preset
 * number>": formatPresetId builds them, getUriString uses them, and parsePresetId splits them
 * back.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;
import com.draratro.songpal.util.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DsTunerContent extends StorageItem<DsTunerContent, DSTunerPresetBase> {

    /**
     * These roots are shared process-wide, so their children stay between browses until a later
     * browse replaces them.
     */
    static final DsTunerContent fmContent = new DsTunerContent(BandNumber.FM);
    static final DsTunerContent amContent = new DsTunerContent(BandNumber.AM);
    static final DsTunerContent dabContent = new DsTunerContent(BandNumber.DAB);

    private DsTunerContent(final BandNumber bandNumber) {
        // A root's key is a fresh preset base for its band with number 0, and its display name is
        // empty.
        super(new DSTunerPresetBase(bandNumber, 0), "", true,  null);
    }

    DsTunerContent(final DSTunerPresetBase presetBase, final DsTunerContent parent) {
        super(presetBase, getDisplayName(presetBase), false,  parent);
    }

    private static String getDisplayName(final DSTunerPresetBase presetBase) {
        final String name;
        if (presetBase instanceof DSTunerPresetDab) {
            name = ((DSTunerPresetDab) presetBase).getStationName();

            // A DAB preset without a station name, and an analog preset with frequency 0, both
            // fall back to one string resource.
            if (TextUtils.isEmpty(name)) {
                return SongPal.getInstance().getString(2131230878);
            }
        } else if (presetBase instanceof DSTunerPresetAnalog) {
            final DSTunerPresetAnalog analogPreset = (DSTunerPresetAnalog) presetBase;
            final int frequency = analogPreset.getFrequency();
            if (frequency == 0) {
                return SongPal.getInstance().getString(2131230878);
            }

            switch (presetBase.getBand()) {
                case FM:
                    // FM divides by 100: 8950 gives "89.50 MHz", formatted with the default
                    // locale, so the separator can differ. AM prints the raw value: 1000 gives
                    // "1000 KHz".
                    name = String.format("%.2f MHz", frequency / 100.0f);
                    break;
                case AM:
                    name = String.format("%d KHz", frequency);
                    break;
                default:
                    name = "";
            }
        } else {
            // Preset classes that are neither DAB nor analog get an empty name.
            name = "";
        }

        return name;
    }

    public static String formatPresetId(final BandNumber bandNumber, final int index) {
        // The band value is cast to int, so a band with value 2 and index 5 gives "2:5".
        return (int) bandNumber.getValue() + ":" + index;
    }

    public static int[] parsePresetId(final String presetId) {
        if (presetId == null) {
            return null;
        }
        // The whole string must be digits, a colon and digits, so "-1:3", "2:5x" and null all
        // return null.
        final Pattern p = Pattern.compile("(\\d+):(\\d+)");
        final Matcher matcher = p.matcher(presetId);
        if (!matcher.matches()) {
            return null;
        }

        final int[] result = new int[2];
        result[0] = TextUtils.parseInt(matcher.group(1));
        result[1] = TextUtils.parseInt(matcher.group(2));

        return result;
    }

    @Override
    public String getUriString() {
        // A root's URI string is "<band value>:0", built from its number-0 key.
        final DSTunerPresetBase presetBase = getKey();
        return formatPresetId(presetBase.getBand(), presetBase.getPresetNumber());
    }
}
