/*
 * Prepares a CIS-IP amplifier zone for Bluetooth audio from a phone. setupForDevice asks the
 * amplifier to wait for a Bluetooth connection in the current zone, but only when the given device
 * is not already A2DP-connected. selectBtAudioInput switches the zone's input to a fixed input
 * number. Both methods open the client and send one request synchronously on the calling thread,
 * and both only log the outcome, so a failure never reaches the caller.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import com.draratro.songpal.app.controller.addapps.A2dpUtil;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.Nack;
import com.draratro.songpal.cisip.command.amp.InputSelect;
import com.draratro.songpal.cisip.command.network.BtWaitingZone;
import com.draratro.songpal.cisip.command.network.BtWaitingZoneReq;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class CisAudioConnectSetupper implements AudioConnectSetupper {
    private static final String logTag = CisAudioConnectSetupper.class.getSimpleName();

    private final CisIpClient client;
    private final Zone zone;

    CisAudioConnectSetupper(CisIpClient client, Zone zone) {
        this.client = client;
        this.zone = zone;
    }

    /**
     * A null zone or a null zone id falls back to index 0.
     */
    private int getZoneIndex() {
        return zone != null && zone.getId() != null ? zone.getId().toInt() : 0;
    }

    private void sendBtWaitingZoneRequest(CisIpClient client) {
        BtWaitingZoneReq command = new BtWaitingZoneReq();
        command.setZone(getZoneIndex());
        command.setWaitingTime(10);

        // The connection is opened before each request; if opening fails, the request is skipped
        // and the failure is only logged.
        try {
            client.open();
        } catch (IOException e) {
            SpLog.debug(logTag, "Failed to open CIS-IP connection", e);
            return;
        }

        CisCommand res;
        try {
            res = client.request(command);
            if (res instanceof BtWaitingZone) {
                SpLog.debug(logTag, "BtWaitingZoneReq success  waiting zone: " + ((BtWaitingZone) res).getWaitingZone());
            } else if (res instanceof Nack) {
                SpLog.debug(logTag, "BtWaitingZoneReq failed: NACK received");
            } else {
                SpLog.debug(logTag, "BtWaitingZoneReq failed: unexpected response");
            }
        } catch (IOException | TimeoutException | InterruptedException e) {
            SpLog.debug(logTag, "BtWaitingZoneReq Failed: ", e);
        }
    }

    @Override
    public void setupForDevice(String deviceAddress) {
        // A null address or an already connected device skips the request, so the amplifier is put
        // into waiting state only when a new connection is expected.
        if (deviceAddress != null && !A2dpUtil.isConnected(deviceAddress)) {
            sendBtWaitingZoneRequest(client);
        }
    }

    @Override
    public void selectBtAudioInput(String deviceAddress, int waitDurationSeconds) {
        InputSelect command = new InputSelect();
        command.setZone(getZoneIndex());
        command.setInput(51);

        try {
            client.open();
        } catch (IOException e) {
            SpLog.debug(logTag, "Failed to open CIS-IP connection", e);
            return;
        }

        CisCommand res;
        try {
            res = client.request(command);

            if (res instanceof Ack) {
                SpLog.debug(logTag, "Input select success to BT Audio " );
            } else if (res instanceof Nack) {
                SpLog.debug(logTag, "Input select to BT Audio failed: NACK received");
            } else {
                SpLog.debug(logTag, "Input select to BT Audio failed: unexpected response");
            }
        } catch (IOException | TimeoutException | InterruptedException e) {
            SpLog.debug(logTag, "Failed to select to BT Audio: ", e);
        }
    }
}
