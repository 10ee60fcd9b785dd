/*
 * Wraps one raw command frame in a byte buffer, works out a numeric command type from its header
 * bytes, and uses that number to look up a command class in a table shared by all instances. With
 * that class it can build a typed CisCommand. setData must be called before getCommandType,
 * getCommandClass or getCommand, because those methods read commandBuffer directly. Byte 0 is the
 * protocol, byte 2 the category and byte 3 the command code. A one-byte frame is looked up as Ack
 * (0xFD) or Nack (0xFE). Each category has a helper that maps codes to table indices and falls
 * back to 54. isResponseFor pairs a sent frame with a received one, using ProtocolType for
 * multi-byte frames.
 */
package com.draratro.songpal.cisip.data;

import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.DataReqInterface;
import com.draratro.songpal.cisip.command.Nack;
import com.draratro.songpal.cisip.command.amp.CisVersionData;
import com.draratro.songpal.cisip.command.amp.CisVersionReq;
import com.draratro.songpal.cisip.command.amp.InputData;
import com.draratro.songpal.cisip.command.amp.InputDataReq;
import com.draratro.songpal.cisip.command.amp.InputListData;
import com.draratro.songpal.cisip.command.amp.InputListDataReq;
import com.draratro.songpal.cisip.command.amp.InputSelect;
import com.draratro.songpal.cisip.command.amp.ModelName;
import com.draratro.songpal.cisip.command.amp.ModelNameReq;
import com.draratro.songpal.cisip.command.amp.NoExecutable;
import com.draratro.songpal.cisip.command.amp.NoFunction;
import com.draratro.songpal.cisip.command.amp.PowerOff;
import com.draratro.songpal.cisip.command.amp.PowerOn;
import com.draratro.songpal.cisip.command.amp.StatusData;
import com.draratro.songpal.cisip.command.amp.StatusRequest;
import com.draratro.songpal.cisip.command.amp.VolumeStatusData;
import com.draratro.songpal.cisip.command.amp.VolumeStatusRequest;
import com.draratro.songpal.cisip.command.amp.ZoneListData;
import com.draratro.songpal.cisip.command.amp.ZoneListDataReq;
import com.draratro.songpal.cisip.command.amp.ZoneMuteSet;
import com.draratro.songpal.cisip.command.amp.ZonePowerSet;
import com.draratro.songpal.cisip.command.amp.ZoneVolumeMinus;
import com.draratro.songpal.cisip.command.amp.ZoneVolumePlus;
import com.draratro.songpal.cisip.command.amp.ZoneVolumeSet;
import com.draratro.songpal.cisip.command.network.BaseUrlData;
import com.draratro.songpal.cisip.command.network.BaseUrlDataReq;
import com.draratro.songpal.cisip.command.network.BtWaitingZone;
import com.draratro.songpal.cisip.command.network.BtWaitingZoneReq;
import com.draratro.songpal.cisip.command.tuner.Am;
import com.draratro.songpal.cisip.command.tuner.AutoTuningMinus;
import com.draratro.songpal.cisip.command.tuner.AutoTuningPlus;
import com.draratro.songpal.cisip.command.tuner.AutoTuningStop;
import com.draratro.songpal.cisip.command.tuner.DirectTuningSet;
import com.draratro.songpal.cisip.command.tuner.Fm;
import com.draratro.songpal.cisip.command.tuner.ManualTuningMinus;
import com.draratro.songpal.cisip.command.tuner.ManualTuningPlus;
import com.draratro.songpal.cisip.command.tuner.PresetDataReq;
import com.draratro.songpal.cisip.command.tuner.PresetList;
import com.draratro.songpal.cisip.command.tuner.PresetListReq;
import com.draratro.songpal.cisip.command.tuner.PresetMemory;
import com.draratro.songpal.cisip.command.tuner.PresetMinus;
import com.draratro.songpal.cisip.command.tuner.PresetNameData;
import com.draratro.songpal.cisip.command.tuner.PresetNameReq;
import com.draratro.songpal.cisip.command.tuner.PresetPlus;
import com.draratro.songpal.cisip.command.tuner.PresetSelect;
import com.draratro.songpal.cisip.command.tuner.StatusReq;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Payload {
    private static final String tag = Payload.class.getSimpleName();
    // Indexed by command type; 54 (unknown command) lies past the end of the list.
    private static ArrayList<Class<?>> commandClasses = new ArrayList<Class<?>>();

    /**
     * Null until setData runs, and replaced by a new stream on every setData call. While it is
     * null, getData returns null and the other readers throw NullPointerException.
     */
    private ByteArrayOutputStream commandBuffer;

    /**
     * Fills the shared table only for the first instance; later instances see a non-empty list and
     * return at once. The entries are added in ascending index order, so each index equals the
     * current size and the insert is a plain append. This keeps each class at exactly the number
     * the to*Type helpers return.
     */
    public Payload(){
        if (!commandClasses.isEmpty()) {
            return;
        }
        commandClasses.add(0, Ack.class);
        commandClasses.add(1, Nack.class);
        commandClasses.add(2, PowerOff.class);
        commandClasses.add(3, PowerOn.class);
        commandClasses.add(4, InputSelect.class);
        commandClasses.add(5, ZoneVolumeSet.class);
        commandClasses.add(6, ZoneMuteSet.class);
        commandClasses.add(7, ZoneVolumePlus.class);
        commandClasses.add(8, ZoneVolumeMinus.class);
        commandClasses.add(9, ZonePowerSet.class);
        commandClasses.add(10, CisVersionReq.class);
        commandClasses.add(11, StatusRequest.class);
        commandClasses.add(12, InputDataReq.class);
        commandClasses.add(13, InputListDataReq.class);
        commandClasses.add(14, VolumeStatusRequest.class);
        commandClasses.add(15, ModelNameReq.class);
        commandClasses.add(16, ZoneListDataReq.class);
        commandClasses.add(17, NoExecutable.class);
        commandClasses.add(18, NoFunction.class);
        commandClasses.add(19, CisVersionData.class);
        commandClasses.add(20, StatusData.class);
        commandClasses.add(21, InputData.class);
        commandClasses.add(22, InputListData.class);
        commandClasses.add(23, VolumeStatusData.class);
        commandClasses.add(24, ModelName.class);
        commandClasses.add(25, ZoneListData.class);
        commandClasses.add(26, ManualTuningPlus.class);
        commandClasses.add(27, ManualTuningMinus.class);
        commandClasses.add(28, AutoTuningPlus.class);
        commandClasses.add(29, AutoTuningMinus.class);
        commandClasses.add(30, AutoTuningStop.class);
        commandClasses.add(31, PresetPlus.class);
        commandClasses.add(32, PresetMinus.class);
        commandClasses.add(33, Am.class);
        commandClasses.add(34, Fm.class);
        commandClasses.add(35, PresetSelect.class);
        commandClasses.add(36, DirectTuningSet.class);
        commandClasses.add(37, PresetMemory.class);
        commandClasses.add(38, StatusReq.class);
        commandClasses.add(39, PresetListReq.class);
        commandClasses.add(40, PresetDataReq.class);
        commandClasses.add(41, PresetNameReq.class);
        // The tuner and network packages reuse the simple names NoExecutable, NoFunction and
        // StatusData, which are already imported from the amp package. Their classes therefore
        // have to be written out in full.
        commandClasses.add(42, com.draratro.songpal.cisip.command.tuner.NoExecutable.class);
        commandClasses.add(43, com.draratro.songpal.cisip.command.tuner.NoFunction.class);
        commandClasses.add(44, com.draratro.songpal.cisip.command.tuner.StatusData.class);
        commandClasses.add(45, PresetList.class);
        // Written out in full because this package has its own PresetData class, which would
        // otherwise shadow the tuner one.
        commandClasses.add(46, com.draratro.songpal.cisip.command.tuner.PresetData.class);
        commandClasses.add(47, PresetNameData.class);
        commandClasses.add(48, BtWaitingZoneReq.class);
        commandClasses.add(49, BaseUrlDataReq.class);
        commandClasses.add(50, com.draratro.songpal.cisip.command.network.NoExecutable.class);
        commandClasses.add(51, com.draratro.songpal.cisip.command.network.NoFunction.class);
        commandClasses.add(52, BtWaitingZone.class);
        commandClasses.add(53, BaseUrlData.class);
    }

    /**
     * Maps a command code from category 0xA0 to table indices 2 to 16. For example, 0x21 gives 3,
     * which is PowerOn.class. Any other code is logged and gives 54.
     */
    private int toAmpRequestType(byte commandCode){
        int commandType = 54;

        if (commandCode == (byte)0x20) {
            commandType = 2;
        } else if (commandCode == (byte)0x21) {
            commandType = 3;
        } else if (commandCode == (byte)0x42) {
            commandType = 4;
        } else if (commandCode == (byte)0x52) {
            commandType = 5;
        } else if (commandCode == (byte)0x53) {
            commandType = 6;
        } else if (commandCode == (byte)0x55) {
            commandType = 7;
        } else if (commandCode == (byte)0x56) {
            commandType = 8;
        } else if (commandCode == (byte)0x60) {
            commandType = 9;
        } else if (commandCode == (byte)0x80) {
            commandType = 10;
        } else if (commandCode == (byte)0x82) {
            commandType = 11;
        } else if (commandCode == (byte)0x8A) {
            commandType = 12;
        } else if (commandCode == (byte)0x8B) {
            commandType = 13;
        } else if (commandCode == (byte)0x92) {
            commandType = 14;
        } else if (commandCode == (byte)0xA0) {
            commandType = 15;
        } else if (commandCode == (byte)0xA2) {
            commandType = 16;
        } else {
            SpLog.debug(tag, "getCommandTypeFromAmpRequest: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * Decides whether recCommand answers sendCommand. A null payload or an empty frame yields
     * false. A one-byte reply is judged by its value alone. Longer frames must have a paired
     * category and a matching or error command code. Multi-byte frames are read at bytes 2 and 3,
     * so both need at least four bytes.
     */
    public static boolean isResponseFor(Payload sendCommand, Payload recCommand) {
        boolean ret = false;

        // The single-pass loop lets each failed check break straight to the one return.
        do {
            if (sendCommand == null || recCommand == null) {
                break;
            }

            byte[] sendCmd = sendCommand.getData();
            byte[] recCmd = recCommand.getData();

            if (sendCmd.length < 1 || recCmd.length < 1) {
                break;
            }

            // A reply of exactly one byte is looked up by its value, 0xFD or 0xFE; any other
            // single byte leaves the result false.
            if (recCmd.length == 1) {
                // ACK/NACK
                byte ack = recCmd[0];
                if (ack == (byte) 0xFD) {
                    // A command whose class implements DataReqInterface waits for a data frame, so
                    // a bare 0xFD does not complete it. Any other sent command is answered by
                    // 0xFD.
                    if (DataReqInterface.class.isAssignableFrom(sendCommand.getCommandClass())) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } else if (ack == (byte) 0xFE) {
                    // 0xFE counts as a reply to any sent command, data requests included.
                    ret = true;
                }
            } else {
                // STATUS_REQ/DATA or TUNER_REQ/STATUS/DATA or NETWORK_REQ/DATA.
                if (ProtocolType.isMatchingProtocol(sendCmd[2], recCmd[2])
                        && ProtocolType.isMatchingCommand(sendCmd[3], recCmd[3])) {
                    // For example, a sent category 0xA0 with code 0x82 is matched by a received
                    // category 0xA8 with code 0x82. It is also matched by 0xA8 with 0x0E or 0x0F.
                    ret = true;
                }
            }

        } while(false);

        return ret;
    }

    /**
     * Maps codes from category 0xA8 to indices 17 to 25. Codes 0x0E and 0x0F become 17 and 18. The
     * data codes reuse the request codes, so 0x92 gives 23 (VolumeStatusData) just as a request
     * with 0x92 gives 14.
     */
    private int toAmpResponseType(byte commandCode){
        int commandType = 54;
        if (commandCode == (byte)0x0E) {
            commandType = 17;
        } else if (commandCode == (byte)0x0F) {
            commandType = 18;
        } else if (commandCode == (byte)0x80) {
            commandType = 19;
        } else if (commandCode == (byte)0x82) {
            commandType = 20;
        } else if (commandCode == (byte)0x8A) {
            commandType = 21;
        } else if (commandCode == (byte)0x8B) {
            commandType = 22;
        } else if (commandCode == (byte)0x92) {
            commandType = 23;
        } else if (commandCode == (byte)0xA0) {
            commandType = 24;
        } else if (commandCode == (byte)0xA2) {
            commandType = 25;
        } else {
            SpLog.debug(tag, "getCommandTypeFromAmpResponse: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * Maps codes from category 0xA1 to indices 26 to 41. The same byte means different things in
     * different categories: 0x20 here gives 34 (Fm), while under 0xA0 it gives 2 (PowerOff). This
     * is why getCommandType checks the category before the code.
     */
    private int toTunerRequestType(byte commandCode){
        int commandType = 54;
        if (commandCode == (byte)0x05) {
            commandType = 26;
        } else if (commandCode == (byte)0x06) {
            commandType = 27;
        } else if (commandCode == (byte)0x07) {
            commandType = 28;
        } else if (commandCode == (byte)0x08) {
            commandType = 29;
        } else if (commandCode == (byte)0x09) {
            commandType = 30;
        } else if (commandCode == (byte)0x0B) {
            commandType = 31;
        } else if (commandCode == (byte)0x0C) {
            commandType = 32;
        } else if (commandCode == (byte)0x1F) {
            commandType = 33;
        } else if (commandCode == (byte)0x20) {
            commandType = 34;
        } else if (commandCode == (byte)0x42) {
            commandType = 35;
        } else if (commandCode == (byte)0x43) {
            commandType = 36;
        } else if (commandCode == (byte)0x44) {
            commandType = 37;
        } else if (commandCode == (byte)0x82) {
            commandType = 38;
        } else if (commandCode == (byte)0xA0) {
            commandType = 39;
        } else if (commandCode == (byte)0xA3) {
            commandType = 40;
        } else if (commandCode == (byte)0xA4) {
            commandType = 41;
        } else {
            SpLog.debug(tag, "getCommandTypeFromTunerRequest: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * Maps codes from category 0xA9 to indices 42 to 47. 0x0E and 0x0F give the tuner NoExecutable
     * and NoFunction classes rather than the amp ones.
     */
    private int toTunerStatusDataType(byte commandCode){
        int commandType = 54;
        if (commandCode == (byte)0x0E) {
            commandType = 42;
        } else if (commandCode == (byte)0x0F) {
            commandType = 43;
        } else if (commandCode == (byte)0x82) {
            commandType = 44;
        } else if (commandCode == (byte)0xA0) {
            commandType = 45;
        } else if (commandCode == (byte)0xA3) {
            commandType = 46;
        } else if (commandCode == (byte)0xA4) {
            commandType = 47;
        } else {
            SpLog.debug(tag, "getCommandTypeFromTunerStatusData: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * Maps codes from category 0xA5 to indices 48 and 49; any other code gives 54.
     */
    private int toNetworkRequestType(byte commandCode) {
        int commandType = 54;
        if (commandCode == (byte)0x83) {
            commandType = 48;
        } else if (commandCode == (byte)0xC0) {
            commandType = 49;
        } else {
            SpLog.debug(tag, "getCommandTypeFromNetworkRequest: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * Maps codes from category 0xAD to indices 50 to 53. The error codes come first, then the data
     * replies for 0x83 and 0xC0.
     */
    private int toNetworkResponseType(byte commandCode) {
        int commandType = 54;
        if (commandCode == (byte)0x0E) {
            commandType = 50;
        } else if (commandCode == (byte)0x0F) {
            commandType = 51;
        } else if (commandCode == (byte)0x83) {
            commandType = 52;
        } else if (commandCode == (byte)0xC0) {
            commandType = 53;
        } else {
            SpLog.debug(tag, "getCommandTypeFromNetworkResponse: UNKNOWN COMMAND !!");
        }
        return commandType;
    }

    /**
     * Copies each byte into a fresh stream, so changes made later to the caller's array have no
     * effect here. An empty array gives an empty buffer, which getCommandType reports as 54. A
     * null array throws NullPointerException in the loop.
     */
    public void setData(byte[] data){
        commandBuffer = new ByteArrayOutputStream();
        for (byte b : data) {
            commandBuffer.write(b);
        }
    }

    /**
     * toByteArray returns a new array on each call, so changing the result leaves the payload
     * unchanged.
     */
    public byte[] getData(){
        return commandBuffer == null ? null : commandBuffer.toByteArray();
    }

    /**
     * Classifies the frame in two stages: first the protocol byte, then category and code. For
     * example, {0x02, x, 0xA1, 0x20, ...} reaches toTunerRequestType with 0x20 and returns 34.
     * Every path that fails to classify returns 54.
     */
    public int getCommandType() {
        int commandType = 54;
        final byte[] data = commandBuffer.toByteArray();
        if (data.length < 1) {
            SpLog.debug(tag, "getCommandType: commandData.length < 1. UNKNOWN COMMAND!!");
            return 54;
        }

        // For a one-byte frame this byte is the whole reply, so it is compared directly with the
        // Ack and Nack values.
        byte protocol = data[0];
        if (data.length == 1) {
            if (protocol == (byte) 0xFD) {
                commandType = 0;
            } else if (protocol == (byte) 0xFE) {
                commandType = 1;
            } else {
                SpLog.debug(tag, "getCommandType: UNKNOWN COMMAND!!");
            }
        } else if (1 < data.length) {
            // Byte 1 is never read. Only bytes 2 and 3 choose the mapping.
            byte category = data[2];
            byte commandCode = data[3];

            // Only frames whose protocol byte is 0x02 get categorised; any other leading byte
            // leaves 54.
            if (protocol == (byte) 0x02) {
                if (category == (byte) 0xA0) {
                    commandType = toAmpRequestType(commandCode);
                } else if (category == (byte) 0xA8) {
                    commandType = toAmpResponseType(commandCode);
                } else if (category == (byte) 0xA1) {
                    commandType = toTunerRequestType(commandCode);
                } else if (category == (byte) 0xA9) {
                    commandType = toTunerStatusDataType(commandCode);
                } else if (category == (byte) 0xA5) {
                    commandType = toNetworkRequestType(commandCode);
                } else if (category == (byte) 0xAD) {
                    commandType = toNetworkResponseType(commandCode);
                } else {
                    SpLog.debug(tag, "getCommandType: UNKNOWN COMMAND!!");
                }
            } else {
                SpLog.debug(tag, "getCommandType: UNKNOWN COMMAND!!");
            }
        } else {
            SpLog.debug(tag, "getCommandType: UNKNOWN COMMAND!!");
        }
        return commandType;
    }

    /**
     * The value 54 is past the last index, 53, so ArrayList.get throws IndexOutOfBoundsException.
     * The catch turns this into a null result. isResponseFor passes this result straight to
     * isAssignableFrom.
     */
    public Class<?> getCommandClass(){
        Class<?> cls;
        try {
            cls = commandClasses.get(getCommandType());
        } catch (IndexOutOfBoundsException e) {
            SpLog.error(tag, "getCommandClass: IndexOutOfBoundsException");
            return null;
        }
        return cls;
    }

    /**
     * Builds a new command object on each call. It uses the class's no-argument constructor
     * through Class.newInstance, then hands that object the whole frame. Unknown frames and
     * reflective failures are logged and give null rather than an exception.
     */
    public CisCommand getCommand(){
        CisCommand command;

        try {
            int commandType = getCommandType();
            Class<?> cls = commandClasses.get(commandType);
            if(cls != null) {
                try {
                    byte[] data = commandBuffer.toByteArray();
                    command = (CisCommand)cls.newInstance();
                    // The command receives the full frame, header bytes included, as a copy from
                    // toByteArray.
                    command.setCommandStream(data);
                    return command;
                }  catch (InstantiationException e) {
                    SpLog.error(tag, "getCommandData: InstantiationException");
                    return null;
                } catch (IllegalAccessException e) {
                    SpLog.error(tag, "getCommandData: IllegalAccessException");
                    return null;
                }
            } else {
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            SpLog.error(tag, "getCommandData: IndexOutOfBoundsException");
            return null;
        }
    }
}
