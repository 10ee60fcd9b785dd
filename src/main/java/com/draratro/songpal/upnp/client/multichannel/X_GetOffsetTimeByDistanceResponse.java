/*
 * Reads per-channel timing offsets, expressed by distance, from a SOAP reply. It parses the C, FL,
 * FR, SL, SR and SW arguments to ints with TextUtils.parseInt and reads the calibration method
 * from Method.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.util.TextUtils;

public class X_GetOffsetTimeByDistanceResponse extends SoapResponse {
    X_GetOffsetTimeByDistanceResponse(SoapResponse response) {
        super(response);
    }

    public int getCenter() {
        return TextUtils.parseInt(getArgument("C"));
    }

    public int getFrontLeft() {
        return TextUtils.parseInt(getArgument("FL"));
    }

    public int getFrontRight() {
        return TextUtils.parseInt(getArgument("FR"));
    }

    /**
     * Uses the same argument names as the level-offset reply, so the two classes differ only in
     * which request produced them.
     */
    public CalibrationMethod getCalibrationMethod() {
        return CalibrationMethod.fromValue(getArgument("Method"));
    }

    public int getSurroundLeft() {
        return TextUtils.parseInt(getArgument("SL"));
    }

    public int getSurroundRight() {
        return TextUtils.parseInt(getArgument("SR"));
    }

    public int getSubwoofer() {
        return TextUtils.parseInt(getArgument("SW"));
    }
}
