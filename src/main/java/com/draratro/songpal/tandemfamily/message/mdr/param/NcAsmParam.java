/*
 * Decodes a fixed six-byte noise cancelling and ambient sound payload, run by the constructor,
 * reading fields in order and turning each code byte through its type's fromByte.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

import com.draratro.songpal.util.ByteDump;

/**
 * Noise cancelling / ambient sound parameter, one byte each:
 * - effect
 * - setting type
 * - level
 * - ASM setting type
 * - ASM ID
 * - ASM level
 */
public class NcAsmParam implements NcAsmParamBase {

    private NcAsmEffect effect;
    private NcAsmSettingType settingType;
    private int level;
    private AsmSettingType asmSetting;
    private AsmId asmId;
    private int asmLevel;

    public NcAsmParam(byte[] payloadData) {
        parse(payloadData);
    }

    public void parse(byte[] payloadData) {
        int dataPos = 0;

        effect = NcAsmEffect.fromByte(payloadData[dataPos++]);
        settingType = NcAsmSettingType.fromByte(payloadData[dataPos++]);
        // The two levels stay ints via ByteDump.toUnsignedInt instead of being decoded to a type.
        level = ByteDump.toUnsignedInt(payloadData[dataPos++]);
        asmSetting = AsmSettingType.fromByte(payloadData[dataPos++]);
        asmId = AsmId.fromByte(payloadData[dataPos++]);
        // A payload shorter than six bytes throws ArrayIndexOutOfBoundsException partway, leaving
        // earlier fields already set.
        asmLevel = ByteDump.toUnsignedInt(payloadData[dataPos++]);
    }
}
