/*
 * Battery-level variant of the power status notification, laid out as five bytes: command code,
 * BATTERY_LEVEL, a level from 0 to 100, a charging status and a connecting status. Its Factory
 * extends the dispatching NtfyPowerStatus factory: accepts first runs the parent's command and
 * minimum-length checks, then validates each field, and build writes the fields in the same order
 * before passing the array through create. The getters decode their bytes on each call rather than
 * storing the decoded values.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.power.param.ChargingStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.param.ConnectingStatus;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyPowerStatusBatteryLevel extends NtfyPowerStatus {

    private static final String logTag = "NtfyPowerStatusBatteryLevel";

    private NtfyPowerStatusBatteryLevel(final byte[] data) {
        super(data);
    }

    /**
     * Read as unsigned so that, for example, byte 0xC8 gives 200 rather than -56; accepted
     * payloads hold only 0 to 100 here.
     */
    public int getBatteryLevel() {
        return ByteDump.toUnsignedInt(getData()[2]);
    }

    public ChargingStatus getChargingStatus() {
        return ChargingStatus.fromCode(getData()[3]);
    }

    public ConnectingStatus getConnectingStatus() {
        return ConnectingStatus.fromCode(getData()[4]);
    }

    public static class Factory extends NtfyPowerStatus.Factory {

        /**
         * The inquired type this factory handles; accepts compares data[1] to it and build writes
         * it as the second byte.
         */
        private static final FunctionType functionType = FunctionType.BATTERY_LEVEL;

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }

            if (FunctionType.fromCode(data[1]) != functionType) {
                return false;
            }

            // The parent only guarantees two bytes; requiring exactly five is what makes indexes 2
            // to 4 safe to read.
            if (data.length != 5) {
                return false;
            }

            final int batteryLevel = ByteDump.toUnsignedInt(data[2]);
            // After unsigned conversion, bytes from 101 to 255 fail here, for example 0x65, which
            // converts to 101.
            if (!(0 <= batteryLevel && 100 >= batteryLevel)) {
                return false;
            }

            final ChargingStatus chargingStatus = ChargingStatus.fromCode(data[3]);
            // Refusing UNKNOWN means getChargingStatus never returns it on a constructed instance;
            // the same holds for the connecting status below.
            if (ChargingStatus.UNKNOWN == chargingStatus) {
                return false;
            }

            final ConnectingStatus connectingStatus = ConnectingStatus.fromCode(data[4]);
            if (ConnectingStatus.UNKNOWN == connectingStatus) {
                return false;
            }

            return true;
        }

        @Override
        public NtfyPowerStatusBatteryLevel create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new NtfyPowerStatusBatteryLevel(data);
        }

        public NtfyPowerStatusBatteryLevel build(final int batteryLevel, final ChargingStatus chargingStatus,
                final ConnectingStatus connectingStatus) {
            // The parent's stream carries POWER_NTFY_STATUS, so the bytes written next land at
            // indexes 1 to 4.
            final ByteArrayOutputStream stream = super.newCommandStream();

            // Inquired type
            stream.write(Factory.functionType.getCode());

            // Battery Level
            if (batteryLevel < 0 || 100 < batteryLevel) {
                throw new IllegalArgumentException("programing error ! : Invalid Battery Level");
            }
            // Levels 0 to 100 fit in one byte, so the conversion loses nothing once the check
            // above has passed.
            stream.write(ByteDump.toByte(batteryLevel));

            // Charging Status
            if (ChargingStatus.UNKNOWN == chargingStatus) {
                throw new IllegalArgumentException("programing error ! : ChargingStatus.UNKNOWN");
            }
            stream.write(chargingStatus.getCode());

            // Connecting Status
            if (ConnectingStatus.UNKNOWN == connectingStatus) {
                throw new IllegalArgumentException("programing error ! : ConnectingStatus.UNKNOWN");
            }
            stream.write(connectingStatus.getCode());

            // create runs accepts again, so a built payload is held to the same rules as a
            // received one; any failure becomes IllegalArgumentException.
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

}
