package com.draratro.stubs.fwupdate;

import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (not the real thing): a Bluetooth speaker that updates its firmware over the app's
 * Tandem (SPP) link, since no real one can be had here. It is the plain speaker stand-in
 * ({@link TandemSpeakerStandIn}) that names "firmware update via Bluetooth" among its features and
 * answers the common protocol's update commands from its own state: its protocol version (0x0100),
 * its update parameters (firmware version, category, service, nation, language, serial), entering
 * update mode (OK and IDLE, or the refusal set with {@link #refuseEnter}), the start of a transfer
 * (OK with the offset to start from and the chunk size it takes, then DATA_RECEIVING), each chunk
 * of data (kept at its offset), the end of the transfer (OK and IDLE), the execution (OK with the
 * seconds it takes, then UPDATING), a cancel (OK and IDLE) and leaving update mode (OK and
 * NOT_READY).
 */
public class UpdatableSpeakerStandIn extends TandemSpeakerStandIn {

    private static final byte FEATURE_FW_UPDATE_VIA_BLUETOOTH = 0x40;

    private static final byte GET_PROTOCOL_INFO = 0x00;
    private static final byte RET_PROTOCOL_INFO = 0x01;
    private static final byte GET_PARAM = 0x10;
    private static final byte RET_PARAM = 0x11;
    private static final byte SET_COMMAND = 0x12;
    private static final byte RET_COMMAND = 0x13;
    private static final byte NTFY_STATUS = 0x16;
    private static final byte TRANSFER_DATA = 0x17;

    private static final byte ENTER = 0x01;
    private static final byte EXIT = 0x02;
    private static final byte START_TRANSFER = 0x03;
    private static final byte FINISH_TRANSFER = 0x04;
    private static final byte CANCEL_TRANSFER = 0x05;
    private static final byte EXECUTE = 0x06;

    private static final byte IDLE = 0x01;
    private static final byte NOT_READY = 0x02;
    private static final byte DATA_RECEIVING = 0x03;
    private static final byte UPDATING = 0x04;

    private static final byte OK = 0x00;

    private final String fwVersion;
    private final int chunkSize;
    private final int requiredSeconds;
    private byte enterResult = OK;
    private boolean inUpdateMode;
    private String transferName;
    private final List<int[]> chunks = new ArrayList<>(); // {offset, size}
    private final ByteArrayOutputStream receivedData = new ByteArrayOutputStream();
    private boolean executed;

    /**
     * A speaker running this firmware version, taking chunks of this size, whose update (once
     * executed) takes this many seconds.
     */
    public UpdatableSpeakerStandIn(String fwVersion, byte[] sourceIds, int volume, int maxVolume,
                                   int chunkSize, int requiredSeconds) {
        super(fwVersion, sourceIds, volume, maxVolume);
        this.fwVersion = fwVersion;
        this.chunkSize = chunkSize;
        this.requiredSeconds = requiredSeconds;
        declareFeatures(FEATURE_FW_UPDATE_VIA_BLUETOOTH);
    }

    /**
     * The speaker refuses to enter update mode with this result code (6: it needs its power
     * cable and enough battery; 7: it is too hot).
     */
    public synchronized void refuseEnter(byte resultCode) {
        enterResult = resultCode;
    }

    @Override
    protected synchronized void handleCommonCommand(byte[] p) {
        switch (p[0]) {
            case GET_PROTOCOL_INFO:
                sendCommon(new byte[] {RET_PROTOCOL_INFO, 0x00, 0x01, 0x00});
                break;
            case GET_PARAM:
                sendCommon(parameters());
                break;
            case SET_COMMAND:
                if (p.length > 1) {
                    onSetCommand(p);
                }
                break;
            case TRANSFER_DATA:
                if (p.length >= 9 && transferName != null) {
                    int offset = readInt(p, 1);
                    int size = readInt(p, 5);
                    chunks.add(new int[] {offset, size});
                    if (offset == receivedData.size()) {
                        receivedData.write(p, 9, Math.min(size, p.length - 9));
                    }
                    notifyAll();
                }
                break;
            default:
                break;
        }
    }

    private void onSetCommand(byte[] p) {
        switch (p[1]) {
            case ENTER:
                sendCommon(new byte[] {RET_COMMAND, ENTER, enterResult});
                if (enterResult == OK) {
                    inUpdateMode = true;
                    sendCommon(new byte[] {NTFY_STATUS, IDLE});
                }
                break;
            case START_TRANSFER: {
                // the first text of the request: the name of what is transferred
                int length = p.length > 2 ? p[2] & 0xff : 0;
                transferName = new String(p, 3, Math.min(length, p.length - 3), StandardCharsets.UTF_8);
                receivedData.reset();
                chunks.clear();
                ByteArrayOutputStream ret = new ByteArrayOutputStream();
                ret.write(RET_COMMAND);
                ret.write(START_TRANSFER);
                ret.write(OK);
                writeInt(ret, 0); // from the start
                writeInt(ret, chunkSize);
                sendCommon(ret.toByteArray());
                sendCommon(new byte[] {NTFY_STATUS, DATA_RECEIVING});
                break;
            }
            case FINISH_TRANSFER:
                sendCommon(new byte[] {RET_COMMAND, FINISH_TRANSFER, OK});
                sendCommon(new byte[] {NTFY_STATUS, IDLE});
                break;
            case CANCEL_TRANSFER:
                transferName = null;
                sendCommon(new byte[] {RET_COMMAND, CANCEL_TRANSFER, OK});
                sendCommon(new byte[] {NTFY_STATUS, IDLE});
                break;
            case EXECUTE:
                executed = true;
                sendCommon(new byte[] {RET_COMMAND, EXECUTE, OK, (byte) (requiredSeconds >> 8), (byte) requiredSeconds});
                sendCommon(new byte[] {NTFY_STATUS, UPDATING});
                break;
            case EXIT:
                inUpdateMode = false;
                sendCommon(new byte[] {RET_COMMAND, EXIT, OK});
                sendCommon(new byte[] {NTFY_STATUS, NOT_READY});
                break;
            default:
                break;
        }
        notifyAll();
    }

    /** All parameters: count, then type, length and text of each. */
    private byte[] parameters() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(RET_PARAM);
        out.write(0x00);
        String[] values = {fwVersion, "SPKCAT", "SPKSVC", "US", "en", "0000001"};
        out.write(values.length);
        for (int i = 0; i < values.length; i++) {
            byte[] text = values[i].getBytes(StandardCharsets.US_ASCII);
            out.write(i + 1);
            out.write(text.length);
            out.write(text, 0, text.length);
        }
        return out.toByteArray();
    }

    public synchronized boolean isInUpdateMode() {
        return inUpdateMode;
    }

    /** The name the app started the transfer under; null before any. */
    public synchronized String getTransferName() {
        return transferName;
    }

    /** The {offset, size} of each chunk received, in order. */
    public synchronized List<int[]> getChunks() {
        return new ArrayList<>(chunks);
    }

    /** The data received from the start, chunk after chunk. */
    public synchronized byte[] getReceivedData() {
        return receivedData.toByteArray();
    }

    public synchronized boolean isExecuted() {
        return executed;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
