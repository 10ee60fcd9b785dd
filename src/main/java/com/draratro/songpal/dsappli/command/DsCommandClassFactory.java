/*
 * Maps a command's category byte and command-code byte to the DsCommand subclass that handles it,
 * using one flat list of class slots. initCommandClassList fills that list once, in slot order,
 * and getCommandClass must only be called after it has run. A lookup goes from getCommandClass to
 * getCommandIndex, which picks one switch per category (general, amplifier, system, timer, tuner)
 * to turn the code into a slot number, and then reads that slot from the list. The categories hold
 * consecutive runs of slots: general 0–40 (plus 158 and 159), amplifier 41–73, system 74–86, timer
 * 87–141 and tuner 142–157. Because of this, the switch values and the list positions must always
 * be changed together. Slots with no class hold null, and any unknown code or category resolves to
 * 160.
 */
package com.draratro.songpal.dsappli.command;

import com.draratro.songpal.dsappli.command.amplifier.GetAccVolume;
import com.draratro.songpal.dsappli.command.amplifier.GetSoundModeList;
import com.draratro.songpal.dsappli.command.amplifier.GetSoundModeStatus;
import com.draratro.songpal.dsappli.command.amplifier.GetSoundModeType;
import com.draratro.songpal.dsappli.command.amplifier.NotifySoundModeStatusChange;
import com.draratro.songpal.dsappli.command.amplifier.NotifyUIVolume;
import com.draratro.songpal.dsappli.command.amplifier.ReturnAccVolume;
import com.draratro.songpal.dsappli.command.amplifier.ReturnSoundModeList;
import com.draratro.songpal.dsappli.command.amplifier.ReturnSoundModeStatus;
import com.draratro.songpal.dsappli.command.amplifier.ReturnSoundModeType;
import com.draratro.songpal.dsappli.command.amplifier.SetAccVolume;
import com.draratro.songpal.dsappli.command.amplifier.SetSoundModeStatus;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.general.GetAccInfo;
import com.draratro.songpal.dsappli.command.general.GetAlertMessage;
import com.draratro.songpal.dsappli.command.general.GetAppInfo;
import com.draratro.songpal.dsappli.command.general.GetAppProtocolVersion;
import com.draratro.songpal.dsappli.command.general.GetCurrentFunction;
import com.draratro.songpal.dsappli.command.general.GetFunctionControlInfo;
import com.draratro.songpal.dsappli.command.general.GetFunctionControlOption;
import com.draratro.songpal.dsappli.command.general.GetRemoconInfo;
import com.draratro.songpal.dsappli.command.general.GetSupportFunctionList;
import com.draratro.songpal.dsappli.command.general.NotifyFunctionChange;
import com.draratro.songpal.dsappli.command.general.NotifySetupReady;
import com.draratro.songpal.dsappli.command.general.RequireActiveConfirm;
import com.draratro.songpal.dsappli.command.general.RequireEndInit;
import com.draratro.songpal.dsappli.command.general.RequireEndSetup;
import com.draratro.songpal.dsappli.command.general.RequireStartFunction;
import com.draratro.songpal.dsappli.command.general.RequireStartInit;
import com.draratro.songpal.dsappli.command.general.RequireStartSetup;
import com.draratro.songpal.dsappli.command.general.ReturnAccInfo;
import com.draratro.songpal.dsappli.command.general.ReturnActiveConfirm;
import com.draratro.songpal.dsappli.command.general.ReturnAppInfo;
import com.draratro.songpal.dsappli.command.general.ReturnAppProtocolVersion;
import com.draratro.songpal.dsappli.command.general.ReturnCancelSetup;
import com.draratro.songpal.dsappli.command.general.ReturnCurrentFunction;
import com.draratro.songpal.dsappli.command.general.ReturnEndInit;
import com.draratro.songpal.dsappli.command.general.ReturnEndSetup;
import com.draratro.songpal.dsappli.command.general.ReturnFunctionControlInfo;
import com.draratro.songpal.dsappli.command.general.ReturnFunctionControlOption;
import com.draratro.songpal.dsappli.command.general.ReturnStartFunction;
import com.draratro.songpal.dsappli.command.general.ReturnStartInit;
import com.draratro.songpal.dsappli.command.general.ReturnStartSetup;
import com.draratro.songpal.dsappli.command.general.ReturnSupportFunctionList;
import com.draratro.songpal.dsappli.command.general.SetAccCapability;
import com.draratro.songpal.dsappli.command.general.SetAccProtocolVersion;
import com.draratro.songpal.dsappli.command.general.SetCancelSetup;
import com.draratro.songpal.dsappli.command.general.SetRegistSetupNotify;
import com.draratro.songpal.dsappli.command.general.SetUnregistSetupNotify;
import com.draratro.songpal.dsappli.command.system.GetBatteryStatus;
import com.draratro.songpal.dsappli.command.system.GetIlluminationLevel;
import com.draratro.songpal.dsappli.command.system.GetIlluminationList;
import com.draratro.songpal.dsappli.command.system.GetIlluminationType;
import com.draratro.songpal.dsappli.command.system.NotifyBatteryStatusChange;
import com.draratro.songpal.dsappli.command.system.NotifyIlluminationLevelChange;
import com.draratro.songpal.dsappli.command.system.RequireReset;
import com.draratro.songpal.dsappli.command.system.ReturnBatteryStatus;
import com.draratro.songpal.dsappli.command.system.ReturnIlluminationLevel;
import com.draratro.songpal.dsappli.command.system.ReturnIlluminationList;
import com.draratro.songpal.dsappli.command.system.ReturnIlluminationType;
import com.draratro.songpal.dsappli.command.system.ReturnReset;
import com.draratro.songpal.dsappli.command.system.SetIlluminationLevel;
import com.draratro.songpal.dsappli.command.timer.GetAlarmOption;
import com.draratro.songpal.dsappli.command.timer.GetAlarmOptionInfo;
import com.draratro.songpal.dsappli.command.timer.GetClockOption;
import com.draratro.songpal.dsappli.command.timer.GetClockOptionInfo;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmEnd;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmStatus;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmStatusChange;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmSuspend;
import com.draratro.songpal.dsappli.command.timer.RequireAlarmRestart;
import com.draratro.songpal.dsappli.command.timer.RequireAlarmStart;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOption;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmOptionInfo;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmRestart;
import com.draratro.songpal.dsappli.command.timer.ReturnAlarmSuspend;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOption;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOptionInfo;
import com.draratro.songpal.dsappli.command.timer.SetAlarmEnd;
import com.draratro.songpal.dsappli.command.timer.SetAlarmOptionInfo;
import com.draratro.songpal.dsappli.command.timer.SetAlarmSuspend;
import com.draratro.songpal.dsappli.command.timer.SetClockOptionInfo;
import com.draratro.songpal.dsappli.command.timer.SetCurrentClock;
import com.draratro.songpal.dsappli.command.tuner.GetBandInfo;
import com.draratro.songpal.dsappli.command.tuner.GetBandList;
import com.draratro.songpal.dsappli.command.tuner.GetCurrentPresetSelect;
import com.draratro.songpal.dsappli.command.tuner.GetPresetInfo;
import com.draratro.songpal.dsappli.command.tuner.GetSupportAllPreset;
import com.draratro.songpal.dsappli.command.tuner.GetSupportPreset;
import com.draratro.songpal.dsappli.command.tuner.NotifyPresetSelectChange;
import com.draratro.songpal.dsappli.command.tuner.ReturnBandInfo;
import com.draratro.songpal.dsappli.command.tuner.ReturnBandList;
import com.draratro.songpal.dsappli.command.tuner.ReturnCurrentPresetSelect;
import com.draratro.songpal.dsappli.command.tuner.ReturnPresetInfo;
import com.draratro.songpal.dsappli.command.tuner.ReturnSupportAllPreset;
import com.draratro.songpal.dsappli.command.tuner.ReturnSupportPreset;
import com.draratro.songpal.dsappli.command.tuner.SetPresetSelect;
import com.draratro.songpal.dsappli.command.tuner.SetSupportAllPreset;
import com.draratro.songpal.dsappli.command.tuner.SetSupportPreset;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class DsCommandClassFactory
{
    /**
     * Tag passed to every SpLog call in getCommandIndex; it is the class's simple name, so it
     * follows a rename.
     */
    private static final String logTag = DsCommandClassFactory.class.getSimpleName();

    /**
     * The slot table read by getCommandClass and indexed by the numbers the switch methods return.
     * It stays empty until initCommandClassList runs. It is package-private and not final, so code
     * in the same package can reach it without taking the class lock that the two synchronized
     * methods share.
     */
    static List<Class<? extends DsCommand>> commandClasses = new ArrayList<>();

    /**
     * Only static members exist, so the constructor is private and no instance is ever made.
     */
    private DsCommandClassFactory()
    {
    }

    /**
     * Returns the class in the slot chosen by getCommandIndex, or null when that slot is a
     * placeholder. Example: category 3, code 0x45 goes through getTimerIndex to 116 and returns
     * NotifyAlarmStatusChange, while category 1, code 0x10 goes to 45, which holds null. The list
     * holds 158 entries (0–157). Calling this before initCommandClassList, or with a pair that
     * resolves to 158, 159 or 160, makes ArrayList.get throw IndexOutOfBoundsException. It is
     * synchronized on the class, like initCommandClassList, so a lookup never sees a half-filled
     * table.
     */
    public static synchronized Class<? extends DsCommand> getCommandClass(byte category, byte commandCode)
    {

        // No range or null check happens here, so callers get whatever get yields: a class, null,
        // or the exception described above.
        return commandClasses.get(getCommandIndex(category, commandCode));
    }

    /**
     * Fills the slot table so that each position matches the slot numbers in the five switch
     * methods. The lock and the size check together make repeated or concurrent calls harmless: a
     * later caller finds 158 entries and returns without adding anything.
     */
    public static synchronized void initCommandClassList()
    {
        // The guard only tests for an empty list. Any non-empty list, whatever its contents, is
        // taken as already filled.
        if(commandClasses.size() == 0) {
            // Each add passes an index equal to the current size, so each call appends. If a line
            // is moved out of order, a too-large index throws IndexOutOfBoundsException and a
            // too-small one inserts and shifts every later slot. Either way the switch mappings no
            // longer line up.
            commandClasses.add(0, Ack.class);
            commandClasses.add(1, RequireActiveConfirm.class);
            commandClasses.add(2, ReturnActiveConfirm.class);
            commandClasses.add(3, RequireStartInit.class);
            commandClasses.add(4, ReturnStartInit.class);
            commandClasses.add(5, RequireEndInit.class);
            commandClasses.add(6, ReturnEndInit.class);
            commandClasses.add(7, SetAccCapability.class);
            commandClasses.add(8, RequireStartFunction.class);
            commandClasses.add(9, ReturnStartFunction.class);
            commandClasses.add(10, GetSupportFunctionList.class);
            commandClasses.add(11, ReturnSupportFunctionList.class);
            commandClasses.add(12, GetCurrentFunction.class);
            commandClasses.add(13, ReturnCurrentFunction.class);
            commandClasses.add(14, NotifyFunctionChange.class);
            commandClasses.add(15, GetFunctionControlOption.class);
            commandClasses.add(16, ReturnFunctionControlOption.class);
            commandClasses.add(17, GetFunctionControlInfo.class);
            commandClasses.add(18, ReturnFunctionControlInfo.class);
            commandClasses.add(19, GetAppProtocolVersion.class);
            commandClasses.add(20, ReturnAppProtocolVersion.class);
            commandClasses.add(21, SetAccProtocolVersion.class);
            commandClasses.add(22, GetAppInfo.class);
            commandClasses.add(23, ReturnAppInfo.class);
            commandClasses.add(24, GetAccInfo.class);
            commandClasses.add(25, ReturnAccInfo.class);
            commandClasses.add(26, RequireStartSetup.class);
            commandClasses.add(27, ReturnStartSetup.class);
            commandClasses.add(28, RequireEndSetup.class);
            commandClasses.add(29, ReturnEndSetup.class);
            commandClasses.add(30, SetCancelSetup.class);
            commandClasses.add(31, ReturnCancelSetup.class);
            commandClasses.add(32, SetRegistSetupNotify.class);
            commandClasses.add(33, SetUnregistSetupNotify.class);
            commandClasses.add(34, NotifySetupReady.class);
            // The null entries are placeholders that keep later positions aligned with the switch
            // values. For example, general code 0x40 maps to 35, and getCommandClass returns null
            // for it. General slots 35, 37, 39 and 40 are placeholders.
            commandClasses.add(35, null);
            commandClasses.add(36, GetAlertMessage.class);
            commandClasses.add(37, null);
            commandClasses.add(38, GetRemoconInfo.class);
            commandClasses.add(39, null);
            commandClasses.add(40, null);
            // The amplifier run starts here. Amplifier codes 0x00–0x03 map to 41–44, so code 0x00
            // yields NotifyUIVolume.
            commandClasses.add(41, NotifyUIVolume.class);
            commandClasses.add(42, GetAccVolume.class);
            commandClasses.add(43, ReturnAccVolume.class);
            commandClasses.add(44, SetAccVolume.class);
            // Amplifier codes 0x10–0x1A and 0x20–0x29 map to slots 45–65, and every one of them
            // holds null.
            commandClasses.add(45, null);
            commandClasses.add(46, null);
            commandClasses.add(47, null);
            commandClasses.add(48, null);
            commandClasses.add(49, null);
            commandClasses.add(50, null);
            commandClasses.add(51, null);
            commandClasses.add(52, null);
            commandClasses.add(53, null);
            commandClasses.add(54, null);
            commandClasses.add(55, null);
            commandClasses.add(56, null);
            commandClasses.add(57, null);
            commandClasses.add(58, null);
            commandClasses.add(59, null);
            commandClasses.add(60, null);
            commandClasses.add(61, null);
            commandClasses.add(62, null);
            commandClasses.add(63, null);
            commandClasses.add(64, null);
            commandClasses.add(65, null);
            // Amplifier codes 0x50–0x57 map to 66–73. For example, 0x52 yields GetSoundModeList.
            commandClasses.add(66, GetSoundModeType.class);
            commandClasses.add(67, ReturnSoundModeType.class);
            commandClasses.add(68, GetSoundModeList.class);
            commandClasses.add(69, ReturnSoundModeList.class);
            commandClasses.add(70, GetSoundModeStatus.class);
            commandClasses.add(71, ReturnSoundModeStatus.class);
            commandClasses.add(72, SetSoundModeStatus.class);
            commandClasses.add(73, NotifySoundModeStatusChange.class);
            // The system run, slots 74–86, has no placeholders. Codes 0x00–0x04 map to 74–78 and
            // codes 0x10–0x17 map to 79–86.
            commandClasses.add(74, GetBatteryStatus.class);
            commandClasses.add(75, ReturnBatteryStatus.class);
            commandClasses.add(76, NotifyBatteryStatusChange.class);
            commandClasses.add(77, RequireReset.class);
            commandClasses.add(78, ReturnReset.class);
            commandClasses.add(79, GetIlluminationType.class);
            commandClasses.add(80, ReturnIlluminationType.class);
            commandClasses.add(81, GetIlluminationList.class);
            commandClasses.add(82, ReturnIlluminationList.class);
            commandClasses.add(83, GetIlluminationLevel.class);
            commandClasses.add(84, ReturnIlluminationLevel.class);
            commandClasses.add(85, SetIlluminationLevel.class);
            commandClasses.add(86, NotifyIlluminationLevelChange.class);
            // The timer run starts at 87. Codes 0x00 and 0x01 map to null slots, and 0x02 maps to
            // 89, SetCurrentClock. Timer codes 0x10–0x18 and 0x20–0x26 then fill null slots
            // 90–105.
            commandClasses.add(87, null);
            commandClasses.add(88, null);
            commandClasses.add(89, SetCurrentClock.class);
            commandClasses.add(90, null);
            commandClasses.add(91, null);
            commandClasses.add(92, null);
            commandClasses.add(93, null);
            commandClasses.add(94, null);
            commandClasses.add(95, null);
            commandClasses.add(96, null);
            commandClasses.add(97, null);
            commandClasses.add(98, null);
            commandClasses.add(99, null);
            commandClasses.add(100, null);
            commandClasses.add(101, null);
            commandClasses.add(102, null);
            commandClasses.add(103, null);
            commandClasses.add(104, null);
            commandClasses.add(105, null);
            // Timer codes 0x30–0x34 map to 106–110, the clock-option classes.
            commandClasses.add(106, GetClockOption.class);
            commandClasses.add(107, ReturnClockOption.class);
            commandClasses.add(108, GetClockOptionInfo.class);
            commandClasses.add(109, ReturnClockOptionInfo.class);
            commandClasses.add(110, SetClockOptionInfo.class);
            // Timer codes 0x40–0x4F map to 111–126, one slot per code. For example, 0x4D maps to
            // 124, RequireAlarmRestart.
            commandClasses.add(111, GetAlarmOption.class);
            commandClasses.add(112, ReturnAlarmOption.class);
            commandClasses.add(113, GetAlarmOptionInfo.class);
            commandClasses.add(114, ReturnAlarmOptionInfo.class);
            commandClasses.add(115, SetAlarmOptionInfo.class);
            commandClasses.add(116, NotifyAlarmStatusChange.class);
            commandClasses.add(117, RequireAlarmStart.class);
            commandClasses.add(118, ReturnAlarmRestart.class);
            commandClasses.add(119, NotifyAlarmEnd.class);
            commandClasses.add(120, SetAlarmEnd.class);
            commandClasses.add(121, NotifyAlarmSuspend.class);
            commandClasses.add(122, SetAlarmSuspend.class);
            commandClasses.add(123, ReturnAlarmSuspend.class);
            commandClasses.add(124, RequireAlarmRestart.class);
            commandClasses.add(125, ReturnAlarmRestart.class);
            commandClasses.add(126, NotifyAlarmStatus.class);
            // Timer codes 0x50–0x5C and 0x60–0x61 map to slots 127–141, all of them null.
            commandClasses.add(127, null);
            commandClasses.add(128, null);
            commandClasses.add(129, null);
            commandClasses.add(130, null);
            commandClasses.add(131, null);
            commandClasses.add(132, null);
            commandClasses.add(133, null);
            commandClasses.add(134, null);
            commandClasses.add(135, null);
            commandClasses.add(136, null);
            commandClasses.add(137, null);
            commandClasses.add(138, null);
            commandClasses.add(139, null);
            commandClasses.add(140, null);
            commandClasses.add(141, null);
            // The tuner run, slots 142–157, has no placeholders. Codes 0x00–0x03 map to 142–145,
            // 0x10–0x17 to 146–153 and 0x20–0x23 to 154–157.
            commandClasses.add(142, GetBandList.class);
            commandClasses.add(143, ReturnBandList.class);
            commandClasses.add(144, GetBandInfo.class);
            commandClasses.add(145, ReturnBandInfo.class);
            commandClasses.add(146, GetSupportAllPreset.class);
            commandClasses.add(147, ReturnSupportAllPreset.class);
            commandClasses.add(148, SetSupportAllPreset.class);
            commandClasses.add(149, GetSupportPreset.class);
            commandClasses.add(150, ReturnSupportPreset.class);
            commandClasses.add(151, SetSupportPreset.class);
            commandClasses.add(152, GetPresetInfo.class);
            commandClasses.add(153, ReturnPresetInfo.class);
            commandClasses.add(154, GetCurrentPresetSelect.class);
            commandClasses.add(155, ReturnCurrentPresetSelect.class);
            commandClasses.add(156, SetPresetSelect.class);
            // This is the last slot, so the list size is 158. Any switch result above 157 points
            // past the end of the list.
            commandClasses.add(157, NotifyPresetSelectChange.class);
        }
    }

    /**
     * Maps a general-category code to its slot. The runs of codes 0x00–0x02, 0x10–0x26, 0x30–0x38,
     * 0x40–0x42 and 0x50–0x52 each map to consecutive slots, counting on from 0. For example, 0x22
     * maps to 21 (SetAccProtocolVersion) and 0x36 maps to 32 (SetRegistSetupNotify).
     */
    private static int getGeneralIndex(byte commandCode)
    {
        int index;
        switch (commandCode)
        {
            // A Java switch on byte compares signed values, so each literal is cast to byte. The
            // cast is required for constants of 0x80 and above, such as 0xF0 below, which is -16
            // as a byte and would not compile uncast.
            case (byte) 0x00:
                index = 0;
                break;
            case (byte) 0x01:
                index = 1;
                break;
            case (byte) 0x02:
                index = 2;
                break;
            case (byte) 0x10:
                index = 3;
                break;
            case (byte) 0x11:
                index = 4;
                break;
            case (byte) 0x12:
                index = 5;
                break;
            case (byte) 0x13:
                index = 6;
                break;
            case (byte) 0x14:
                index = 7;
                break;
            case (byte) 0x15:
                index = 8;
                break;
            case (byte) 0x16:
                index = 9;
                break;
            case (byte) 0x17:
                index = 10;
                break;
            case (byte) 0x18:
                index = 11;
                break;
            case (byte) 0x19:
                index = 12;
                break;
            case (byte) 0x1A:
                index = 13;
                break;
            case (byte) 0x1B:
                index = 14;
                break;
            case (byte) 0x1C:
                index = 15;
                break;
            case (byte) 0x1D:
                index = 16;
                break;
            case (byte) 0x1E:
                index = 17;
                break;
            case (byte) 0x1F:
                index = 18;
                break;
            case (byte) 0x20:
                index = 19;
                break;
            case (byte) 0x21:
                index = 20;
                break;
            case (byte) 0x22:
                index = 21;
                break;
            case (byte) 0x23:
                index = 22;
                break;
            case (byte) 0x24:
                index = 23;
                break;
            case (byte) 0x25:
                index = 24;
                break;
            case (byte) 0x26:
                index = 25;
                break;
            case (byte) 0x30:
                index = 26;
                break;
            case (byte) 0x31:
                index = 27;
                break;
            case (byte) 0x32:
                index = 28;
                break;
            case (byte) 0x33:
                index = 29;
                break;
            case (byte) 0x34:
                index = 30;
                break;
            case (byte) 0x35:
                index = 31;
                break;
            case (byte) 0x36:
                index = 32;
                break;
            case (byte) 0x37:
                index = 33;
                break;
            case (byte) 0x38:
                index = 34;
                break;
            case (byte) 0x40:
                index = 35;
                break;
            case (byte) 0x41:
                index = 36;
                break;
            case (byte) 0x42:
                index = 37;
                break;
            case (byte) 0x50:
                index = 38;
                break;
            case (byte) 0x51:
                index = 39;
                break;
            case (byte) 0x52:
                index = 40;
                break;
            // Codes 0xF0 and 0xF1 map to 158 and 159. These lie outside every category run and
            // past the 158 filled slots.
            case (byte) 0xF0:
                index = 158;
                break;
            case (byte) 0xF1:
                index = 159;
                break;
            // 160 is the shared "no mapping" result. All five switch methods and the initial value
            // in getCommandIndex use it, and it is never a filled slot.
            default:
                index = 160;
                break;
        }
        return index;
    }

    /**
     * Maps an amplifier-category code to slots 41–73. Codes 0x00–0x03, 0x10–0x1A, 0x20–0x29 and
     * 0x50–0x57 each map to consecutive slots. For example, 0x03 maps to 44 (SetAccVolume), while
     * 0x27 maps to 63, a null slot.
     */
    private static int getAmplifierIndex(byte commandCode)
    {
        int index;
        switch (commandCode)
        {
            case (byte) 0x00:
                index = 41;
                break;
            case (byte) 0x01:
                index = 42;
                break;
            case (byte) 0x02:
                index = 43;
                break;
            case (byte) 0x03:
                index = 44;
                break;
            case (byte) 0x10:
                index = 45;
                break;
            case (byte) 0x11:
                index = 46;
                break;
            case (byte) 0x12:
                index = 47;
                break;
            case (byte) 0x13:
                index = 48;
                break;
            case (byte) 0x14:
                index = 49;
                break;
            case (byte) 0x15:
                index = 50;
                break;
            case (byte) 0x16:
                index = 51;
                break;
            case (byte) 0x17:
                index = 52;
                break;
            case (byte) 0x18:
                index = 53;
                break;
            case (byte) 0x19:
                index = 54;
                break;
            case (byte) 0x1A:
                index = 55;
                break;
            case (byte) 0x20:
                index = 56;
                break;
            case (byte) 0x21:
                index = 57;
                break;
            case (byte) 0x22:
                index = 58;
                break;
            case (byte) 0x23:
                index = 59;
                break;
            case (byte) 0x24:
                index = 60;
                break;
            case (byte) 0x25:
                index = 61;
                break;
            case (byte) 0x26:
                index = 62;
                break;
            case (byte) 0x27:
                index = 63;
                break;
            case (byte) 0x28:
                index = 64;
                break;
            case (byte) 0x29:
                index = 65;
                break;
            case (byte) 0x50:
                index = 66;
                break;
            case (byte) 0x51:
                index = 67;
                break;
            case (byte) 0x52:
                index = 68;
                break;
            case (byte) 0x53:
                index = 69;
                break;
            case (byte) 0x54:
                index = 70;
                break;
            case (byte) 0x55:
                index = 71;
                break;
            case (byte) 0x56:
                index = 72;
                break;
            case (byte) 0x57:
                index = 73;
                break;
            // Any amplifier code not listed, such as 0x04 or 0x58, falls to 160.
            default:
                index = 160;
                break;
        }
        return index;
    }

    /**
     * Maps a system-category code to slots 74–86, from two runs: 0x00–0x04 and 0x10–0x17. For
     * example, 0x03 maps to 77 (RequireReset) and 0x16 maps to 85 (SetIlluminationLevel).
     */
    private static int getSystemIndex(byte commandCode)
    {
        int index;
        switch (commandCode)
        {
            case (byte) 0x00:
                index = 74;
                break;

            case (byte) 0x01:
                index = 75;
                break;

            case (byte) 0x02:
                index = 76;
                break;

            case (byte) 0x03:
                index = 77;
                break;

            case (byte) 0x04:
                index = 78;
                break;

            case (byte) 0x10:
                index = 79;
                break;

            case (byte) 0x11:
                index = 80;
                break;

            case (byte) 0x12:
                index = 81;
                break;

            case (byte) 0x13:
                index = 82;
                break;

            case (byte) 0x14:
                index = 83;
                break;

            case (byte) 0x15:
                index = 84;
                break;

            case (byte) 0x16:
                index = 85;
                break;

            case (byte) 0x17:
                index = 86;
                break;
            // Any code outside the two runs, such as 0x05 or 0x18, becomes 160.
            default:
                index = 160;
                break;

        }
        return index;
    }

    /**
     * Maps a timer-category code to slots 87–141. Codes run from 0x00–0x02, 0x10–0x18, 0x20–0x26,
     * 0x30–0x34, 0x40–0x5C and 0x60–0x61, and each code lands on the next slot after the one
     * before. For example, 0x30 maps to 106 (GetClockOption).
     */
    private static int getTimerIndex(byte commandCode)
    {
        int index;
        switch (commandCode)
        {
            case (byte) 0x00:
                index = 87;
                break;

            case (byte) 0x01:
                index = 88;
                break;

            case (byte) 0x02:
                index = 89;
                break;

            case (byte) 0x10:
                index = 90;
                break;

            case (byte) 0x11:
                index = 91;
                break;

            case (byte) 0x12:
                index = 92;
                break;

            case (byte) 0x13:
                index = 93;
                break;

            case (byte) 0x14:
                index = 94;
                break;

            case (byte) 0x15:
                index = 95;
                break;

            case (byte) 0x16:
                index = 96;
                break;

            case (byte) 0x17:
                index = 97;
                break;

            case (byte) 0x18:
                index = 98;
                break;

            case (byte) 0x20:
                index = 99;
                break;

            case (byte) 0x21:
                index = 100;
                break;

            case (byte) 0x22:
                index = 101;
                break;

            case (byte) 0x23:
                index = 102;
                break;

            case (byte) 0x24:
                index = 103;
                break;

            case (byte) 0x25:
                index = 104;
                break;

            case (byte) 0x26:
                index = 105;
                break;

            case (byte) 0x30:
                index = 106;
                break;

            case (byte) 0x31:
                index = 107;
                break;

            case (byte) 0x32:
                index = 108;
                break;

            case (byte) 0x33:
                index = 109;
                break;

            case (byte) 0x34:
                index = 110;
                break;

            case (byte) 0x40:
                index = 111;
                break;

            case (byte) 0x41:
                index = 112;
                break;

            case (byte) 0x42:
                index = 113;
                break;

            case (byte) 0x43:
                index = 114;
                break;

            case (byte) 0x44:
                index = 115;
                break;

            case (byte) 0x45:
                index = 116;
                break;

            case (byte) 0x46:
                index = 117;
                break;

            case (byte) 0x47:
                index = 118;
                break;

            case (byte) 0x48:
                index = 119;
                break;

            case (byte) 0x49:
                index = 120;
                break;

            case (byte) 0x4A:
                index = 121;
                break;

            case (byte) 0x4B:
                index = 122;
                break;

            case (byte) 0x4C:
                index = 123;
                break;

            case (byte) 0x4D:
                index = 124;
                break;

            case (byte) 0x4E:
                index = 125;
                break;

            case (byte) 0x4F:
                index = 126;
                break;

            case (byte) 0x50:
                index = 127;
                break;

            case (byte) 0x51:
                index = 128;
                break;

            case (byte) 0x52:
                index = 129;
                break;

            case (byte) 0x53:
                index = 130;
                break;

            case (byte) 0x54:
                index = 131;
                break;

            case (byte) 0x55:
                index = 132;
                break;

            case (byte) 0x56:
                index = 133;
                break;

            case (byte) 0x57:
                index = 134;
                break;

            case (byte) 0x58:
                index = 135;
                break;

            case (byte) 0x59:
                index = 136;
                break;

            case (byte) 0x5A:
                index = 137;
                break;

            case (byte) 0x5B:
                index = 138;
                break;

            case (byte) 0x5C:
                index = 139;
                break;

            case (byte) 0x60:
                index = 140;
                break;

            case (byte) 0x61:
                index = 141;
                break;
            // Any timer code not listed, such as 0x19 or 0x62, becomes 160.
            default:
                index = 160;
                break;

        }
        return index;
    }

    /**
     * Maps a tuner-category code to slots 142–157, from runs 0x00–0x03, 0x10–0x17 and 0x20–0x23.
     * For example, 0x22 maps to 156 (SetPresetSelect) and 0x11 maps to 147
     * (ReturnSupportAllPreset).
     */
    private static int getTunerIndex(byte commandCode)
    {
        int index;
        switch (commandCode)
        {
            case (byte) 0x00:
                index = 142;
                break;

            case (byte) 0x01:
                index = 143;
                break;

            case (byte) 0x02:
                index = 144;
                break;

            case (byte) 0x03:
                index = 145;
                break;

            case (byte) 0x10:
                index = 146;
                break;

            case (byte) 0x11:
                index = 147;
                break;

            case (byte) 0x12:
                index = 148;
                break;

            case (byte) 0x13:
                index = 149;
                break;

            case (byte) 0x14:
                index = 150;
                break;

            case (byte) 0x15:
                index = 151;
                break;

            case (byte) 0x16:
                index = 152;
                break;

            case (byte) 0x17:
                index = 153;
                break;

            case (byte) 0x20:
                index = 154;
                break;

            case (byte) 0x21:
                index = 155;
                break;

            case (byte) 0x22:
                index = 156;
                break;

            case (byte) 0x23:
                index = 157;
                break;
            // Any tuner code outside those runs, such as 0x04 or 0x24, becomes 160.
            default:
                index = 160;
                break;

        }
        return index;
    }

    /**
     * Picks the per-category switch from the category byte and returns its slot number. Categories
     * 0–4 log the category name and delegate to their switch. The byte is widened to int for the
     * case labels, so a negative category byte always lands in the default branch.
     */
    private static int getCommandIndex(byte category, byte commandCode)
    {
        // Starting at the 160 sentinel means that every branch that does not delegate (categories
        // 16, 7 and the default) returns 160 without setting the index itself.
        int index = 160;
        switch (category)
        {
            case 0:
                SpLog.error(logTag, "getCommandDSappliType() : GENERAL");
                index = getGeneralIndex(commandCode);
                break;
            case 1:
                SpLog.error(logTag, "getCommandDSappliType() : AMPLIFIER");
                index = getAmplifierIndex(commandCode);
                break;
            case 2:
                SpLog.error(logTag, "getCommandDSappliType() : SYSTEM");
                index = getSystemIndex(commandCode);
                break;
            case 3:
                SpLog.error(logTag, "getCommandDSappliType() : TIMER");
                index = getTimerIndex(commandCode);
                break;
            case 4:
                SpLog.error(logTag, "getCommandDSappliType() : TUNER");
                index = getTunerIndex(commandCode);
                break;
            // Categories 16 and 7 are logged at debug level only and keep the sentinel 160. Case
            // order in a switch has no effect, so placing 16 before 7 changes nothing.
            case 16:
                SpLog.debug(logTag, "getCommandDSappliType() : UPDATE : should ingnore.");
                break;
            case 7:
                SpLog.debug(logTag, "getCommandDSappliType() : USB : should ignore.");
                break;
            // Every other category value is logged at error level and returns 160.
            default:
                SpLog.error(logTag, "UNKNOWN DSCOMMAND CATEGORY");
                break;
        }
        // The result is returned unchecked, and getCommandClass passes it straight to
        // ArrayList.get.
        return index;
    }
}
