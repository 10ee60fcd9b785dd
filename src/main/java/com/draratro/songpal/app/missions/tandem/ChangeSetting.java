/*
 * Builds setting-change requests for a device reached through a Tandem link and sends them on a
 * background thread. Every public change method follows the same path: a guard checks that the
 * identifier's assortment belongs to the sound family or the system family, and a factory creates
 * a request of the matching data type. The request is then filled with a buffer size taken from
 * the link's protocol version, an element or category id, a control or data type and optional
 * details, plus the identifier's value. The last step hands the send to ThreadProvider. The only
 * state shared between calls is the final Tandem reference. Calls return before the payload goes
 * out, and send failures are only logged at debug level.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemDetailOnOff;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetail;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetailType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemSetupDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundControlDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundDetailOnOff;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundInfoDetail;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundInfoDetailType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.List;

/**
 * Holds nothing but the Tandem link, so every change call builds its own fresh request object and
 * no request is reused or shared between calls.
 */
public class ChangeSetting {

    /**
     * Log tag used by every warning from the assortment guards and every debug message from a
     * failed background send in this class.
     */
    private static final String tag = ChangeSetting.class.getSimpleName();
    /**
     * Serves two purposes in each change method: its capability supplies the protocol version for
     * the buffer size, and its sendPayload delivers the finished request.
     */
    private final Tandem tandem;

    public ChangeSetting(final Tandem tandem) {
        this.tandem = tandem;
    }

    /**
     * Caller-facing choice for direct-execution items. changeDirectExecutionSystemSetting converts
     * it to the protocol-level DirectExecution code and falls back to ANY for any other value.
     */
    public enum DirectExecution {
        ANY_EXECUTION,
        FORCE_EXECUTION
    }

    public enum HighMidLow {
        HIGH,
        MIDDLE,
        LOW
    }

    public enum PlusMinus {
        PLUS,
        MINUS
    }

    /**
     * One equalizer band index and its level. Both band-step methods send the band detail before
     * the level detail. Because the class is inner and non-static, creating one needs an enclosing
     * ChangeSetting instance.
     */
    public class BandStep {
        public int band;
        public int level;
    }

    /**
     * Guard used by every sound change method. It returns true only for the four SOUND_
     * assortments. Each SYSTEM_ or SP_ assortment, and any other value, logs a warning and returns
     * false, which makes the caller return without building or sending anything.
     */
    private static boolean checkSoundAssortment(TdmSettingItemIdentifier settingItemIdentifier) {
        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SYSTEM_SPEAKER_SETUP:
            case SYSTEM_DISPLAY:
            case SYSTEM_POWER_STATUS:
            case SYSTEM_CLOCK_TIMER:
            case SYSTEM_WHOLE_SYSTEM_SETUP:
            case SYSTEM_ZONE_POWER:
            case SYSTEM_SYSTEM:
            case SYSTEM_LIGHTING:
            case SYSTEM_SPEAKER_ACTION_CONTROL:
            case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                SpLog.warn(tag, "checkAssortmentForSound() : unexpected assortment.");
                return false;
            case SOUND_SOUND_EQ:
            case SOUND_SOUND_MODE:
            case SOUND_SOUND_FIELD:
            case SOUND_WHOLE_SOUND_CONTROL:
                return true;
            case SP_NETWORK:
            case SP_WIFI_STRENGTH_DIAGNOSTICS:
            case SP_INTERNET_DIAGNOSTICS:
            case SP_VOLUME_DIALOG:
                SpLog.warn(tag, "checkAssortmentForSound() : unexpected assortment.");
                return false;
            default:
                SpLog.warn(tag, "checkAssortmentForSound() : unexpected assortment.");
                return false;
        }
    }

    /**
     * Guard used by every system change method. It returns true only for the ten SYSTEM_
     * assortments and logs a warning and returns false for the sound and SP_ assortments and
     * anything else. Its accepted set equals the cases handled by createSystemInfoSetReq.
     */
    private static boolean checkSystemAssortment(TdmSettingItemIdentifier settingItemIdentifier) {
        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SYSTEM_SPEAKER_SETUP:
            case SYSTEM_DISPLAY:
            case SYSTEM_POWER_STATUS:
            case SYSTEM_CLOCK_TIMER:
            case SYSTEM_WHOLE_SYSTEM_SETUP:
            case SYSTEM_ZONE_POWER:
            case SYSTEM_SYSTEM:
            case SYSTEM_LIGHTING:
            case SYSTEM_SPEAKER_ACTION_CONTROL:
            case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                return true;
            case SOUND_SOUND_EQ:
            case SOUND_SOUND_MODE:
            case SOUND_SOUND_FIELD:
            case SOUND_WHOLE_SOUND_CONTROL:
            case SP_NETWORK:
            case SP_WIFI_STRENGTH_DIAGNOSTICS:
            case SP_INTERNET_DIAGNOSTICS:
            case SP_VOLUME_DIALOG:
                SpLog.warn(tag, "checkAssortmentForSystem() : unexpected assortment.");
                return false;
            default:
                SpLog.warn(tag, "checkAssortmentForSystem() : unexpected assortment.");
                return false;
        }
    }

    /**
     * Reads the identifier's group id as a ConnectSoundInfo.SoundSelectType code and maps that
     * selector style to the control type a sound request carries. The three list styles and
     * MULTI_ITEM_LIST all collapse to NO_EXTRA_DATA. For example, an EQUALIZER_BAND group yields
     * ALL_BAND_STEP_DATA and HIGH_LOW yields HIGH_MID_LOW_SELECT. A select type without a case
     * gives null.
     */
    public static SoundControlDataType toSoundControlDataType(TdmSettingItemIdentifier settingItemIdentifier) {
        final ConnectSoundInfo.SoundSelectType soundSelectType = ConnectSoundInfo.SoundSelectType.fromCode(settingItemIdentifier.getGroupId());
        switch (soundSelectType) {
            case ITEM_LIST:
            case ITEM_LIST_EX_DESC:
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                return SoundControlDataType.NO_EXTRA_DATA;
            case ON_OFF_SWITCH:
                return SoundControlDataType.ON_OFF_SELECT;
            case PICKER:
                return SoundControlDataType.PICKER_SELECT_VALUE;
            case WARP_SLIDER:
                return SoundControlDataType.SLIDER_WARP;
            case LATERAL_SLIDER:
                return SoundControlDataType.SLIDER_LATERAL;
            case PLUS_MINUS_BUTTON:
                return SoundControlDataType.PLUS_MINUS_SELECT;
            case MULTI_ITEM_LIST:
                return SoundControlDataType.NO_EXTRA_DATA;
            case EQUALIZER_BAND:
                return SoundControlDataType.ALL_BAND_STEP_DATA;
            case HIGH_LOW:
                return SoundControlDataType.HIGH_MID_LOW_SELECT;
            case DIRECT_SELECT_WITH_CAUTION:
                return SoundControlDataType.DIRECT_SELECT_WITH_CAUTION;
            default:
                break;
        }
        return null;
    }

    /**
     * Does the same job for system items through ConnectSystemInfo.SelectType.fromByte.
     * ON_OFF_SWITCH and ZONE_POWER_ON_OFF both map to ON_OFF_SELECT, and DIRECT_EXECUTE maps to
     * DIRECT_EXECUTION. Any select type without a case gives null.
     */
    public static SystemSetupDataType toSystemSetupDataType(TdmSettingItemIdentifier settingItemIdentifier) {
        final ConnectSystemInfo.SelectType selectType = ConnectSystemInfo.SelectType.fromByte(settingItemIdentifier.getGroupId());
        switch (selectType) {
            case ITEM_LIST:
            case ITEM_LIST_EX_DESC:
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                return SystemSetupDataType.NO_EXTRA_DATA;
            case ON_OFF_SWITCH:
                return SystemSetupDataType.ON_OFF_SELECT;
            case PICKER:
                return SystemSetupDataType.PICKER;
            case WARP_SLIDER:
                return SystemSetupDataType.SLIDER_WARP;
            case LATERAL_SLIDER:
                return SystemSetupDataType.SLIDER_LATERAL;
            case PLUS_MINUS_BUTTON:
                return SystemSetupDataType.PLUS_MINUS_SELECT;
            case MULTI_ITEM_LIST:
                return SystemSetupDataType.NO_EXTRA_DATA;
            case DIRECT_EXECUTE:
                return SystemSetupDataType.DIRECT_EXECUTION;
            case LABEL:
                return SystemSetupDataType.LABEL;
            case ZONE_POWER_ON_OFF:
                return SystemSetupDataType.ON_OFF_SELECT;
            case GMTUTC_ZONE:
                return SystemSetupDataType.GMTUTC_ZONE;
            case JOBDIAL:
                return SystemSetupDataType.JOBDIAL;
            default:
                break;
        }
        return null;
    }

    /**
     * Maps each of the ten SYSTEM_ assortments one to one onto a SystemInfoDataType, so the
     * request addresses the matching system table. Non-system assortments return null. Because the
     * set matches checkSystemAssortment, a call that got past that guard always receives a request
     * here.
     */
    private static SetupSystemInfoSetReq createSystemInfoSetReq(TdmSettingItemIdentifier settingItemIdentifier) {

        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SYSTEM_SPEAKER_SETUP:
                return new SetupSystemInfoSetReq(SystemInfoDataType.SPEAKER_SETUP);
            case SYSTEM_DISPLAY:
                return new SetupSystemInfoSetReq(SystemInfoDataType.DISPLAY);
            case SYSTEM_POWER_STATUS:
                return new SetupSystemInfoSetReq(SystemInfoDataType.POWER_STATUS);
            case SYSTEM_CLOCK_TIMER:
                return new SetupSystemInfoSetReq(SystemInfoDataType.CLOCK_TIMER);
            case SYSTEM_WHOLE_SYSTEM_SETUP:
                return new SetupSystemInfoSetReq(SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO);
            case SYSTEM_ZONE_POWER:
                return new SetupSystemInfoSetReq(SystemInfoDataType.ZONE_POWER);
            case SYSTEM_SYSTEM:
                return new SetupSystemInfoSetReq(SystemInfoDataType.SYSTEM);
            case SYSTEM_LIGHTING:
                return new SetupSystemInfoSetReq(SystemInfoDataType.LIGHTING);
            case SYSTEM_SPEAKER_ACTION_CONTROL:
                return new SetupSystemInfoSetReq(SystemInfoDataType.SPEAKER_ACTION_CONTROL);
            case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                return new SetupSystemInfoSetReq(SystemInfoDataType.HARDWARE_KEY_ASSIGNMENT);
            default:
                break;
        }
        return null;
    }

    /**
     * Maps the four SOUND_ assortments onto SoundInfoDataType, for example SOUND_SOUND_EQ to
     * EQUALIZER. Any other assortment returns null. The set equals what checkSoundAssortment
     * accepts, so the guarded callers always get a request.
     */
    private static SoundInfoSetReq createSoundInfoSetReq(TdmSettingItemIdentifier settingItemIdentifier) {

        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SOUND_SOUND_EQ:
                return new SoundInfoSetReq(SoundInfoDataType.EQUALIZER);
            case SOUND_SOUND_MODE:
                return new SoundInfoSetReq(SoundInfoDataType.SOUND_MODE);
            case SOUND_SOUND_FIELD:
                return new SoundInfoSetReq(SoundInfoDataType.SOUND_FIELD);
            case SOUND_WHOLE_SOUND_CONTROL:
                return new SoundInfoSetReq(SoundInfoDataType.WHOLE_SOUND_CONTROL);
            default:
                break;
        }
        return null;
    }


    /**
     * Public membership test over the same four SOUND_ assortments as checkSoundAssortment. It
     * logs nothing, so callers can classify an identifier without producing warnings.
     */
    public static boolean isSoundAssortment(TdmSettingItemIdentifier settingItemIdentifier) {
        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SOUND_SOUND_EQ:
            case SOUND_SOUND_MODE:
            case SOUND_SOUND_FIELD:
            case SOUND_WHOLE_SOUND_CONTROL:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Public membership test over the same ten SYSTEM_ assortments as checkSystemAssortment, again
     * without logging.
     */
    public static boolean isSystemAssortment(TdmSettingItemIdentifier settingItemIdentifier) {
        final TdmSettingItemIdentifier.Assortment assortment = settingItemIdentifier.getAssortment();
        switch (assortment) {
            case SYSTEM_SPEAKER_SETUP:
            case SYSTEM_DISPLAY:
            case SYSTEM_POWER_STATUS:
            case SYSTEM_CLOCK_TIMER:
            case SYSTEM_WHOLE_SYSTEM_SETUP:
            case SYSTEM_ZONE_POWER:
            case SYSTEM_SYSTEM:
            case SYSTEM_LIGHTING:
            case SYSTEM_SPEAKER_ACTION_CONTROL:
            case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * Sends an integer as a picker selection on a sound item. The element id is the identifier's
     * setting id, the value travels in a CURRENT_INT_VALUE detail, and the identifier's value
     * becomes the whole level.
     */
    public void changeIntSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final int settingValue) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);

        // The buffer size is read from the capability when the request is built, not when the
        // background task runs. Everything the task sends is fixed before this method returns.
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingIdentifier.getSettingId());
        request.setControlType(SoundControlDataType.PICKER_SELECT_VALUE);
        request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.CURRENT_INT_VALUE, settingValue));
        request.setWholeLevel(settingIdentifier.getValue());

        // The send runs off the caller's thread at normal priority. InterruptedException and
        // IOException are caught and logged at debug level only, so the caller cannot tell whether
        // the device received the change.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeIntSoundSetting", e);
                        }
                    }
                });

    }


    /**
     * For list-style sound items, the chosen entry itself becomes the element id: settingValue
     * replaces the setting id, and no detail is applied. For example, choosing entry 3 sends
     * element id 3 with NO_EXTRA_DATA and the identifier's value as whole level.
     */
    public void changeNoExtraSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final int settingValue) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);

        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingValue);
        request.setControlType(SoundControlDataType.NO_EXTRA_DATA);
        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeNoExtraSoundSetting ", e);
                }
            }
        });
    }

    /**
     * Built exactly like changeNoExtraSoundSetting, with settingValue as the element id and no
     * detail. It differs only in carrying the DIRECT_SELECT_WITH_CAUTION control type.
     */
    public void changeDirectSelectSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final int settingValue) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);

        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingValue);
        request.setControlType(SoundControlDataType.DIRECT_SELECT_WITH_CAUTION);
        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeDirectSelectSoundSetting ", e);
                }
            }
        });
    }

    /**
     * Switches a sound item on or off. The element id is the setting id, and the boolean picks
     * either the ON or the OFF int value of SoundDetailOnOff for a single ON_OFF detail.
     */
    public void changeOnOffSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final boolean isOn) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingIdentifier.getSettingId());
        request.setControlType(SoundControlDataType.ON_OFF_SELECT);
        request.applyDetail((isOn ? new SoundInfoDetail(SoundInfoDetailType.ON_OFF, SoundDetailOnOff.ON.getIntValue()) : new SoundInfoDetail(SoundInfoDetailType.ON_OFF, SoundDetailOnOff.OFF.getIntValue())));
        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeOnOffSoundSetting ", e);
                }
            }
        });
    }


    /**
     * Sends a byte value in a CURRENT_BYTE_VALUE detail. The control type is not fixed but derived
     * from the group id through toSoundControlDataType, so one method covers every byte-valued
     * selector style.
     */
    public void changeByteSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final byte settingValue) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingIdentifier.getSettingId());
        request.setControlType(toSoundControlDataType(settingIdentifier));
        request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.CURRENT_BYTE_VALUE, settingValue));
        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeByteSoundSetting ", e);
                }
            }
        });
    }

    /**
     * System counterpart of changeIntSoundSetting. The setting id goes in as category id, the data
     * type is PICKER, and the value is a CURRENT_INT_VALUE detail. The identifier's value is sent
     * as the sequence rather than a whole level.
     */
    public void changeIntSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final int value) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.PICKER);
        request.addDetail(new SystemInfoDetail(SystemInfoDetailType.CURRENT_INT_VALUE, value));
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeIntSystemSetting ", e);
                        }
                    }
                });

    }

    /**
     * Sends a byte value on a system item. The data type comes from toSystemSetupDataType, based
     * on the identifier's group id, and the value travels as a CURRENT_BYTE_VALUE detail.
     */
    public void changeByteSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final byte value) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(toSystemSetupDataType(settingItemIdentifier));
        request.addDetail(new SystemInfoDetail(SystemInfoDetailType.CURRENT_BYTE_VALUE, value));
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override

                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeByteSystemSetting ", e);
                        }
                    }
                });

    }

    /**
     * Triggers a direct-execution system item. The setting id is the category, and a single
     * DIRECT_EXECUTE detail carries the unsigned code of the chosen execution mode.
     */
    public void changeDirectExecutionSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final DirectExecution value) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.DIRECT_EXECUTION);

        // The protocol enum is written with its fully qualified name because the nested
        // DirectExecution enum of this class hides the simple name. ANY_EXECUTION and the default
        // branch both send ANY, and only FORCE_EXECUTION sends FORCE.
        SystemInfoDetail detail;
        switch (value) {
            case ANY_EXECUTION:
                detail = new SystemInfoDetail(SystemInfoDetailType.DIRECT_EXECUTE, com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.DirectExecution.ANY.getUnsignedCode());
                break;
            case FORCE_EXECUTION:
                detail = new SystemInfoDetail(SystemInfoDetailType.DIRECT_EXECUTE, com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.DirectExecution.FORCE.getUnsignedCode());
                break;
            default:
                detail = new SystemInfoDetail(SystemInfoDetailType.DIRECT_EXECUTE, com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.DirectExecution.ANY.getUnsignedCode());
                break;
        }
        request.addDetail(detail);
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeDirectExecutionSystemSetting ", e);
                }
            }
        });

    }

    /**
     * Selects a list entry on a system item with no extra data. The category id starts as
     * settingValue and the sequence as the identifier's value. Speaker action control requests may
     * then overwrite the category id.
     */
    public void changeNoExtraSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final int settingValue) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingValue);
        request.setDataType(SystemSetupDataType.NO_EXTRA_DATA);
        request.setSequence(settingItemIdentifier.getValue());

        // For speaker action control, the identifier's control target decides where the ids go.
        // SUB_CATEGORY_WITH_PRESET restores the setting id as category and puts the selection in
        // the target index. SUB_CATEGORY_WITH_ELEMENT keeps settingValue as category. FACE uses
        // the sub index as category, the setting id as face id and the selection as index. Other
        // targets leave the request unchanged.
        if (request.isSpeakerActionControl()) {
            switch (settingItemIdentifier.getControlTarget()) {
                case SUB_CATEGORY_WITH_PRESET: {
                    request.setTargetType(SpeakerActionControlTargetType.SUB_CATEGORY);
                    request.setCategoryId(settingItemIdentifier.getSettingId());
                    request.getSpeakerActionControl().getTargetData().setIndex(settingValue);
                    break;
                }
                case SUB_CATEGORY_WITH_ELEMENT: {
                    request.setTargetType(SpeakerActionControlTargetType.ELEMENT);
                    break;
                }
                case FACE: {
                    request.setTargetType(SpeakerActionControlTargetType.FACE);
                    request.setCategoryId(settingItemIdentifier.getSubIndex());
                    // The cast keeps only the low eight bits of the setting id, so a setting id of
                    // 257 would become face id 1.
                    request.getSpeakerActionControl().getTargetData().setFaceId((byte)settingItemIdentifier.getSettingId());
                    request.getSpeakerActionControl().getTargetData().setIndex(settingValue);
                    break;
                }
                default:
                    break;
            }
        }

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeNoExtraSystemSetting ", e);
                }
            }
        });
    }

    /**
     * Sends free text for a label-type system item through setLabel. The setting id is the
     * category, and no detail is added.
     */
    public void changeLabelSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final String settingValue) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.LABEL);
        request.setLabel(settingValue);
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeLabelSystemSetting ", e);
                        }
                    }
                });
    }

    /**
     * Switches a system item on or off with a single ON_OFF detail, the code chosen by the
     * boolean. The setting id is the category id.
     */
    public void changeOnOffSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final boolean isOn) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.ON_OFF_SELECT);
        request.addDetail((isOn ? new SystemInfoDetail(SystemInfoDetailType.ON_OFF, SystemDetailOnOff.ON.getUnsignedCode()) : new SystemInfoDetail(SystemInfoDetailType.ON_OFF, SoundDetailOnOff.OFF.getIntValue())));
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(request);
                } catch (InterruptedException | IOException e) {
                    SpLog.debug(tag, "changeOnOffSystemSetting ", e);
                }
            }
        });
    }

    /**
     * Sends a jog-dial setting as two details added in order: the value as CURRENT_UBYTE_VALUE
     * first, then the ON_OFF state picked by isOn.
     */
    public void changeJogDialSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final int value, final boolean isOn) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.JOBDIAL);
        request.addDetail(new SystemInfoDetail(SystemInfoDetailType.CURRENT_UBYTE_VALUE, value));
        request.addDetail(isOn ? new SystemInfoDetail(SystemInfoDetailType.ON_OFF, SystemDetailOnOff.ON.getUnsignedCode())
                : new SystemInfoDetail(SystemInfoDetailType.ON_OFF, SystemDetailOnOff.OFF.getUnsignedCode()));
        request.setSequence(settingItemIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeJogDialSystemSetting ", e);
                        }
                    }
                });

    }

    /**
     * Sends a time zone as text. The same string is set both as the label and as the zone text,
     * and the data type is GMTUTC_ZONE.
     */
    public void changeTimezoneSystemSetting(final TdmSettingItemIdentifier settingItemIdentifier, final String timezonetext) {

        if (! checkSystemAssortment(settingItemIdentifier)) {
            return;
        }

        final SetupSystemInfoSetReq request = createSystemInfoSetReq(settingItemIdentifier);
        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setCategoryId(settingItemIdentifier.getSettingId());
        request.setDataType(SystemSetupDataType.GMTUTC_ZONE);
        request.setLabel(timezonetext);
        request.setSequence(settingItemIdentifier.getValue());
        request.setZoneText(timezonetext);

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeTimezoneSystemSetting ", e);
                        }
                    }
                });

    }

    /**
     * Sends a single equalizer band and level pair. The control type is derived from the group id,
     * and the element id is the identifier's setting id.
     */
    @Deprecated
    public void changeOneBandStepSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final BandStep step) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);

        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(settingIdentifier.getSettingId());
        request.setControlType(toSoundControlDataType(settingIdentifier));
        request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_BAND, step.band));
        request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_LEVEL, step.level));
        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeOneBandStepSoundSetting ", e);
                        }
                    }
                });
    }

    /**
     * Sends several equalizer bands in one request. Here the element id comes from value rather
     * than the setting id, and the control type is again derived from the group id.
     */
    public void changeAllBandStepSoundSetting(final TdmSettingItemIdentifier settingIdentifier, final List<BandStep> steps, final int value) {

        if (! checkSoundAssortment(settingIdentifier)) {
            return;
        }

        final SoundInfoSetReq request = createSoundInfoSetReq(settingIdentifier);

        request.setBufferSize(tandem.getCapability().protocolVersion);
        request.setElementId(value);
        request.setControlType(toSoundControlDataType(settingIdentifier));

        // Applies the band detail and then the level detail for each step, in list order. An empty
        // list sends the request with no band details, and a null list throws at this loop before
        // any send is scheduled.
        for (BandStep step: steps) {
            request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_BAND, step.band));
            request.applyDetail(new SoundInfoDetail(SoundInfoDetailType.EQUALIZER_LEVEL, step.level));
        }

        request.setWholeLevel(settingIdentifier.getValue());

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tandem.sendPayload(request);
                        } catch (InterruptedException | IOException e) {
                            SpLog.debug(tag, "changeAllBandStepSoundSetting ", e);
                        }
                    }
                });
    }

}
