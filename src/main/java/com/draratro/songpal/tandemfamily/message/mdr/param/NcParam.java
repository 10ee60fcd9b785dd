/*
 * Decodes a two-byte noise cancelling payload, setting type then on/off value; the constructor
 * parses immediately.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public class NcParam implements NcAsmParamBase {

    private NcSettingType settingType;
    private NcSettingValue settingValue;

    public NcParam(byte[] payloadData) {
        parse(payloadData);
    }

    public void parse(byte[] payloadData) {
        int dataPos = 0;

        settingType = NcSettingType.fromByte(payloadData[dataPos++]);
        // Needs at least two bytes, otherwise indexing throws.
        settingValue = NcSettingValue.fromByte(payloadData[dataPos++]);

    }
}
