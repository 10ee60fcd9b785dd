/*
 * Holds one battery-status notification as either a single battery record or a pair of records,
 * chosen by the type byte at index 1 of the raw message. decode reads that byte and builds the
 * matching inner class, whose constructor parses fixed-position fields into BtBatteryInfo objects.
 * encodeToStream passes control back to that same object, which writes the command code, the type
 * byte and the fields in the order they were read. The decoded variant lives in the shared info
 * field, so encoding and the getters only return something after a decode whose type matched
 * SINGLE or GROUP.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.BatteryEstimationMessageType;
import com.draratro.songpal.tandemfamily.message.tandem.param.BatteryInfoType;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.ChargeCompletionMessageType;
import com.draratro.songpal.tandemfamily.message.tandem.param.ChargingStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ConnectingStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.StaminaMode;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class NtfyBatteryInfo extends Payload {

    /**
     * Set only by decode. It is null before the first decode and after a decode whose type byte
     * matched neither variant, which makes encodeToStream and both typed getters return null.
     */
    private NtfyBatteryInfoBase info;

    /**
     * Byte index of the variant selector. Index 0 holds the command code, which both toStream
     * methods write back first.
     */
    final private int typeIndex = 1;
    public NtfyBatteryInfo() {
        super(Command.NTFY_BATTERY_IFNO.getCode());
        setBufferSize(20752);
    }

    /**
     * Shared base so info can hold either variant. Each subclass produces the complete message,
     * including the command and type bytes, not just its own fields.
     */
    private static abstract class NtfyBatteryInfoBase {
        abstract ByteArrayOutputStream toStream();
    }

    /**
     * Non-static so toStream can read the outer commandCode. Decodes one ten-byte record at
     * indices 2 to 11, so the array needs at least 12 bytes or ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public class  NtfySingleBatteryInfo extends NtfyBatteryInfoBase {
        final private int offset2 = 2;
        final private int offset3 = 3;
        final private int offset4 = 4;
        final private int offset5 = 5;
        final private int offset6 = 6;
        final private int offset7 = 7;
        final private int offset8 = 8;
        final private int offset9 = 9;
        final private int offset10 = 10;
        final private int offset11 = 11;
        private BtBatteryInfo batteryInfo;

        public NtfySingleBatteryInfo(final byte[] data){
            // A single running index walks the record: stamina mode at 2, level at 3, charging at
            // 4, connecting at 5, charge completion type at 6, charge completion time at 7 and 8,
            // estimation type at 9 and estimation time at 10 and 11.
            int offset = offset2;
            final StaminaMode staminaMode = StaminaMode.fromCode(data[offset++]);
            final int batteryLevel = ByteDump.toUnsignedInt(data[offset++]);
            final ChargingStatus chargingStatus = ChargingStatus.fromCode(data[offset++]);
            final ConnectingStatus connectingStatus = ConnectingStatus.fromCode(data[offset++]);
            final ChargeCompletionMessageType chargeCompletionMessageType = ChargeCompletionMessageType.fromCode(data[offset++]);
            // Java evaluates arguments left to right, so the first argument is data[7], the second
            // is data[8], and offset ends at 9. toStream writes the high byte first, so these two
            // orders must stay matched.
            final int chargeCompletionTime = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            final BatteryEstimationMessageType batteryEstimationMessageType = BatteryEstimationMessageType.fromCode(data[offset++]);
            // Reads data[10] then data[11], the last bytes this record uses.
            final int batteryEstimationTime = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            this.batteryInfo = new BtBatteryInfo(
                    staminaMode,
                    batteryLevel,
                    chargingStatus,
                    connectingStatus,
                    chargeCompletionMessageType,
                    chargeCompletionTime,
                    batteryEstimationMessageType,
                    batteryEstimationTime
            );
        }

        @Override
        protected ByteArrayOutputStream toStream() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The cast keeps the low eight bits of commandCode, the same byte that decode passes
            // over at index 0.
            stream.write((int)NtfyBatteryInfo.this.commandCode);
            stream.write(BatteryInfoType.SINGLE.getCode());
            stream.write(batteryInfo.getStaminaMode().getCode());
            // write(int) keeps only the low eight bits of the level, matching the single byte the
            // constructor reads at index 3.
            stream.write(batteryInfo.getBatteryLevel());
            stream.write(batteryInfo.getChargingStatus().getCode());
            stream.write(batteryInfo.getConnectingStatus().getCode());
            stream.write(batteryInfo.getChargeCompletionMessageType().getCode());
            int chargeCompletionTime = batteryInfo.getChargeCompletionTime();
            // Big-endian split: 300 (0x012C) goes out as 0x01 and then 0x2C. The byte cast does
            // not change the output, because write keeps the low eight bits, so 0xC8 still goes
            // out as 0xC8 even though the cast makes it negative.
            stream.write((byte)((chargeCompletionTime & 0xff00) >> 8));
            stream.write((byte)(chargeCompletionTime & 0x00ff));
            stream.write(batteryInfo.getBatteryEstimationMessageType().getCode());
            int batteryEstimationTime = batteryInfo.getBatteryEstimationTime();
            // Same high-then-low order as the charge completion time, matching the order decode
            // passes bytes 10 and 11.
            stream.write((byte) ((batteryEstimationTime & 0xff00) >> 8));
            stream.write((byte) (batteryEstimationTime & 0x00ff));
            return stream;
        }

        /**
         * Returns the record built in the constructor; nothing reassigns it afterwards.
         */
        public BtBatteryInfo getBatteryInfo() { return batteryInfo; }
    }

    /**
     * Decodes two records back to back with the same field order: the first at indices 2 to 11 and
     * the second at 12 to 21. The array therefore needs at least 22 bytes.
     */
    public class  NtfyGroupBatteryInfo extends NtfyBatteryInfoBase {
        final private int offset2 = 2;
        final private int offset3 = 3;
        final private int offset4 = 4;
        final private int offset5 = 5;
        final private int offset6 = 6;
        final private int offset7 = 7;
        final private int offset8 = 8;
        final private int offset9 = 9;
        final private int offset10 = 10;
        final private int offset11 = 11;

        final private int offset12 = 12;
        final private int offset13 = 13;
        final private int offset14 = 14;
        final private int offset15 = 15;
        final private int offset16 = 16;
        final private int offset17 = 17;
        final private int offset18 = 18;
        final private int offset19 = 19;
        final private int offset20 = 20;
        final private int offset21 = 21;
        private BtBatteryInfo firstBatteryInfo;
        private BtBatteryInfo secondBatteryInfo;

        public NtfyGroupBatteryInfo(final byte[] data){
            // The offset is not reset between records, so the second block starts right where the
            // first ends.
            int offset = offset2;

            final StaminaMode staminaMode = StaminaMode.fromCode(data[offset++]);
            final int batteryLevel = ByteDump.toUnsignedInt(data[offset++]);
            final ChargingStatus chargingStatus = ChargingStatus.fromCode(data[offset++]);
            final ConnectingStatus connectingStatus = ConnectingStatus.fromCode(data[offset++]);
            final ChargeCompletionMessageType chargeCompletionMessageType = ChargeCompletionMessageType.fromCode(data[offset++]);
            // By left-to-right evaluation this combines data[7] and data[8], in the same order as
            // the single record.
            final int chargeCompletionTime = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            final BatteryEstimationMessageType batteryEstimationMessageType = BatteryEstimationMessageType.fromCode(data[offset++]);
            final int batteryEstimationTime = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            this.firstBatteryInfo = new BtBatteryInfo(
                    staminaMode,
                    batteryLevel,
                    chargingStatus,
                    connectingStatus,
                    chargeCompletionMessageType,
                    chargeCompletionTime,
                    batteryEstimationMessageType,
                    batteryEstimationTime
                    );

            // offset is 12 here, after the ten bytes of the first record.
            final StaminaMode staminaMode2 = StaminaMode.fromCode(data[offset++]);
            final int batteryLevel2 = ByteDump.toUnsignedInt(data[offset++]);
            final ChargingStatus chargingStatus2 = ChargingStatus.fromCode(data[offset++]);
            final ConnectingStatus connectingStatus2 = ConnectingStatus.fromCode(data[offset++]);
            final ChargeCompletionMessageType chargeCompletionMessageType2 = ChargeCompletionMessageType.fromCode(data[offset++]);
            // Reads data[17] then data[18], the second record's charge completion time.
            final int chargeCompletionTime2 = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            final BatteryEstimationMessageType batteryEstimationMessageType2 = BatteryEstimationMessageType.fromCode(data[offset++]);
            // Reads data[20] and data[21]; offset ends at 22.
            final int batteryEstimationTime2 = ByteDump.toUnsignedInt16(data[offset++],data[offset++]);
            this.secondBatteryInfo = new BtBatteryInfo(
                    staminaMode2,
                    batteryLevel2,
                    chargingStatus2,
                    connectingStatus2,
                    chargeCompletionMessageType2,
                    chargeCompletionTime2,
                    batteryEstimationMessageType2,
                    batteryEstimationTime2
            );
        }

        @Override
        protected ByteArrayOutputStream toStream() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Starts like the single variant and differs only in the type byte, then writes the
            // first record followed by the second, giving 22 bytes in all.
            stream.write((int)NtfyBatteryInfo.this.commandCode);
            stream.write(BatteryInfoType.GROUP.getCode());

            stream.write(firstBatteryInfo.getStaminaMode().getCode());
            stream.write(firstBatteryInfo.getBatteryLevel());
            stream.write(firstBatteryInfo.getChargingStatus().getCode());
            stream.write(firstBatteryInfo.getConnectingStatus().getCode());
            stream.write(firstBatteryInfo.getChargeCompletionMessageType().getCode());
            int chargeCompletionTime = firstBatteryInfo.getChargeCompletionTime();
            // High then low byte: 0x0102 is written as 0x01 and then 0x02.
            stream.write((byte)((chargeCompletionTime & 0xff00) >> 8));
            stream.write((byte)(chargeCompletionTime & 0x00ff));
            stream.write(firstBatteryInfo.getBatteryEstimationMessageType().getCode());
            int batteryEstimationTime = firstBatteryInfo.getBatteryEstimationTime();
            stream.write((byte) ((batteryEstimationTime & 0xff00) >> 8));
            stream.write((byte) (batteryEstimationTime & 0x00ff));

            // The second record uses the first record's field order, matching indices 12 to 21
            // read by the constructor.
            stream.write(secondBatteryInfo.getStaminaMode().getCode());
            stream.write(secondBatteryInfo.getBatteryLevel());
            stream.write(secondBatteryInfo.getChargingStatus().getCode());
            stream.write(secondBatteryInfo.getConnectingStatus().getCode());
            stream.write(secondBatteryInfo.getChargeCompletionMessageType().getCode());
            int chargeCompletionTime2 = secondBatteryInfo.getChargeCompletionTime();
            stream.write((byte)((chargeCompletionTime2 & 0xff00) >> 8));
            stream.write((byte)(chargeCompletionTime2 & 0x00ff));
            stream.write(secondBatteryInfo.getBatteryEstimationMessageType().getCode());
            int batteryEstimationTime2 = secondBatteryInfo.getBatteryEstimationTime();
            stream.write((byte) ((batteryEstimationTime2 & 0xff00) >> 8));
            stream.write((byte) (batteryEstimationTime2 & 0x00ff));

            return stream;
        }

        /**
         * Both records are set once in the constructor and returned as stored.
         */
        public BtBatteryInfo getFirstBatteryInfo() { return firstBatteryInfo; }
        public BtBatteryInfo getSecondBatteryInfo() { return secondBatteryInfo; }
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Returns null, not an empty stream, when no variant has been decoded.
        if (this.info == null) return null;
        else return info.toStream();
    }

    @Override
    public void decode(byte[] bytes) {
        // Only bytes[1] picks the variant. The chosen constructor then reads from index 2, so
        // bytes 0 and 1 are not stored.
        BatteryInfoType type = BatteryInfoType.fromCode(bytes[typeIndex]);
        switch (type){
            case SINGLE:{
                this.info = new NtfySingleBatteryInfo(bytes);
                break;
            }
            case GROUP:{
                this.info = new NtfyGroupBatteryInfo(bytes);
                break;
            }
            default:{
                // An unmatched type discards any earlier decoded variant instead of keeping it.
                this.info = null;
                break;
            }
        }
    }

    /**
     * instanceof is false for null, so both checks are false before a decode and after an
     * unmatched type.
     */
    public boolean isGroupBatteryInfo(){ return info instanceof NtfyBatteryInfo.NtfyGroupBatteryInfo; }
    public  boolean isSingleBatteryInfo(){ return  info instanceof NtfyBatteryInfo.NtfySingleBatteryInfo; }
    /**
     * Returns null unless the last decode built the group variant, so callers check
     * isGroupBatteryInfo or test for null first.
     */
    public NtfyBatteryInfo.NtfyGroupBatteryInfo getGroupBatteryInfo(){
        if (!isGroupBatteryInfo()) return null;
        else return (NtfyBatteryInfo.NtfyGroupBatteryInfo) info;
    }
    /**
     * Same rule for the single variant: null unless the last decode produced it.
     */
    public NtfyBatteryInfo.NtfySingleBatteryInfo getSingleBatteryInfo(){
        if (!isSingleBatteryInfo()) return null;
        else return (NtfyBatteryInfo.NtfySingleBatteryInfo) info;
    }
}
