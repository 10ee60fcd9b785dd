/*
 * Builds TdmSettingItemIdentifier values that pair a setting Assortment with a selection byte, an
 * index and, for some kinds, a value or a control target. System and sound creators get the
 * Assortment from TandemSettingTypeConverter, so a data type it does not map makes them throw
 * IllegalArgumentException. The selection byte comes from a SelectType value, a SoundSelectType
 * code or a data type code, or is fixed at 0xFF or 0. Setters on the new identifier add the value
 * or target after construction, before it is returned.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;

/**
 *
 * 設定項目情報
 *
 * 設定項目の情報を生成するクラスです。
 */
public class SettingItemIdetifierFactory {

    /**
     * 設定項目識別情報を生成します(System)
     *
     * @return 設定項目識別情報(System情報)
     */
    public static TdmSettingItemIdentifier createSystemInfoItemIdentifier(SystemInfoDataType dataType, int index) {
        // The selection byte is fixed at 0xFF, which is -1 as a signed Java byte, whereas
        // createSystemItemIdentifier takes it from a SelectType.
        return new TdmSettingItemIdentifier(
                TandemSettingTypeConverter.toSystemAssortment(dataType),
                (byte)0xFF,
                index);
    }

    /**
     * Same Assortment mapping as createSystemInfoItemIdentifier, but the selection byte is taken
     * from selectType.getValue(), so a null selectType fails with a NullPointerException.
     */
    public static TdmSettingItemIdentifier createSystemItemIdentifier(SystemInfoDataType type,
                                                                      ConnectSystemInfo.SelectType selectType,
                                                                      int index) {
        return new TdmSettingItemIdentifier(
                TandemSettingTypeConverter.toSystemAssortment(type),
                selectType.getValue(),
                index);
    }

    /**
     * Builds the same identifier as createSystemItemIdentifier and then attaches the speaker
     * action control target through a setter.
     */
    public static TdmSettingItemIdentifier createSystemItemIdentifierWithTarget(SystemInfoDataType type,
                                                                                ConnectSystemInfo.SelectType selectType,
                                                                                int index,
                                                                                TdmSettingItemIdentifier.SpeakerActionControlTargetIdentifier target) {
        final TdmSettingItemIdentifier tdmSettingItemIdentifier =
                new TdmSettingItemIdentifier(
                        TandemSettingTypeConverter.toSystemAssortment(type),
                        selectType.getValue(),
                        index);
        tdmSettingItemIdentifier.setControlTarget(target);

        return tdmSettingItemIdentifier;
    }

    /**
     * The parameter order differs from the constructor order: outputDestinationIndex is passed
     * third and index fourth, with the target applied afterwards through setControlTarget.
     */
    public static TdmSettingItemIdentifier createSystemItemIdentifierWithTargetAndIndex(
            SystemInfoDataType type,
            ConnectSystemInfo.SelectType selectType,
            int outputDestinationIndex,
            TdmSettingItemIdentifier.SpeakerActionControlTargetIdentifier target,
            int index
    ) {
        final TdmSettingItemIdentifier tdmSettingItemIdentifier =
                new TdmSettingItemIdentifier(
                        TandemSettingTypeConverter.toSystemAssortment(type),
                        selectType.getValue(),
                        outputDestinationIndex,
                        index
        );
        tdmSettingItemIdentifier.setControlTarget(target);

        return tdmSettingItemIdentifier;
    }

    public static TdmSettingItemIdentifier createSoundInfoItemIdentifier(SoundInfoDataType dataType, int index) {
        return new TdmSettingItemIdentifier(
                TandemSettingTypeConverter.toSoundAssortment(dataType),
                (byte)0xFF,
                index);
    }

    public static TdmSettingItemIdentifier createSoundItemIdentifier(SoundInfoDataType type,
                                                                     ConnectSoundInfo.SoundSelectType selectType,
                                                                     int index) {
        return new TdmSettingItemIdentifier(
                TandemSettingTypeConverter.toSoundAssortment(type),
                selectType.getCode(),
                index);
    }

    /**
     * The Assortment is fixed to JOG_DIAL_CHILD and the selection byte to 0xFF, so the caller's
     * value is carried only through setValue.
     */
    public static TdmSettingItemIdentifier createJogDialChildIdentifier(int value, int index) {
        final TdmSettingItemIdentifier tdmSettingItemIdentifier =
                new TdmSettingItemIdentifier(
                        TdmSettingItemIdentifier.Assortment.JOG_DIAL_CHILD,
                        (byte)0xFF,
                        index);
        tdmSettingItemIdentifier.setValue(value);

        return tdmSettingItemIdentifier;
    }

    /**
     * The sound data type supplies the selection byte through its code rather than a select type,
     * modeIdAndIndex becomes the index, and logFrequency is stored as the value.
     */
    public static TdmSettingItemIdentifier createCustomEqChildIdentifier(final int logFrequency,
                                                                         final SoundInfoDataType type,
                                                                         final int modeIdAndIndex) {
        final TdmSettingItemIdentifier tdmSettingItemIdentifier =
                new TdmSettingItemIdentifier(
                        TdmSettingItemIdentifier.Assortment.CUSTOM_EQ_CHILD,
                        type.getCode(),
                        modeIdAndIndex);
        tdmSettingItemIdentifier.setValue(logFrequency);

        return tdmSettingItemIdentifier;
    }


    /**
     * Takes no arguments and always returns a ROOT_SOUND identifier with selection byte 0 and
     * index 65535.
     */
    public static TdmSettingItemIdentifier createRootSoundIdentifier() {
        return new TdmSettingItemIdentifier(
                TdmSettingItemIdentifier.Assortment.ROOT_SOUND,
                (byte)0,
                65535
        );
    }
}
