/*
 * Holds an alarm's sound source as a four-byte record. The first byte is the source code. For
 * TUNER_PRESET it is followed by band, preset number and one reserved zero; for any other source,
 * by three reserved zeros. parseBytes turns an unknown source into BUZZER and an unknown band into
 * FM.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.SoundSource;

import java.io.ByteArrayOutputStream;

public class AlarmOptionInfoSoundSource implements AlarmOptionInfo {

    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();
    private SoundSource source; // sound source for reservation
    private BandNumber band; // used only if SoundSource is TUNER_PRESET
    private int presetNumber; // used only if SoundSource is TUNER_PRESET

    public AlarmOptionInfoSoundSource() {
        reserved = 0;
        source = SoundSource.UNKNOWN;
        // FM is also the fallback for an unknown band in parseBytes, so band never starts out as
        // UNKNOWN.
        band = BandNumber.FM;
        presetNumber = 0;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        source = SoundSource.fromValue(bytes[0]);
        if (source == SoundSource.UNKNOWN) {
            source = SoundSource.BUZZER;
        }

        // For other sources, bytes 1 and 2 are not read, and band and presetNumber keep their old
        // values; toBytes does not send them.
        if (source == SoundSource.TUNER_PRESET) {
            band = BandNumber.fromValue(bytes[1]);
            if (band == BandNumber.UNKNOWN) {
                band = BandNumber.FM;
            }

            // Unsigned, so 0xFF gives 255 rather than −1.
            presetNumber = bytes[2] & 0xff;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        option.write(source.getCode());

        if (source == SoundSource.TUNER_PRESET) {
            option.write(band.getValue());
            // Only the low 8 bits of presetNumber reach the record.
            option.write(presetNumber);
            option.write(reserved);
        } else {
            option.write(reserved);
            option.write(reserved);
            option.write(reserved);
        }

        return option.toByteArray();
    }

    /**
     * @return the source
     */
    public SoundSource getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(SoundSource source) {
        this.source = source;
    }

    /**
     * @return the band
     */
    public BandNumber getBand() {
        return band;
    }

    /**
     * @param band the band to set
     */
    public void setBand(BandNumber band) {
        this.band = band;
    }

    /**
     * @return the presetNumber
     */
    public int getPresetNumber() {
        return presetNumber;
    }

    /**
     * @param presetNumber the presetNumber to set
     */
    public void setPresetNumber(int presetNumber) {
        this.presetNumber = presetNumber;
    }
}
