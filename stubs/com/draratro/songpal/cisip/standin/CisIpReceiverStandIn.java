/*
 * Runs a daemon thread that accepts one loopback client at a time and serves it until the stream
 * ends or fails, then waits for the next. Each frame's body is read in full (length + 1 bytes, the
 * last being EOM), logged as "PDC CMD", and answered by handle, which holds the instance lock; the
 * getters take the same lock, so a test reads settled state. Closing the server socket ends the
 * accept loop, and close waits up to two seconds for that thread to finish.
 */
package com.draratro.songpal.cisip.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: an AV receiver that speaks CIS-IP over TCP, since no real receiver can be had here. It
 * listens on the loopback address (port 33335, the port CisSession dials) and answers the frames it
 * decodes (SOM 0x02, length, head PDC, command, data, EOM 0x00) from its own state: power, mute,
 * volume step and source of zone 1, tuner band, preset and frequency. Set commands are ACKed (0xFD)
 * and followed by the new status, as a receiver reports its changes; requests get their data frame;
 * anything else gets NoFunction of its category.
 */
public class CisIpReceiverStandIn implements AutoCloseable {

    public static final int PORT = 33335;

    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private boolean powerOn = false;
    private boolean muted = false;
    private int volumeAttribute = 0;
    private int volumeStep = 20;
    private int sourceId = 0x10;
    private int tunerBand = 0;
    private int tunerPreset = 0;
    private int tunerFrequency = 8750;

    public CisIpReceiverStandIn() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        acceptThread = new Thread(this::acceptLoop, "CisIpReceiverStandIn");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Commands received so far, as "PDC CMD" in hex, e.g. "A0 21". */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized int getVolumeStep() {
        return volumeStep;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // closed, or the client went away: wait for the next one
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int som = in.read();
            if (som < 0) {
                return;
            }
            if (som != 0x02) {
                continue;
            }
            int length = in.read();
            if (length < 2) {
                return;
            }
            byte[] body = new byte[length + 1];
            int read = 0;
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    return;
                }
                read += n;
            }
            int pdc = body[0] & 0xFF;
            int cmd = body[1] & 0xFF;
            byte[] data = new byte[length - 2];
            System.arraycopy(body, 2, data, 0, data.length);
            received.add(String.format("%02X %02X", pdc, cmd));
            handle(pdc, cmd, data, out);
            out.flush();
        }
    }

    private synchronized void handle(int pdc, int cmd, byte[] data, OutputStream out) throws IOException {
        if (pdc == 0xA0) {
            switch (cmd) {
                case 0x20: // PowerOff
                case 0x21: // PowerOn
                    powerOn = cmd == 0x21;
                    out.write(0xFD);
                    out.write(ampStatus());
                    return;
                case 0x53: // ZoneMuteSet
                    muted = data.length > 1 && data[1] != 0;
                    out.write(0xFD);
                    out.write(ampStatus());
                    return;
                case 0x52: // ZoneVolumeSet
                    volumeAttribute = data[1] & 0xFF;
                    volumeStep = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                    out.write(0xFD);
                    out.write(volumeStatus(data[0]));
                    return;
                case 0x55: // ZoneVolumePlus
                case 0x56: // ZoneVolumeMinus
                    volumeStep = Math.max(0, volumeStep + (cmd == 0x55 ? 1 : -1));
                    out.write(0xFD);
                    out.write(volumeStatus(data[0]));
                    return;
                case 0x42: // InputSelect
                    sourceId = data[1] & 0xFF;
                    out.write(0xFD);
                    out.write(ampStatus());
                    return;
                case 0x80: // CisVersionReq
                    out.write(frame(0xA8, 0x80, new byte[]{0x01, 0x00}));
                    return;
                case 0x82: // StatusRequest
                    out.write(ampStatus());
                    return;
                case 0x92: // VolumeStatusRequest
                    out.write(volumeStatus(data[0]));
                    return;
                default:
                    out.write(frame(0xA8, 0x0F, null));
                    return;
            }
        } else if (pdc == 0xA1) {
            if (cmd == 0x82) { // tuner StatusReq
                out.write(frame(0xA9, 0x82, new byte[]{(byte) tunerBand, (byte) tunerPreset,
                        (byte) (tunerFrequency >> 8), (byte) tunerFrequency}));
            } else if (cmd == 0x1F || cmd == 0x20) { // Am, Fm
                tunerBand = cmd == 0x1F ? 1 : 0;
                tunerFrequency = cmd == 0x1F ? 1000 : 8750;
                out.write(0xFD);
            } else {
                out.write(frame(0xA9, 0x0F, null));
            }
        } else {
            out.write(frame(0xAD, 0x0F, null));
        }
    }

    private byte[] ampStatus() {
        int flags = (powerOn ? 0x01 : 0) | (muted ? 0x02 : 0);
        return frame(0xA8, 0x82, new byte[]{0x01, (byte) flags, (byte) sourceId});
    }

    private byte[] volumeStatus(byte zone) {
        return frame(0xA8, 0x92, new byte[]{zone, (byte) volumeAttribute, (byte) (volumeStep >> 8), (byte) volumeStep});
    }

    private static byte[] frame(int pdc, int cmd, byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int dataLength = data == null ? 0 : data.length;
        stream.write(0x02);
        stream.write(dataLength + 2);
        stream.write(pdc);
        stream.write(cmd);
        if (data != null) {
            stream.write(data, 0, data.length);
        }
        stream.write(0x00);
        return stream.toByteArray();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
