/*
 * Turns edits made in the device-setting tree into commands for the device. At construction it
 * indexes every item below the given root by identifier, so methods can read sibling values from
 * their presenters, such as alarm hour and minute or the other sound flag. Most changes send their
 * command on a ThreadProvider worker thread, reading any sibling values first on the caller's
 * thread. Alarm time, volume, repeat and source changes report a successful send back to the
 * shared DSappliTreeUpdater. Timezone and auto-summertime changes call the clock mission on the
 * caller's thread, and clock sync only writes an app preference.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.missions.dsappli.ChangeAlarmSetting;
import com.draratro.songpal.app.missions.dsappli.ChangeClockSetting;
import com.draratro.songpal.app.missions.dsappli.ChangeSoundSetting;
import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.protocol.dsappli.data.Alarm;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingIdentifier;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 設定変更を担当するクラス．
 */
class DSappliTreeChanger {
    private static final String TAG = DSappliTreeChanger.class.getSimpleName();

    /**
     * Flat index from identifier to item, filled once in the constructor from the tree's
     * descendants; the root itself is not added. A repeated identifier keeps the last item
     * visited, and ConcurrentHashMap throws on a null identifier.
     */
    private final Map<DSappliSettingIdentifier, DSappliTreeItem> itemMap = new ConcurrentHashMap<>();
    /**
     * Command helpers built from the same device connection; each change method below goes through
     * one of them.
     */
    private ChangeSoundSetting soundSetting;
    private ChangeClockSetting clockSetting;
    private ChangeAlarmSetting alarmSetting;
    private final DSappliTreeUpdater updater;

    public DSappliTreeChanger(DSappli appli, DSappliTreeItem item, DSappliTreeUpdater updater) {
        soundSetting = ChangeSoundSetting.create(appli);
        clockSetting = ChangeClockSetting.create(appli);
        alarmSetting = ChangeAlarmSetting.create(appli);
        this.updater = updater;
        // Runs after the fields above are set. Items added to the tree afterwards are never
        // indexed, so lookups for them return null.
        registerItems(item);
    }

    /**
     * Depth-first walk: each child is registered before its own children, and only items reporting
     * hasChildren are descended into.
     */
    private void registerItems(DSappliTreeItem item) {
        for (DSappliTreeItem child : item.getChildren()) {
            itemMap.put(child.getIdentifier(), child);
            if (child.hasChildren()) {
                registerItems(child);
            }
        }
    }

    /**
     * The device takes both sound effects in one command, so the pair picks one of four calls. For
     * example, megabass true with megaxpand false gives setMegabass, and both false gives
     * setSoundModeOff. Runs on a worker thread and its result is not checked.
     */
    private void applySoundSetting(boolean megabass, boolean megaxpand) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (megabass) {
                    if (megaxpand) {
                        soundSetting.setMegabassMegaxpand();
                    } else {
                        soundSetting.setMegabass();
                    }
                } else {
                    if (megaxpand) {
                        soundSetting.setMegaxpand();
                    } else {
                        soundSetting.setSoundModeOff();
                    }
                }
            }
        });
    }

    /**
     * Sends the alarm's full state, not just the time: on/off, hour and minute are read from the
     * three registered items, which must exist and hold DSappliSettingPresenter values for the
     * lookups and casts to succeed. Alarm values other than A and B return without sending.
     */
    public void changeAlarmTime(final Alarm alarm) {
        DSappliTreeItem onOffItem;
        DSappliTreeItem hourItem;
        DSappliTreeItem minuteItem;

        switch (alarm) {
            case A:
                onOffItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_ONOFF);
                hourItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_HOUR);
                minuteItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_MINUTE);
                break;
            case B:
                onOffItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_ONOFF);
                hourItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_HOUR);
                minuteItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_MINUTE);
                break;
            default:
                return;
        }

        // Read here, on the caller's thread, so the worker sends the values as they were when the
        // change was requested.
        final boolean onOff = ((DSappliSettingPresenter) onOffItem.getPresenter()).getBooleanValue();
        final int hour = ((DSappliSettingPresenter) hourItem.getPresenter()).getIntegerValue();
        final int minute = ((DSappliSettingPresenter) minuteItem.getPresenter()).getIntegerValue();
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // The tree is told about the new time only when the device call reports success.
                if (alarmSetting.setAlarmOnOff(alarm.getValue(), onOff, hour, minute)) {
                    updater.updateAlarmTime(alarm, hour, minute);
                }
            }
        });
    }

    public void changeAlarmVolume(final Alarm alarm, final int volume) {
        SpLog.debug(TAG, "* changeAlarmAVolume(volume = " + volume + " )");
        // An out-of-range volume is only logged, and the value is still sent unchanged.
        if (volume < 0 || volume > 255) {
            SpLog.warn(TAG, "changeAlarmVolume() : volume is out of range !");
        }

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                if (alarmSetting.setAlarmVolume(alarm.getValue(), volume)) {
                    updater.updateAlarmVolume(alarm, volume);
                }
            }
        });
    }

    public void changeAlarmRepeat(final Alarm alarm, final Repeat repeat) {
        SpLog.debug(TAG, "* changeAlarmARepeat(repeat = " + repeat.name() + " )");
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                if (alarmSetting.setAlarmRepeat(alarm.getValue(), repeat)) {
                    updater.updateAlarmRepeat(alarm, repeat);
                }
            }
        });
    }

    /**
     * Band and preset only carry meaning for TUNER_PRESET; other sources arrive with a null band
     * and preset 0.
     */
    public void changeAlarmSoundSource(final Alarm alarm, final SoundSource source, final BandNumber band, final int preset) {
        SpLog.debug(TAG, "* changeAlarmASoundSource() : sound source = " + source.name());
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                if (alarmSetting.setAlarmSoundSource(alarm.getValue(), source, band, preset)) {
                    updater.updateAlarmSource(alarm, source, band, preset);
                }
            }
        });
    }

    /**
     * Unlike changeAlarmTime, this updates the tree itself: the time, repeat, volume and source
     * items are enabled or disabled to match onOff before anything is sent. The send result is
     * ignored and there is no updater callback. The stored hour and minute go with the command, so
     * switching on keeps the alarm's current time.
     */
    public void changeAlarmOnOff(final Alarm alarm, final boolean onOff) {
        SpLog.debug(TAG, "* changeAlarmAOnOff(onOff = " + onOff + " )");

        DSappliTreeItem hourItem;
        DSappliTreeItem minuteItem;
        DSappliTreeItem repeatItem;
        DSappliTreeItem timeItem;
        DSappliTreeItem sourceItem;
        DSappliTreeItem volumeItem;

        switch (alarm) {
            case A:
                hourItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_HOUR);
                minuteItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_MINUTE);
                timeItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME);
                repeatItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_REPEAT);
                volumeItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_VOLUME);
                sourceItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE);
                break;
            case B:
                hourItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_HOUR);
                minuteItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_MINUTE);
                timeItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME);
                repeatItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_REPEAT);
                volumeItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_VOLUME);
                sourceItem = itemMap.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE);
                break;
            default:
                return;
        }

        DSappliSettingPresenter hourPresenter = (DSappliSettingPresenter) hourItem.getPresenter();
        DSappliSettingPresenter minutePresenter = (DSappliSettingPresenter) minuteItem.getPresenter();

        final int hour = hourPresenter.getIntegerValue();
        final int minute = minutePresenter.getIntegerValue();

        // setValue maps to each item's labelled flag, which isEnabled reports, so switching the
        // alarm off greys these items out.
        timeItem.setValue(onOff);
        repeatItem.setValue(onOff);
        volumeItem.setValue(onOff);
        sourceItem.setValue(onOff);

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                alarmSetting.setAlarmOnOff(alarm.getValue(), onOff, hour, minute);
            }
        });
    }

    public void changeClockDateDisplayFormat2(final DateDisplayFormat format) {
        SpLog.debug(TAG, "* changeClockDateDisplayFormat(format = " + format.name() + " )");
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                clockSetting.setDateDisplayFormat(format);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the date-format change.
     */
    public void changeClockTimezone2(TimeZone zone) {
        SpLog.debug(TAG, "* changeClockTimezone(tz = " + zone.name() + " )");
        clockSetting.setTimeZone(zone);
    }

    public void changeSoundMegabass2(boolean onOff) {
        SpLog.debug(TAG, "* changeSoundMegabass(onOff = " + onOff + " )");
        // The other flag comes from the MEGAXPAND item's current presenter; for example, enabling
        // megabass while that item reads true sends setMegabassMegaxpand.
        applySoundSetting(onOff, ((DSappliSettingPresenter) itemMap.get(DSappliSettingIdentifier.SOUND_MEGAXPAND).getPresenter()).getBooleanValue());
    }

    public void changeSoundMegaXpand2(boolean onOff) {
        SpLog.debug(TAG, "* changeSoundMegaXpand(onOff = " + onOff + " )");
        // Mirror of changeSoundMegabass2, reading the MEGABASS item for the other flag.
        applySoundSetting(((DSappliSettingPresenter) itemMap.get(DSappliSettingIdentifier.SOUND_MEGABASS).getPresenter()).getBooleanValue(), onOff);
    }

    public void changeClockSync2(boolean onOff) {
        SpLog.debug(TAG, "* changeClockSync(onOff = " + onOff + " )");
        // Only stores the app preference; no command is sent to the device here.
        AppSettingsPreference.setClockSyncEnabled(onOff);
    }

    public void changeClockAutoSummertime2(final boolean onOff) {
        SpLog.debug(TAG, "* changeClockAutoSummertime(onOff = " + onOff + " )");
        clockSetting.setAutoDst(onOff);
    }
}
