/*
 * Holds an inquired status type, a Bluetooth mode and that mode's result, each written and read as
 * one byte after the command code, at bytes 1, 2 and 3. The constructor sets all three fields to
 * OUT_OF_RANGE, so encodeToStream can run before decode without meeting a null field. decode
 * replaces all three fields from the array, which must hold at least four bytes.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothModeStatusResult;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Notify Status information of function execution
 */
public class BtaNtfyStatus extends Payload {
    // Identify query types
    private InquiredTypeStatus inquiredType;

    // Bluetooth communication settings
    private BluetoothMode bluetoothMode;

    // Bluetooth communication setting function execution information
    private BluetoothModeStatusResult bluetoothModeResult;

    public BtaNtfyStatus() {
        super(Command.BTA_NTFY_STATUS.getCode());
        this.setBufferSize(20768);
        this.inquiredType = InquiredTypeStatus.OUT_OF_RANGE;
        this.bluetoothMode = BluetoothMode.OUT_OF_RANGE;
        this.bluetoothModeResult = BluetoothModeStatusResult.OUT_OF_RANGE;
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        // The write order here must mirror the indices that decode reads, or a round trip would
        // swap fields.
        payload.write(this.commandCode);
        payload.write(inquiredType.getCode());
        payload.write(bluetoothMode.getCode());
        payload.write(bluetoothModeResult.getCode());

        return payload;
    }

    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        this.inquiredType = InquiredTypeStatus.fromCode(commandDataBytes[1]);
        this.bluetoothMode = BluetoothMode.fromCode(commandDataBytes[2]);
        this.bluetoothModeResult = BluetoothModeStatusResult.fromCode(commandDataBytes[3]);
    }

    public BluetoothMode getBluetoothMode() { return bluetoothMode; }
    public BluetoothModeStatusResult getBluetoothModeResult() { return bluetoothModeResult; }
    public InquiredTypeStatus getInquiredType() {return inquiredType; }
}
