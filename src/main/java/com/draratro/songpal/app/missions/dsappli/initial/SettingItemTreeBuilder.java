/*
 * Builds a device's settings menu as a tree of DSappliSettingItem nodes: a ROOT node holding a
 * SOUND branch and a CLOCKTIMER branch. Callers first record what the device offers through
 * addBandNumbers and setDisplayOptions, then call buildTree. The private create methods read those
 * fields only while a tree is being built, so options must be set before buildTree to take effect.
 * Each create method makes a parent with createWithChildren, attaches leaves made with createItem
 * in a fixed order, and nests sub-branches by calling the next create method. Alarm A and alarm B
 * are built by parallel methods that differ only in their identifiers.
 */
package com.draratro.songpal.app.missions.dsappli.initial;

import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingIdentifier;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingItem;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.util.HashSet;
import java.util.Set;

public final class SettingItemTreeBuilder {
    private static final String logTag = SettingItemTreeBuilder.class.getSimpleName();

    /**
     * Bands the device supports, gathered across addBandNumbers calls. Only AM and DAB membership
     * is checked, and each adds one preset source to both alarm source lists. The set starts
     * empty, so by default neither preset appears.
     */
    private Set <BandNumber> availableBands = new HashSet();
    /**
     * Adds the SYNC entry under date and time. It has an effect only when dateTimeEnabled is also
     * true, because otherwise the date and time branch is never built. Defaults to false.
     */
    private boolean syncEnabled;
    /**
     * Controls whether the whole date and time branch is built at the head of the clock and timer
     * branch. When false, syncEnabled and autoSummerTimeEnabled have no effect.
     */
    private boolean dateTimeEnabled;
    /**
     * Adds the automatic summer time entry as the last child of date and time, again only when
     * dateTimeEnabled is true.
     */
    private boolean autoSummerTimeEnabled;

    /**
     * サウンドの設定用のツリーを作成する
     *
     * ↓のツリーを取得する。
     * サウンド
     *      MEGABASS_ON/OFF
     *      MEGAXPAND_ON/OFF
     */
    private DSappliSettingItem createSoundSettings() {
        // The sound branch has no conditions and always holds exactly the two leaves MEGABASS and
        // MEGAXPAND, whatever the options.
        DSappliSettingItem soundSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.SOUND);
        soundSettingsItem.addChild(
                DSappliSettingItem.createItem(
                        DSappliSettingIdentifier.SOUND_MEGABASS));
        soundSettingsItem.addChild(
                DSappliSettingItem.createItem(
                        DSappliSettingIdentifier.SOUND_MEGAXPAND));

        return soundSettingsItem;
    }

    /**
     * 時計・タイマーの設定用のツリーを作成する
     *
     * ↓のツリーを取得する。
     * 時計・タイマー
     *      日時          (dateTimeEnabled時のみ)
     *      ALARM_A
     *      ALARM_B
     */
    private DSappliSettingItem createClockTimerSettings() {
        DSappliSettingItem clockTimerSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER);
        // Date and time goes first when present. With dateTimeEnabled true the branch has three
        // children (DATETIME, ALARMA, ALARMB); without it, two.
        if (dateTimeEnabled) {
            clockTimerSettingsItem.addChild(createDateTimeSettings());
        }
        clockTimerSettingsItem.addChild(createAlarmASettings());
        clockTimerSettingsItem.addChild(createAlarmBSettings());

        return clockTimerSettingsItem;
    }

    /**
     * 日時の設定用のツリーを作成する
     *
     * ↓のツリーを取得する。
     * 日時
     *     SYNC_ON/OFF     (syncEnabled時のみ)
     *     FORMAT
     *     TIMEZONE
     *     AUTOSUMMERTIME_ON/OFF     (autoSummerTimeEnabled時のみ)
     */
    private DSappliSettingItem createDateTimeSettings() {
        DSappliSettingItem dateTimeSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_DATETIME);

        // With every flag set, date and time has four children: SYNC, FORMAT, TIMEZONE,
        // AUTOSUMMERTIME. With only dateTimeEnabled set it has the two fixed ones, FORMAT and
        // TIMEZONE.
        if (syncEnabled) {
            dateTimeSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_DATETIME_SYNC));
        }
        dateTimeSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_DATETIME_FORMAT));
        dateTimeSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_DATETIME_TIMEZONE));
        if (autoSummerTimeEnabled) {
            dateTimeSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_DATETIME_AUTOSUMMERTIME));
        }

        return dateTimeSettingsItem;
    }

    /**
     * ALARM_A用のツリーを作成する
     *
     * ↓のツリーを取得する。
     * ALARM_A
     *     ALARM_ON/OFF
     *     ALARM_TIME
     *         ALARM_TIME_HOUR
     *         ALARM_TIME_MINUTE
     *     ALARM_REPEAT
     *     ALARM_VOLUME
     *     ALARM_SOURCE
     *          BLUETOOTH
     *          AM_PRESET    (対応している機器の時のみ)
     *          FM_PRESET
     *          DAB_PRESET   (対応している機器の時のみ)
     *          USB
     *          BUZZER
     */
    private DSappliSettingItem createAlarmASettings() {
        DSappliSettingItem alarmASettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA);
        alarmASettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_ONOFF));
        // The time entry is itself a branch, made with createWithChildren, whose two leaves hold
        // hour and minute. It is attached after the on/off leaf, so the alarm keeps the order
        // ON/OFF, TIME, REPEAT, VOLUME, SOURCE.
        DSappliSettingItem alarmATimeItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME);
        alarmATimeItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_HOUR));
        alarmATimeItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_MINUTE));
        alarmASettingsItem.addChild(alarmATimeItem);
        alarmASettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_REPEAT));
        alarmASettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_VOLUME));
        alarmASettingsItem.addChild(createAlarmASourceSettings());
        return alarmASettingsItem;
    }

    /**
     * ALARM_A用のSOURCEのツリーを作成する
     *
     * ↓のツリーを取得する。
     * ALARM_SOURCE
     *          BLUETOOTH
     *          AM_PRESET    (対応している機器の時のみ)
     *          FM_PRESET
     *          DAB_PRESET   (対応している機器の時のみ)
     *          USB
     *          BUZZER
     */
    private DSappliSettingItem createAlarmASourceSettings() {
        DSappliSettingItem alarmASourceSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE);
        alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BLUETOOTH));
        // The optional presets are inserted between fixed entries, so the list keeps the order
        // BLUETOOTH, AM, FM, DAB, USB, BUZZER. Example: bands {AM} give five sources, {AM, DAB}
        // give six, and an empty set gives four.
        if (availableBands.contains(BandNumber.AM)) {
            alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_AM_PRESET));
        }
        alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_FM_PRESET));
        if (availableBands.contains(BandNumber.DAB)) {
            alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET));
        }
        alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_USB));
        alarmASourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BUZZER));
        return alarmASourceSettingsItem;
    }

    /**
     * ALARM_B用のツリーを作成する
     *
     * ↓のツリーを取得する。
     * ALARM_B
     *     ALARM_ON/OFF
     *     ALARM_TIME
     *         ALARM_TIME_HOUR
     *         ALARM_TIME_MINUTE
     *     ALARM_REPEAT
     *     ALARM_VOLUME
     *     ALARM_SOURCE
     *          BLUETOOTH
     *          AM_PRESET    (対応している機器の時のみ)
     *          FM_PRESET
     *          DAB_PRESET   (対応している機器の時のみ)
     *          USB
     *          BUZZER
     */
    private DSappliSettingItem createAlarmBSettings() {
        // Mirrors createAlarmASettings entry for entry, using the CLOCKTIMER_ALARMB identifiers;
        // editing both together keeps the two alarms laid out alike.
        DSappliSettingItem alarmBSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB);
        alarmBSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_ONOFF));
        DSappliSettingItem alarmBTimeItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME);
        alarmBTimeItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_HOUR));
        alarmBTimeItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_MINUTE));
        alarmBSettingsItem.addChild(alarmBTimeItem);
        alarmBSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_REPEAT));
        alarmBSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_VOLUME));
        alarmBSettingsItem.addChild(createAlarmBSourceSettings());
        return alarmBSettingsItem;
    }

    /**
     * ALARM_B用のSOURCEのツリーを作成する
     *
     * ↓のツリーを取得する。
     * ALARM_SOURCE
     *          BLUETOOTH
     *          AM_PRESET    (対応している機器の時のみ)
     *          FM_PRESET
     *          DAB_PRESET   (対応している機器の時のみ)
     *          USB
     *          BUZZER
     */
    private DSappliSettingItem createAlarmBSourceSettings() {
        DSappliSettingItem alarmBSourceSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE);
        alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BLUETOOTH));
        // Uses the same availableBands checks as the alarm A source list, so both alarms offer the
        // same set of sources.
        if (availableBands.contains(BandNumber.AM)) {
            alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_AM_PRESET));
        }
        alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_FM_PRESET));
        if (availableBands.contains(BandNumber.DAB)) {
            alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                    DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET));
        }
        alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_USB));
        alarmBSourceSettingsItem.addChild(DSappliSettingItem.createItem(
                DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BUZZER));
        return alarmBSourceSettingsItem;
    }

    /**
     * Reads the option fields at call time and adds SOUND, then CLOCKTIMER, under ROOT. Options
     * set after a call affect only later calls.
     */
    public DSappliSettingItem buildTree() {
        DSappliSettingItem dsappliSettingsItem = DSappliSettingItem.createWithChildren(
                DSappliSettingIdentifier.ROOT);
        dsappliSettingsItem.addChild(createSoundSettings());
        dsappliSettingsItem.addChild(createClockTimerSettings());

        return dsappliSettingsItem;
    }

    /**
     * Merges into the existing set rather than replacing it, so bands from earlier calls stay and
     * a repeated band is stored once. Nothing in this class removes a band. A null argument makes
     * addAll throw NullPointerException.
     */
    public void addBandNumbers(Set <BandNumber> availableBands) {
        this.availableBands.addAll(availableBands);
    }

    /**
     * Unlike addBandNumbers, replaces all three flags on each call; the values are read only when
     * buildTree runs.
     */
    public void setDisplayOptions(boolean syncEnabled,
                                  boolean dateTimeEnabled,
                                  boolean autoSummerTimeEnabled) {
        this.syncEnabled = syncEnabled;
        this.dateTimeEnabled = dateTimeEnabled;
        this.autoSummerTimeEnabled = autoSummerTimeEnabled;
    }
}
