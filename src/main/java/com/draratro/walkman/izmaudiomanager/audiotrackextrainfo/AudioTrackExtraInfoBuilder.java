/*
 * Packs audio track format details into a Bundle under fixed string keys: codec type, bitrate
 * type, kbps, sampling frequency and valid bits, plus three MQA values when the longer constructor
 * is used. Every setter is private, so the contents are fixed once construction finishes, and
 * toBundle hands out copies.
 */
package com.draratro.walkman.izmaudiomanager.audiotrackextrainfo;

import android.os.Bundle;

public final class AudioTrackExtraInfoBuilder {
    private final Bundle bundle = new Bundle();

    public AudioTrackExtraInfoBuilder(int codecType, int bitrateType, int kbps, int samplingFrequency, int validBits) {
        setFields(codecType, bitrateType, kbps, samplingFrequency, validBits);
    }

    /**
     * Writes the same five integer keys as the shorter constructor, then adds the MQA decoded and
     * authored flags and the maximum output rate. The shorter constructor leaves these three keys
     * absent.
     */
    public AudioTrackExtraInfoBuilder(int codecType, int bitrateType, int kbps, int samplingFrequency, int validBits, boolean mqaDecoded, boolean mqaAuthored, int mqaMaxOutputRate) {
        setFields(codecType, bitrateType, kbps, samplingFrequency, validBits);
        setMqa(mqaDecoded, mqaAuthored, mqaMaxOutputRate);
    }

    private void setBitrateType(int value) {
        this.bundle.putInt("key_extra_bitrate_type", value);
    }

    private void setCodecType(int value) {
        this.bundle.putInt("key_codec_type", value);
    }

    private void setFields(int codecType, int bitrateType, int kbps, int samplingFrequency, int validBits) {
        setCodecType(codecType);
        setBitrateType(bitrateType);
        setKbps(kbps);
        setSamplingFrequency(samplingFrequency);
        setValidBits(validBits);
    }

    private void setSamplingFrequency(int value) {
        this.bundle.putInt("key_extra_f_samp", value);
    }

    private void setKbps(int value) {
        this.bundle.putInt("key_extra_kbps", value);
    }

    private void setMqaAuthored(boolean value) {
        this.bundle.putBoolean("key_extra_mqa_authored", value);
    }

    private void setMqa(boolean mqaDecoded, boolean mqaAuthored, int mqaMaxOutputRate) {
        setMqaDecoded(mqaDecoded);
        setMqaAuthored(mqaAuthored);
        setMqaMaxOutputRate(mqaMaxOutputRate);
    }

    private void setMqaDecoded(boolean value) {
        this.bundle.putBoolean("key_extra_mqa_decoded", value);
    }

    private void setMqaMaxOutputRate(int value) {
        this.bundle.putInt("key_extra_mqa_max_output_rate", value);
    }

    private void setValidBits(int value) {
        this.bundle.putInt("key_extra_valid_bits", value);
    }

    /**
     * Returns a new Bundle holding the same entries, so a caller adding or removing keys changes
     * neither the builder nor other returned bundles.
     */
    public Bundle toBundle() {
        return new Bundle(this.bundle);
    }
}
