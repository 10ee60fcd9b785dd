/*
 * Holds an analog tuner preset as a list index, a band and a raw integer frequency, and builds its
 * display text. getDisplayName shows a fixed string when the preset is an auto preset (frequency
 * 0), and otherwise joins formatFrequency's decimal text with the label from getBandName. FM uses
 * two decimal digits and AM uses none; any other band type makes each of the three band switches
 * throw IllegalArgumentException. Equality and hash depend only on the class and the index.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import android.content.Context;

import com.draratro.songpal.app.controller.browser.TunerBrowser;

/**
 * Analog TunerのPresetを表す。
 */
public class TunerPresetAnalog extends TunerPresetBase {
    /**
     * The raw frequency is an integer with no decimal point; for FM, 8750 is shown as "87.50". 0
     * marks an auto preset. It is mutable through setFrequency, and equals ignores it.
     */
    private int frequency;
    private final TunerBrowser.Type bandType;

    public TunerPresetAnalog(int index, TunerBrowser.Type type, int frequency) {
        super(index);

        this.bandType = type;
        this.frequency = frequency;
    }

    /**
     * Builds the text by inserting a decimal point into the integer's digits, counted from the
     * right.
     */
    private String formatFrequency(final TunerBrowser.Type type, int rawFrequency) {
        final int decimalDigits;

        switch (type) {
            case FM:
                decimalDigits = 2;
                break;
            case AM:
                decimalDigits = 0;
                break;
            default:
                throw new IllegalArgumentException();
        }

        String freqStr = Integer.toString(rawFrequency);
        StringBuilder sb = new StringBuilder();
        sb.append(freqStr);
        if (decimalDigits > 0) {
            // Left-pads with zeros so that at least one digit stays before the point; for FM,
            // rawFrequency 5 becomes "005" (2 - 1 + 1 = 2 zeros) and then "0.05".
            if (freqStr.length() <= decimalDigits) {
                for (int i = 0; i < decimalDigits - freqStr.length() + 1; i++) {
                    sb.insert(0, "0");
                }
            }
            // For FM, "8750" gets the point at index 4 - 2 = 2 and becomes "87.50". AM skips this
            // step, so 1000 stays "1000".
            sb.insert(sb.length() - decimalDigits, ".");
        }
        return sb.toString();
    }

    /**
     * Gives the same digit counts as formatFrequency, but for this preset's own band.
     */
    public int getDecimalDigits() {
        final int decimalDigits;

        switch (bandType) {
            case FM:
                decimalDigits = 2;
                break;
            case AM:
                decimalDigits = 0;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return decimalDigits;
    }

    @Override
    public String getDisplayName(final Context context) {
        // The ternary binds looser than the + operator, so the frequency text and the band label
        // are joined only in the non-auto case. Auto presets never reach formatFrequency.
        final String bandLabel = isAutoPreset() ? context.getString(2131230878) : formatFrequency(
                bandType, frequency) + getBandName(context, bandType);
        return bandLabel;
    }

    /**
     * Looks up the band's label through the given Context, taking the band from the argument
     * rather than from this preset's field.
     */
    public String getBandName(final Context context, TunerBrowser.Type band) {
        int resId;
        switch (band) {
            case FM:
                resId = 2131230985;
                break;
            case AM:
                resId = 2131230984;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return context.getText(resId).toString();
    }

    public void setFrequency(int freq) {
        this.frequency = freq;
    }

    public int getFrequency() {
        return frequency;
    }

    public TunerBrowser.Type getBandType() {
        return bandType;
    }

    @Override
    public boolean isAutoPreset() {
        // A frequency of 0 is what marks an auto preset.
        return frequency == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        // Two presets with the same class and index are equal even when their frequencies or bands
        // differ.
        final TunerPresetBase other = (TunerPresetBase) o;
        if (index != other.index) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals, because only the index goes into the hash.
        return 31 + index;
    }

}
