/*
 * Holds an inquired status type and a Bluetooth mode, read from bytes 1 and 2 and written in that
 * order after the command code. Both fields start as OUT_OF_RANGE, so encoding before decode
 * writes their codes instead of failing on null. decode needs at least three bytes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Read Status information of function execution
 */
public class BtaRetStatus extends Payload {
    // Identify query types
    private InquiredTypeStatus inquiredType;

    // Bluetooth communication settings
    private BluetoothMode bluetoothMode;


    public BtaRetStatus() {
        super(Command.BTA_RET_STATUS.getCode());
        this.setBufferSize(20768);
        this.inquiredType = InquiredTypeStatus.OUT_OF_RANGE;
        this.bluetoothMode = BluetoothMode.OUT_OF_RANGE;
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        // A three-byte payload whose order mirrors the indices that decode reads.
        payload.write(this.commandCode);
        payload.write(inquiredType.getCode());
        payload.write(bluetoothMode.getCode());

        return payload;
    }

    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        this.inquiredType = InquiredTypeStatus.fromCode(commandDataBytes[1]);
        this.bluetoothMode = BluetoothMode.fromCode(commandDataBytes[2]);
    }

    public BluetoothMode getBluetoothMode() { return bluetoothMode; }
    public InquiredTypeStatus getInquiredType() {return inquiredType; }
}
