/*
 * Pairs each of eight source constants with a FunctionType from the mc1 message layer, readable
 * through getFunctionType. fromFunctionType maps the other way.
 */
package com.draratro.songpal.app.j2objc.information.param.sourcechange;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;

public enum SrcFuncType {
    BT_AUDIO_CLASSIC(FunctionType.BT_AUDIO_CLASSIC),
    BT_AUDIO_BLE_SINGLE_STREAM(FunctionType.BT_AUDIO_BLE_SINGLE_STREAM),
    BT_AUDIO_BLE_MULTI_STREAM(FunctionType.BT_AUDIO_BLE_MULTI_STREAM),
    HDMI1(FunctionType.HDMI1),
    HDMI2(FunctionType.HDMI2),
    HDMI3(FunctionType.HDMI3),
    HDMI4(FunctionType.HDMI4),
    UNKNOWN(FunctionType.UNKNOWN);

    private final FunctionType functionType;

    SrcFuncType(FunctionType functionType) {
        this.functionType = functionType;
    }

    public static SrcFuncType fromFunctionType(FunctionType funcType) {
        // Scans values() comparing by identity. A FunctionType with no counterpart here, or null,
        // maps to UNKNOWN.
        for (SrcFuncType srcFuncType : SrcFuncType.values()) {
            if (srcFuncType.functionType == funcType) {
                return srcFuncType;
            }
        }
        return UNKNOWN;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }
}
