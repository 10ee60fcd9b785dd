/*
 * Switches a Scalar device to Bluetooth audio with one setPlayContent request. The source URI is
 * the URI of the first INPUT_BT_AUDIO function in the zone device's function list, or in the
 * device model's own list when there is no zone. The output is set to the Scalar zone's URI when
 * there is one.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentURI;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class ScalarAudioConnectSetupper implements AudioConnectSetupper {
    private final static String TAG = ScalarAudioConnectSetupper.class.getSimpleName();
    final DeviceModel deviceModel;
    final Scalar scalar;
    final Zone zone;
    ScalarAudioConnectSetupper(Scalar scalar, DeviceModel deviceModel, Zone zone){
        this.deviceModel = deviceModel;
        this.scalar = scalar;
        this.zone = zone;
    }

    /**
     * Returns null when the list is null or holds no INPUT_BT_AUDIO function; setup then sends a
     * null uri.
     */
    private String findBtAudioUri(){
        List<Function> funcList = null;
        if (zone != null) {
            funcList = zone.getZoneDeviceModel().getFunctions().getScalarFunctions();
        } else {
            funcList = deviceModel.getFunctions().getScalarFunctions();
        }
        if (funcList != null) {
            for (Function func : funcList) {
                SpLog.debug(TAG, "getScalarBTAudioUri func: " + func.getUri() + ", " + func.getSourceId());
                if (func.getFunctionType() == Function.Type.INPUT_BT_AUDIO) {
                    return func.getUri().toString();
                }
            }
        } else {
            SpLog.debug(TAG, "getScalarBTAudioUri func: null");
        }
        return null;
    }

    @Override
    public void setup(String uri, int id) {
        ContentURI contentURI = new ContentURI();
        contentURI.uri = findBtAudioUri();

        SpLog.debug(TAG, "changeToBTAudioScalar uri: " + contentURI.uri);

        // Without a Scalar zone the output stays unset, so the request names no output.
        if (zone != null && zone.getScalarZone() != null) {
            contentURI.output = zone.getScalarZone().getUri().toString();
        }

        // With no AvContent client, nothing is sent. The callback only logs, so the caller learns
        // neither success nor failure.
        if (scalar.getAvContentClient() == null) {
            SpLog.debug(TAG, "avcClient == null, SongPal scalar V1 doesn't support AvcontentClient.");
        } else {

            scalar.getAvContentClient().setPlayContent(contentURI, new EmptyCallback() {

                @Override
                public void onSuccess() {
                    SpLog.debug(TAG, "changeToBTAudioScalar OK");
                }

                @Override
                public void onError(int code, String message) {
                    SpLog.debug(TAG, "changeToBTAudioScalar Error");
                }
            });
        }
    }
}
