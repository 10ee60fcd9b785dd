/*
 * Decodes and re-encodes the device's SOUND_INFO answer. decode reads the data type at byte 1. It
 * then fills a volume or muting holder, or uses readSoundBody to fill the shared element, option,
 * description, enable/disable, control-type and detail fields. encodeToStream writes the same
 * fields back in the same order, and writeSoundBody mirrors readSoundBody. The control type parses
 * and writes the details, so controlType must be set before either body method runs. Each decode
 * replaces the type, data and details held by the same instance.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingValue;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundOption;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundControlDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundInfoDetail;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SOUND_INFO: the device's answer to SoundInfoReq. Byte 1 is the data type, the rest depends on it:
 * <pre>
 * VOL_CONTROL, SW_VOL_CONTROL, REAR_VOL_CONTROL : [2] volume
 * MUTING                                        : [2] muting value
 * EQUALIZER, SOUND_MODE, SOUND_FIELD            : [2-3] element id, [4] option, [5] description
 *                                                 id, [6] enable/disable id, [7] control type,
 *                                                 [8] detail length, [9-] details
 * WHOLE_SOUND_CONTROL                           : [2] sub index, then the same body from [3]
 * </pre>
 * The element, option and detail bytes follow SoundInfoReq and SoundInfoSetReq; the description
 * and enable/disable ids follow SetupSystemInfo. An EQUALIZER answer with the option
 * SOUND_EQ_BAND_AND_FREQ carries the band frequencies as its band/level pairs.
 */
public class SoundInfo extends Payload {

    /**
     * Marker type for the holder returned by getData; which implementation is present depends on
     * the decoded data type.
     */
    public interface SoundInfoData {
    }

    /**
     * Holds the volume byte of VOL_CONTROL, SW_VOL_CONTROL and REAR_VOL_CONTROL answers as an
     * unsigned value from 0 to 255.
     */
    public class SoundInfoVolumeControl implements SoundInfoData {
        private final int volume;

        SoundInfoVolumeControl(int volume) {
            this.volume = volume;
        }

        public int getVolume() {
            return volume;
        }
    }

    public class SoundInfoMuting implements SoundInfoData {
        private final MutingValue mutingValue;

        SoundInfoMuting(MutingValue mutingValue) {
            this.mutingValue = mutingValue;
        }

        public MutingValue getMutingValue() {
            return mutingValue;
        }
    }

    /**
     * The equalizer's band frequencies: each band/level detail pair of a SOUND_EQ_BAND_AND_FREQ
     * answer gives a band order and its frequency value.
     */
    public class SoundInfoSoundEQ implements SoundInfoData {
        /**
         * One band: the order comes from the even detail of a pair and the value from the odd
         * detail after it.
         */
        public class EQBandFrequency {
            private final int order;
            private final int value;

            EQBandFrequency(int order, int value) {
                this.order = order;
                this.value = value;
            }

            public int getOrder() {
                return order;
            }

            public int getValue() {
                return value;
            }
        }

        private final List<EQBandFrequency> bandFrequencies = new ArrayList<>();

        /**
         * Pairs the details two at a time and drops a trailing unpaired detail. Example: five
         * details give two bands, from details 0-1 and 2-3, because at i=4 the test 5 < 5 fails.
         */
        SoundInfoSoundEQ(List<SoundInfoDetail> details) {
            for (int i = 0; i + 1 < details.size(); i += 2) {
                bandFrequencies.add(new EQBandFrequency(details.get(i).getValue(), details.get(i + 1).getValue()));
            }
        }

        public List<EQBandFrequency> getBandFrequencies() {
            return bandFrequencies;
        }
    }

    private SoundInfoDataType type = SoundInfoDataType.UNKNOWN;
    /**
     * decode sets this only for the volume, muting and EQUALIZER types; the other types leave it
     * null.
     */
    private SoundInfoData data = null;
    /**
     * Read and written only for WHOLE_SOUND_CONTROL, where it sits at byte 2 and moves the body to
     * start at byte 3.
     */
    private int subIndex = 0;
    private CategoryIdElementId elementId = new CategoryIdElementId(0);
    private SoundOption soundOption = null;
    private SoundControlDataType controlType = null;
    private DescriptionID descriptionId = null;
    private EnableDisableId enableDisableId = null;
    private final List<SoundInfoDetail> details = new ArrayList<>();

    public SoundInfo() {
        super(Command.SOUND_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);
        bs.write(type.getCode());
        switch (type) {
            case VOL_CONTROL:
            case SW_VOL_CONTROL:
            case REAR_VOL_CONTROL:
                // Casts data to the volume holder, so data must be a SoundInfoVolumeControl for
                // these three types.
                bs.write(ByteDump.toByte(((SoundInfoVolumeControl) data).getVolume()));
                break;
            case MUTING:
                bs.write(((SoundInfoMuting) data).getMutingValue().getCode());
                break;
            case WHOLE_SOUND_CONTROL:
                bs.write(ByteDump.toByte(subIndex));
                writeSoundBody(bs);
                break;
            case EQUALIZER:
            case SOUND_MODE:
            case SOUND_FIELD:
                writeSoundBody(bs);
                break;
            default:
                break;
        }
        return bs;
    }

    private void writeSoundBody(ByteArrayOutputStream bs) {
        elementId.writeTo(bs);
        bs.write(soundOption.getCode());
        bs.write(descriptionId.getCode());
        bs.write(enableDisableId.getCode());
        bs.write(controlType.getValue());
        // The details go to a separate stream first so their byte count is known and can be
        // written as the length byte ahead of them.
        ByteArrayOutputStream detailStream = new ByteArrayOutputStream();
        controlType.writeDetails(detailStream, details);
        byte[] detailBytes = detailStream.toByteArray();
        bs.write(ByteDump.toByte(detailBytes.length));
        bs.write(detailBytes, 0, detailBytes.length);
    }

    @Override
    public void decode(byte[] payload) {
        type = SoundInfoDataType.fromCode(payload[1]);
        // Cleared before the switch so that a previous decode's data and details don't remain for
        // a type that doesn't set them.
        data = null;
        details.clear();
        switch (type) {
            case VOL_CONTROL:
            case SW_VOL_CONTROL:
            case REAR_VOL_CONTROL:
                // Volume is read as unsigned, so the byte 0xFF becomes 255 rather than -1.
                data = new SoundInfoVolumeControl(ByteDump.toUnsignedInt(payload[2]));
                break;
            case MUTING:
                data = new SoundInfoMuting(MutingValue.fromCode(payload[2]));
                break;
            case WHOLE_SOUND_CONTROL:
                subIndex = ByteDump.toUnsignedInt(payload[2]);
                readSoundBody(payload, 3);
                break;
            case EQUALIZER:
            case SOUND_MODE:
            case SOUND_FIELD:
                readSoundBody(payload, 2);
                break;
            default:
                break;
        }
    }

    private void readSoundBody(byte[] payload, int offset) {
        // Body layout from offset: two element-id bytes, option, description id, enable/disable
        // id, control type, length, then that many detail bytes parsed by the control type.
        // Example: at offset 2 the details start at byte 9.
        elementId = new CategoryIdElementId(payload[offset], payload[offset + 1]);
        soundOption = SoundOption.fromCode(payload[offset + 2]);
        descriptionId = DescriptionID.fromCode(payload[offset + 3]);
        enableDisableId = EnableDisableId.fromCode(payload[offset + 4]);
        controlType = SoundControlDataType.fromValue(payload[offset + 5]);
        int length = ByteDump.toUnsignedInt(payload[offset + 6]);
        controlType.parseDetails(payload, offset + 7, length, details);
        // Only EQUALIZER answers get an equalizer holder. It gets band pairs only for the
        // SOUND_EQ_BAND_AND_FREQ option; for any other option it gets an empty list, so
        // getBandFrequencies is empty.
        if (type == SoundInfoDataType.EQUALIZER) {
            data = new SoundInfoSoundEQ(soundOption == SoundOption.SOUND_EQ_BAND_AND_FREQ
                    ? details : new ArrayList<SoundInfoDetail>());
        }
    }

    public SoundInfoDataType getType() {
        return type;
    }

    public SoundInfoData getData() {
        return data;
    }

    public int getSubIndex() {
        return subIndex;
    }

    /**
     * Returns the value held by CategoryIdElementId; it is 0 until a body has been decoded.
     */
    public int getElementId() {
        return elementId.getValue();
    }

    public SoundOption getSoundOption() {
        return soundOption;
    }

    public SoundControlDataType getControlType() {
        return controlType;
    }

    public DescriptionID getDescriptionId() {
        return descriptionId;
    }

    public EnableDisableId getEnableDisableId() {
        return enableDisableId;
    }

    /**
     * The equalizer data of an EQUALIZER answer, null for other data types.
     */
    public SoundInfoData getEqInfo() {
        return data instanceof SoundInfoSoundEQ ? data : null;
    }

    /**
     * Returns the live list, which the next decode clears and refills.
     */
    public List<SoundInfoDetail> getDetails() {
        return details;
    }
}
