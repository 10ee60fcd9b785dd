/*
 * Holds the BTA_SET_STATUS message as two fields, a status type and a Bluetooth mode, and maps
 * them to and from a three-byte payload: the command code, the status type code and the mode code.
 * Setters or decode fill the fields, and encodeToStream writes them in that fixed order.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;

import java.io.ByteArrayOutputStream;

/**
 * BTA_SET_STATUS
 *
 */
public class BtaSetStatus extends Payload {

    private InquiredTypeStatus statusType;// [1]: -

    private BluetoothMode bluetoothMode;// [2]: -

    public BtaSetStatus() {
        super(Command.BTA_SET_STATUS.getCode());
        setBufferSize(20768);
        // Both fields start at OUT_OF_RANGE, so encoding before any setter or decode still writes
        // a defined code for bytes [1] and [2].
        statusType = InquiredTypeStatus.OUT_OF_RANGE;
        bluetoothMode = BluetoothMode.OUT_OF_RANGE;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [0] Command Code
        os.write(commandCode);
        // [1] Inquired Type(Status Type)
        os.write(statusType.getCode());
        // [2] Bluetooth Mode
        os.write(bluetoothMode.getCode());
        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // Reads the same offsets encodeToStream writes; the payload must hold at least three bytes
        // or an ArrayIndexOutOfBoundsException is thrown.
        statusType = InquiredTypeStatus.fromCode(payload[1]);
        bluetoothMode = BluetoothMode.fromCode(payload[2]);
    }

    public BluetoothMode getBluetoothMode() {
        return bluetoothMode;
    }

    public InquiredTypeStatus getStatusType() {
        return statusType;
    }

    public void setBluetoothMode(BluetoothMode bluetoothMode) {
        this.bluetoothMode = bluetoothMode;
    }

    public void setStatusType(InquiredTypeStatus statusType) {
        this.statusType = statusType;
    }
}
