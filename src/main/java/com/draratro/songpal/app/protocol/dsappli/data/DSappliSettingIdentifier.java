/*
 * Identifies each node of the settings tree and pairs it with a resource id and a
 * DSappliDisplayType. The enum does not record the parent-child structure; DSappliSettingItem
 * builds that tree from these constants with addChild. Alarm A and alarm B entries share resource
 * ids field for field, so the resource id alone never tells the two alarms apart; code that needs
 * to know which alarm it has must switch on the constant itself, as getPresenters does.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

public enum DSappliSettingIdentifier {

    /**
     * The root node of the tree.
     */
    ROOT(2131231443, DSappliDisplayType.DIRECTORY),

    /**
     * 音質設定
     */
    SOUND(2131230905, DSappliDisplayType.DIRECTORY),

    /**
     * MEGA BASS
     */
    SOUND_MEGABASS(2131230879, DSappliDisplayType.BOOLEAN),

    /**
     * MEGA XPAND
     */
    SOUND_MEGAXPAND(2131230880, DSappliDisplayType.BOOLEAN),

    /**
     * 時計/タイマー設定
     */
    CLOCKTIMER(2131230900, DSappliDisplayType.DIRECTORY),

    /**
     * 時計/タイマー設定/日時設定
     */
    CLOCKTIMER_DATETIME(2131230873, DSappliDisplayType.DIRECTORY),

    /**
     * 時計/タイマー設定/日時設定/時計合わせ
     */
    CLOCKTIMER_DATETIME_SYNC(2131230877, DSappliDisplayType.BOOLEAN),

    /**
     * 時計/タイマー設定/日時設定/表示形式
     */
    CLOCKTIMER_DATETIME_FORMAT(2131230876, DSappliDisplayType.ENUM),

    /**
     * 時計/タイマー設定/日時設定/タイムゾーン
     */
    CLOCKTIMER_DATETIME_TIMEZONE(2131230889, DSappliDisplayType.ENUM),

    /**
     * 時計/タイマー設定/日時設定/サマータイム
     */
    CLOCKTIMER_DATETIME_AUTOSUMMERTIME(2131230872, DSappliDisplayType.BOOLEAN),

    /**
     * 時計/タイマー設定/アラームA
     */
    CLOCKTIMER_ALARMA(2131230856, DSappliDisplayType.DIRECTORY),

    /**
     * 時計/タイマー設定/アラームA/オン・オフ
     */
    CLOCKTIMER_ALARMA_ONOFF(2131230858, DSappliDisplayType.BOOLEAN),

    /**
     * 時計/タイマー設定/アラームA/時刻設定
     */
    CLOCKTIMER_ALARMA_TIME(2131230870, DSappliDisplayType.DUAL_PICKER),

    /**
     * 時計/タイマー設定/アラームAのHour設定
     */
    CLOCKTIMER_ALARMA_TIME_HOUR(2131230870, DSappliDisplayType.INTEGER),

    /**
     * 時計/タイマー設定/アラームAのMinute設定
     */
    CLOCKTIMER_ALARMA_TIME_MINUTE(2131230870, DSappliDisplayType.INTEGER),

    /**
     * 時計/タイマー設定/アラームAの繰り返し
     */
    CLOCKTIMER_ALARMA_REPEAT(2131230860, DSappliDisplayType.ENUM),

    /**
     * 時計/タイマー設定/アラームAの音量
     */
    CLOCKTIMER_ALARMA_VOLUME(2131230871, DSappliDisplayType.SLIDER),

    /**
     * 音源
     */
    CLOCKTIMER_ALARMA_SOURCE(2131230868, DSappliDisplayType.ALARM_SOUND_SOURCE_TOP),

    /**
     * Bluetooth
     */
    CLOCKTIMER_ALARMA_SOURCE_BLUETOOTH(2131230864, DSappliDisplayType.LABEL),

    /**
     * AMプリセット
     */
    CLOCKTIMER_ALARMA_SOURCE_AM_PRESET(2131230863, DSappliDisplayType.PRESET_AM),

    /**
     * DABプリセット
     */
    CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET(2131230866, DSappliDisplayType.PRESET_DAB),

    /**
     * FMプリセット
     */
    CLOCKTIMER_ALARMA_SOURCE_FM_PRESET(2131230867, DSappliDisplayType.PRESET_FM),

    /**
     * USBオーディオ
     */
    CLOCKTIMER_ALARMA_SOURCE_USB(2131230869, DSappliDisplayType.LABEL),

    /**
     * ブザー
     */
    CLOCKTIMER_ALARMA_SOURCE_BUZZER(2131230865, DSappliDisplayType.LABEL),

    /**
     * 時計/タイマー設定/アラームB
     */
    CLOCKTIMER_ALARMB(2131230857, DSappliDisplayType.DIRECTORY),

    /**
     * 時計/タイマー設定/アラームB/オン・オフ
     */
    CLOCKTIMER_ALARMB_ONOFF(2131230858, DSappliDisplayType.BOOLEAN),

    /**
     * 時計/タイマー設定/アラームB/時刻設定
     */
    CLOCKTIMER_ALARMB_TIME(2131230870, DSappliDisplayType.DUAL_PICKER),

    /**
     * 時計/タイマー設定/アラームBのHour設定
     */
    CLOCKTIMER_ALARMB_TIME_HOUR(2131230870, DSappliDisplayType.INTEGER),

    /**
     * 時計/タイマー設定/アラームBのMinute設定
     */
    CLOCKTIMER_ALARMB_TIME_MINUTE(2131230870, DSappliDisplayType.INTEGER),

    /**
     * 時計/タイマー設定/アラームBの繰り返し
     */
    CLOCKTIMER_ALARMB_REPEAT(2131230860, DSappliDisplayType.ENUM),

    /**
     * 時計/タイマー設定/アラームBの音量
     */
    CLOCKTIMER_ALARMB_VOLUME(2131230871, DSappliDisplayType.SLIDER),

    /**
     * 音源
     */
    CLOCKTIMER_ALARMB_SOURCE(2131230868, DSappliDisplayType.ALARM_SOUND_SOURCE_TOP),

    /**
     * Bluetooth
     */
    CLOCKTIMER_ALARMB_SOURCE_BLUETOOTH(2131230864, DSappliDisplayType.LABEL),

    /**
     * AMプリセット
     */
    CLOCKTIMER_ALARMB_SOURCE_AM_PRESET(2131230863, DSappliDisplayType.PRESET_AM),

    /**
     * DABプリセット
     */
    CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET(2131230866, DSappliDisplayType.PRESET_DAB),

    /**
     * FMプリセット
     */
    CLOCKTIMER_ALARMB_SOURCE_FM_PRESET(2131230867, DSappliDisplayType.PRESET_FM),

    /**
     * USBオーディオ
     */
    CLOCKTIMER_ALARMB_SOURCE_USB(2131230869, DSappliDisplayType.LABEL),

    /**
     * ブザー
     */
    CLOCKTIMER_ALARMB_SOURCE_BUZZER(2131230865, DSappliDisplayType.LABEL),

    /**
     * The TIME, TIME_HOUR and TIME_MINUTE entries of each alarm share one resource id and differ
     * only in display type and constant.
     */
    ;

    /**
     * 対応する文字列リソースのIDを返します。
     * この時点ではリソースIDはローカライズされた文字列に変換されていません。
     *
     * @return リソースID
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * DSappliSettingItem reads this value both to pick option lists and to mark LABEL items as
     * labelled.
     */
    public DSappliDisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * The field is written only by the constructor, so it never changes after the constant is
     * created.
     */
    private int mResourceId;

    private DSappliDisplayType mDisplayType;

    /**
     * The first argument is the resource id and the second is the display type.
     */
    DSappliSettingIdentifier(int resourceId, DSappliDisplayType displayType) {
        mResourceId = resourceId;
        mDisplayType = displayType;
    }

}
