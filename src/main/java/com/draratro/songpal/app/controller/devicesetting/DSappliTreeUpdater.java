/*
 * Keeps a tree of device setting items in step with values read from a connected DSappli device.
 * The constructor indexes every descendant of the given root by identifier, and all later work
 * looks items up in that index instead of walking the tree. refreshAll and refreshAlarm read
 * sound, alarm and clock settings on a ThreadProvider worker and push them into items through
 * presenters. The update methods apply one changed alarm field on the caller's thread, taking the
 * alarm's on/off state from the tree. After values change, the changed item or its enclosing group
 * item is marked changed and its observers notified.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.missions.dsappli.GetAlarmSetting;
import com.draratro.songpal.app.missions.dsappli.GetClockSetting;
import com.draratro.songpal.app.missions.dsappli.GetSoundSetting;
import com.draratro.songpal.app.missions.dsappli.SynchronizeDateClock;
import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.protocol.dsappli.SettingPresenterFactory;
import com.draratro.songpal.app.protocol.dsappli.data.Alarm;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliAlarmData;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingIdentifier;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoAutoDst;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoDateDisplayFormat;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoTimeZone;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DSappliTreeUpdater {

    private static final String TAG = DSappliTreeUpdater.class.getSimpleName();
    /**
     * Index from identifier to item, filled only by registerItems during construction and only
     * read afterwards, so background refreshes and caller-thread updates share it.
     * ConcurrentHashMap rejects null keys, so every registered item needs a non-null identifier.
     * When two items share an identifier, the one visited later replaces the earlier one.
     */
    private final Map<DSappliSettingIdentifier, DSappliTreeItem> items = new ConcurrentHashMap<>();

    /**
     * Missions built once from the same DSappli in the constructor; the refresh methods use them
     * to read sound, clock and alarm values and to sync the device clock.
     */
    private GetSoundSetting soundSetting;
    private GetClockSetting clockSetting;
    private GetAlarmSetting alarmSetting;
    private SynchronizeDateClock dateClockSync;

    /**
     * Builds the four missions from dsappli, then indexes the tree. The root itself is not put in
     * the index, only its descendants at every depth.
     */
    public DSappliTreeUpdater(DSappli dsappli, DSappliTreeItem root) {
        this.soundSetting = GetSoundSetting.create(dsappli);
        this.clockSetting = GetClockSetting.create(dsappli);
        this.alarmSetting = GetAlarmSetting.create(dsappli);
        this.dateClockSync = SynchronizeDateClock.create(dsappli);

        registerItems(root);
    }

    /**
     * Depth-first walk: each child is stored before its own children, and the walk recurses only
     * where hasChildren reports true.
     */
    private void registerItems(DSappliTreeItem item) {
        for (DSappliTreeItem i : item.getChildren()) {
            items.put(i.getIdentifier(), i);
            if (i.hasChildren()) {
                registerItems(i);
            }
        }
    }

    /**
     * Marks the selected sound source item of the alarm and unmarks the others.
     */
    private void resetSourceSelection(Alarm alarm, SoundSource source, BandNumber band) {

        DSappliTreeItem sBluetooth = null;
        DSappliTreeItem sBuzzer = null;
        DSappliTreeItem sUsb = null;
        DSappliTreeItem sFm = null;
        DSappliTreeItem sAm = null;
        DSappliTreeItem sDab = null;

        // Alarms other than A and B leave the selection untouched. The FM, AM and DAB preset items
        // may be missing from the tree, so they are null-checked below. The Bluetooth, buzzer and
        // USB items are used without a check and must exist.
        switch (alarm) {
            case A:
                sBluetooth = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BLUETOOTH);
                sBuzzer = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BUZZER);
                sUsb = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_USB);
                sFm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_FM_PRESET);
                sAm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_AM_PRESET);
                sDab = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET);
                break;

            case B:
                sBluetooth = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BLUETOOTH);
                sBuzzer = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BUZZER);
                sUsb = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_USB);
                sFm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_FM_PRESET);
                sAm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_AM_PRESET);
                sDab = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET);
                break;

            default:
                return;
        }

        // At most one item ends selected: the one for the source, or for TUNER_PRESET the preset
        // item of the band. For example, TUNER_PRESET with band AM selects only the AM preset
        // item. A tuner source with any other band clears every item, and a source not listed here
        // changes nothing.
        switch (source) {
            case MOBILE_DEVICE_MUSIC:

                sBluetooth.setSelected(true);
                sBuzzer.setSelected(false);
                sUsb.setSelected(false);

                if (sFm != null) {
                    sFm.setSelected(false);
                }

                if (sAm != null) {
                    sAm.setSelected(false);
                }
                if (sDab != null) {
                    sDab.setSelected(false);
                }

                break;

            case USB_AUDIO:

                sBluetooth.setSelected(false);
                sBuzzer.setSelected(false);
                sUsb.setSelected(true);

                if (sFm != null) {
                    sFm.setSelected(false);
                }

                if (sAm != null) {
                    sAm.setSelected(false);
                }
                if (sDab != null) {
                    sDab.setSelected(false);
                }

                break;

            case BUZZER:

                sBluetooth.setSelected(false);
                sBuzzer.setSelected(true);
                sUsb.setSelected(false);

                if (sFm != null) {
                    sFm.setSelected(false);
                }

                if (sAm != null) {
                    sAm.setSelected(false);
                }
                if (sDab != null) {
                    sDab.setSelected(false);
                }

                break;

            case TUNER_PRESET:
                if (band == BandNumber.FM) {
                    sBluetooth.setSelected(false);
                    sBuzzer.setSelected(false);
                    sUsb.setSelected(false);

                    if (sFm != null) {
                        sFm.setSelected(true);
                    }

                    if (sAm != null) {
                        sAm.setSelected(false);
                    }
                    if (sDab != null) {
                        sDab.setSelected(false);
                    }

                } else if (band == BandNumber.AM) {
                    sBluetooth.setSelected(false);
                    sBuzzer.setSelected(false);
                    sUsb.setSelected(false);

                    if (sFm != null) {
                        sFm.setSelected(false);
                    }

                    if (sAm != null) {
                        sAm.setSelected(true);
                    }
                    if (sDab != null) {
                        sDab.setSelected(false);
                    }
                } else if (band == BandNumber.DAB) {
                    sBluetooth.setSelected(false);
                    sBuzzer.setSelected(false);
                    sUsb.setSelected(false);

                    if (sFm != null) {
                        sFm.setSelected(false);
                    }

                    if (sAm != null) {
                        sAm.setSelected(false);
                    }
                    if (sDab != null) {
                        sDab.setSelected(true);
                    }
                } else {
                    // Tuner source with a band that is not FM, AM or DAB: every item is cleared.
                    sBluetooth.setSelected(false);
                    sBuzzer.setSelected(false);
                    sUsb.setSelected(false);

                    if (sFm != null) {
                        sFm.setSelected(false);
                    }

                    if (sAm != null) {
                        sAm.setSelected(false);
                    }
                    if (sDab != null) {
                        sDab.setSelected(false);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Apply alarm volume.
     */
    private void applyAlarmVolume(Alarm alarm, boolean onoff, int volume, boolean update) {

        DSappliTreeItem item = null;

        // Alarms other than A and B return without touching any item.
        if (alarm == Alarm.A) {
            item = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_VOLUME);
        } else if (alarm == Alarm.B) {
            item = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_VOLUME);
        } else {
            return;
        }

        // The volume is shown as a plain integer, and the item's value follows the alarm's enabled
        // state.
        item.applyPresenter(new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.INTEGER, volume));
        item.setValue(onoff);
        // applyAlarmData passes false because it notifies the whole alarm group once at the end.
        // updateAlarmVolume passes true, so the volume item and its parent are notified at once.
        if (update) {
            notifyItemChanged(item);
        }
    }

    /**
     * Apply alarm time (hour:minute).
     */
    private void applyAlarmTime(Alarm alarm, boolean onoff, int hour, int minute) {

        DSappliTreeItem alarmItem = null;
        DSappliTreeItem hourItem = null;
        DSappliTreeItem minuteItem = null;

        // Alarms other than A and B return here. Both A and B need all three time items in the
        // tree.
        if (alarm == Alarm.A) {
            alarmItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME);
            hourItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_HOUR);
            minuteItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_TIME_MINUTE);
        } else if (alarm == Alarm.B) {
            alarmItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME);
            hourItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_HOUR);
            minuteItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_TIME_MINUTE);
        }
        else {
            return;
        }

        // Hour and minute items get plain integers, while the combined time item gets one
        // presenter built from both values.
        hourItem.applyPresenter(new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.INTEGER, hour));
        minuteItem.applyPresenter(new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.INTEGER, minute));
        alarmItem.applyPresenter(SettingPresenterFactory.createAlarmTimePresenter(hour, minute));

        // All three items take the enabled state as their value, so they follow the alarm's on/off
        // switch together.
        alarmItem.setValue(onoff);
        hourItem.setValue(onoff);
        minuteItem.setValue(onoff);

        // Only the combined time item is notified, not the hour or minute items and not its
        // parent. This happens even when called from applyAlarmData, which has no way to suppress
        // it.
        alarmItem.setChanged();
        alarmItem.notifyObservers();
    }

    /**
     * Apply alarm repeate.
     */
    private void applyAlarmRepeat(Alarm alarm, boolean onoff, Repeat repeat, boolean update) {

        DSappliTreeItem alarmItem = null;
        DSappliTreeItem repeatItem = null;

        if (alarm == Alarm.A) {
            alarmItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA);
            repeatItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_REPEAT);
        } else if (alarm == Alarm.B) {
            alarmItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB);
            repeatItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_REPEAT);
        } else {
            return;
        }

        // The repeat presenter goes on the repeat item, and its value follows the enabled state.
        // Notification depends on update, as in applyAlarmVolume.
        repeatItem.applyPresenter(SettingPresenterFactory.createRepeatPresenter(repeat));
        repeatItem.setValue(onoff);

        if (update) {
            notifyItemChanged(repeatItem);
        }
    }

    /**
     * Apply alarm sound source.
     */
    private void applyAlarmSource(Alarm alarm, boolean onoff, SoundSource soundSource, BandNumber band, int presetNum) {

        DSappliTreeItem aSource = null;
        DSappliTreeItem sBluetooth = null;
        DSappliTreeItem sBuzzer = null;
        DSappliTreeItem sUsb = null;
        DSappliTreeItem sFm = null;
        DSappliTreeItem sAm = null;
        DSappliTreeItem sDab = null;

        // Alarms other than A and B return here. Missing preset items stay null and are checked
        // wherever they are used.
        if (alarm == Alarm.A) {
            aSource = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE);
            sBluetooth = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BLUETOOTH);
            sBuzzer = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_BUZZER);
            sUsb = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_USB);
            sFm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_FM_PRESET);
            sAm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_AM_PRESET);
            sDab = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET);
        } else if (alarm == Alarm.B) {
            aSource = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE);
            sBluetooth = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BLUETOOTH);
            sBuzzer = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_BUZZER);
            sUsb = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_USB);
            sFm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_FM_PRESET);
            sAm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_AM_PRESET);
            sDab = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET);
        } else {
            return;
        }

        // The three fixed source items always get true, whatever onoff says.
        sBluetooth.setValue(true);
        sBuzzer.setValue(true);
        sUsb.setValue(true);

        // For a tuner source, only the preset item of the matching band receives the preset
        // number. A band other than FM, AM or DAB ends the method here, so the summary item, the
        // selection marks and the notifications are all skipped. A null band throws
        // NullPointerException from the switch.
        if (soundSource == SoundSource.TUNER_PRESET) {
            switch (band) {
                case FM:
                    if (sFm != null) {
                        sFm.applyPresenter(SettingPresenterFactory.createPresetPresenter(presetNum));
                    }
                    break;
                case AM:
                    if (sAm != null) {
                        sAm.applyPresenter(SettingPresenterFactory.createPresetPresenter(presetNum));
                    }
                    break;
                case DAB:
                    if (sDab != null) {
                        sDab.applyPresenter(SettingPresenterFactory.createPresetPresenter(presetNum));
                    }
                    break;
                default:
                    return;
            }
        }

        // The identifier passed to the summary presenter names the child item for the chosen
        // source. When the preset item is missing from the tree, the constant for that alarm and
        // band is used instead. For example, alarm B with TUNER_PRESET and band AM, and no AM
        // item, gives CLOCKTIMER_ALARMB_SOURCE_AM_PRESET. Sources not listed fall to the buzzer
        // item.
        DSappliSettingIdentifier identifier;
        switch (soundSource) {
            case TUNER_PRESET:
                if (band == BandNumber.FM) {
                    identifier = (sFm != null) ? sFm.getIdentifier() : (alarm == Alarm.A
                            ? DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_FM_PRESET
                            : DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_FM_PRESET);
                } else if (band == BandNumber.AM) {
                    identifier = (sAm != null) ? sAm.getIdentifier() : (alarm == Alarm.A
                            ? DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_AM_PRESET
                            : DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_AM_PRESET);
                } else if (band == BandNumber.DAB) {
                    identifier = (sDab != null) ? sDab.getIdentifier() : (alarm == Alarm.A
                            ? DSappliSettingIdentifier.CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET
                            : DSappliSettingIdentifier.CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET);
                } else {
                    identifier = sFm.getIdentifier();
                }
                break;
            case MOBILE_DEVICE_MUSIC:
                identifier = sBluetooth.getIdentifier();
                break;
            case USB_AUDIO:
                identifier = sUsb.getIdentifier();
                break;
            case BUZZER:
            default:
                identifier = sBuzzer.getIdentifier();
                break;
        }
        // The summary presenter is applied first, then the selection mark moves to the child that
        // matches the same source and band.
        aSource.applyPresenter(SettingPresenterFactory.createSoundSourcePresenter(soundSource, presetNum, identifier));
        resetSourceSelection(alarm, soundSource, band);

        // The summary follows the enabled state, while preset items that exist always get true,
        // like the fixed source items.
        aSource.setValue(onoff);
        if (sFm != null) {
            sFm.setValue(true);
        }
        if (sAm != null) {
            sAm.setValue(true);
        }
        if (sDab != null) {
            sDab.setValue(true);
        }

        // When a preset item exists for the tuner band, it is notified first and the summary item
        // after it. Otherwise only the summary item is notified. Each call also notifies the
        // item's direct parent.
        if ((soundSource == SoundSource.TUNER_PRESET) && (band == BandNumber.FM) && (sFm != null)) {
            notifyItemChanged(sFm);
            notifyItemChanged(aSource);
        } else if ((soundSource == SoundSource.TUNER_PRESET) && (band == BandNumber.AM) && (sAm != null)) {
            notifyItemChanged(sAm);
            notifyItemChanged(aSource);
        } else if ((soundSource == SoundSource.TUNER_PRESET) && (band == BandNumber.DAB) && (sDab != null)) {
            notifyItemChanged(sDab);
            notifyItemChanged(aSource);
        } else {
            notifyItemChanged(aSource);
        }
    }

    /**
     * Apply alarm data.
     */
    private void applyAlarmData(DSappliAlarmData data) {

        DSappliTreeItem alarm = null;
        DSappliTreeItem onoff = null;

        // Alarms other than A and B are ignored, so none of the helpers below run for them.
        if (data.alarm == Alarm.A) {
            alarm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA);
            onoff = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_ONOFF);
        } else if (data.alarm == Alarm.B) {
            alarm = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB);
            onoff = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_ONOFF);
        } else {
            return;
        }

        // The on/off item holds the enabled flag in its presenter and always gets true as its
        // value, unlike the other alarm items, whose value follows data.enabled. isAlarmOn reads
        // this presenter later, so an alarm must pass through here before its update methods are
        // used.
        onoff.applyPresenter(new DSappliSettingPresenter(data.enabled));
        onoff.setValue(true);

        // Time, repeat, volume and source are filled in that order from one read. Repeat and
        // volume skip their own notification, while time and source notify themselves. The alarm
        // group item is then notified once for all of them.
        applyAlarmTime(data.alarm, data.enabled, data.hour, data.minute);
        applyAlarmRepeat(data.alarm, data.enabled, data.repeat, false);
        applyAlarmVolume(data.alarm, data.enabled, data.volume, false);
        applyAlarmSource(data.alarm, data.enabled, data.soundSource, data.band, data.presetNumber);

        alarm.setChanged();
        alarm.notifyObservers();
    }

    /**
     * Apply date display format.
     */
    private void applyDateDisplayFormat(DateDisplayFormat displayFormat) {

        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_DATETIME_FORMAT);

        // Only MM_DD and DD_MM change the item; any other format leaves its previous presenter and
        // value in place. Nothing is notified here, because refreshAll notifies the date-time
        // group afterwards.
        switch (displayFormat) {
            case MM_DD:
            case DD_MM:
                treeItem.applyPresenter(SettingPresenterFactory.createDateDisplayFormatPresenter(displayFormat));
                treeItem.setValue(true);
                break;

            default:
                break;
        }
    }

    /**
     * Apply time zone.
     */
    private void applyTimeZone(TimeZone timeZone) {

        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_DATETIME_TIMEZONE);

        // Only TIMEZONE_0 to TIMEZONE_7 are applied; any other value leaves the item as it was. As
        // with the other date-time helpers, no observer is notified here.
        switch (timeZone) {

            case TIMEZONE_0:
            case TIMEZONE_1:
            case TIMEZONE_2:
            case TIMEZONE_3:
            case TIMEZONE_4:
            case TIMEZONE_5:
            case TIMEZONE_6:
            case TIMEZONE_7:
                treeItem.applyPresenter(SettingPresenterFactory.createTimeZonePresenter(timeZone));
                treeItem.setValue(true);
                break;

            default:
                break;
        }
    }

    /**
     * Marks and notifies the item, then its direct parent if it has one; higher ancestors are not
     * notified. It is static because it touches only the given item.
     */
    private static void notifyItemChanged(DSappliTreeItem item) {
        item.setChanged();
        item.notifyObservers();
        if (item.getParent() != null) {
            item.getParent().setChanged();
            item.getParent().notifyObservers();
        }
    }

    /**
     * Reads the enabled flag back from the on/off item's presenter, which applyAlarmData sets in
     * this class. The cast expects that presenter to be a DSappliSettingPresenter. Alarms other
     * than A and B count as off.
     */
    private boolean isAlarmOn(Alarm alarm) {
        DSappliTreeItem onoff = null;
        if (alarm == Alarm.A) {
            onoff = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMA_ONOFF);
        } else if (alarm == Alarm.B) {
            onoff = items.get(DSappliSettingIdentifier.CLOCKTIMER_ALARMB_ONOFF);
        } else {
            return false;
        }

        DSappliSettingPresenter presenter = (DSappliSettingPresenter)onoff.getPresenter();
        return presenter.getBooleanValue();
    }

    /**
     * Records the app-side sync preference in the sync item and always sets its value to true. It
     * sends no notification; refreshAll notifies the date-time group afterwards.
     */
    private void applyDateTimeSync(boolean sync) {
        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_DATETIME_SYNC);
        treeItem.applyPresenter(new DSappliSettingPresenter(sync));
        treeItem.setValue(true);
    }

    /**
     * Stores the device's automatic summer time flag in the presenter with value true. It sends no
     * notification, like the other date-time helpers.
     */
    private void applyAutoSummerTime(boolean autoSummerTime) {
        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.CLOCKTIMER_DATETIME_AUTOSUMMERTIME);
        treeItem.applyPresenter(new DSappliSettingPresenter(autoSummerTime));
        treeItem.setValue(true);
    }

    /**
     * @brief All settings refresh.
     */
    public void refreshAll() {

        // Runs the reads on a ThreadProvider worker so device access does not block the caller.
        // The method returns before any value is read.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {

                // Walks every indexed item but acts only on the SOUND, alarm A, alarm B and
                // date-time identifiers. ConcurrentHashMap gives no fixed iteration order, so
                // these groups may refresh in any order.
                for (Map.Entry<DSappliSettingIdentifier, DSappliTreeItem> entry : items.entrySet()) {

                    DSappliSettingIdentifier settingId = entry.getKey();

                    switch (settingId) {
                        case ROOT:
                            break;

                        case SOUND: {
                            // readSoundSettings fills the list: index 0 is MEGA BASS and index 1
                            // is MEGA XPAND. It must add at least two entries, or get throws
                            // IndexOutOfBoundsException.
                            List<Boolean> values = new ArrayList<Boolean>();
                            soundSetting.readSoundSettings(values);
                            setMegaBass(values.get(0));
                            setMegaXpand(values.get(1));
                            // The two setters do not notify, so the SOUND group item is notified
                            // once after both values are in.
                            DSappliTreeItem treeItem = items.get(settingId);
                            treeItem.setChanged();
                            treeItem.notifyObservers();
                        }
                        break;

                        case CLOCKTIMER_ALARMA: {
                            // Each alarm is read into fresh data and applied through the same path
                            // refreshAlarm uses.
                            DSappliAlarmData data = new DSappliAlarmData(Alarm.A);
                            alarmSetting.readAlarmSetting(Alarm.A, data);
                            applyAlarmData(data);
                        }
                        break;

                        case CLOCKTIMER_ALARMB: {
                            DSappliAlarmData data = new DSappliAlarmData(Alarm.B);
                            alarmSetting.readAlarmSetting(Alarm.B, data);
                            applyAlarmData(data);
                        }
                        break;

                        case CLOCKTIMER_DATETIME: {
                            // The app preference sets the sync item's value and also decides
                            // whether the device clock is synced now. Syncing runs before the
                            // clock options are read.
                            boolean doSync = AppSettingsPreference.isDateTimeSyncEnabled();
                            applyDateTimeSync(doSync);
                            if (doSync) {
                                dateClockSync.syncClock();
                            }

                            Map<AccessoryClockOption, DSClockOptionInfo> map = new HashMap<>();
                            // readClockSetting fills the map by option. An option missing from the
                            // map leaves its item unchanged. Each entry that is present is cast to
                            // the subclass for its key, so a mismatched entry throws
                            // ClassCastException.
                            clockSetting.readClockSetting(map);

                            // AUTO_DST
                            {
                                DSClockOptionInfo info = map.get(AccessoryClockOption.AUTO_DST);
                                if (info != null) {
                                    DSClockOptionInfoAutoDst autoDstInfo = (DSClockOptionInfoAutoDst) info;
                                    applyAutoSummerTime(autoDstInfo.isAutoDst());
                                }
                            }

                            // DATE_DISPLAY_FORMAT
                            {
                                DSClockOptionInfo info = map.get(AccessoryClockOption.DATE_DISPLAY_FORMAT);
                                if (info != null) {
                                    DSClockOptionInfoDateDisplayFormat displayFormatInfo = (DSClockOptionInfoDateDisplayFormat) info;
                                    applyDateDisplayFormat(displayFormatInfo.getDateDisplayFormat());
                                }
                            }

                            // TIME_ZONE
                            {
                                DSClockOptionInfo info = map.get(AccessoryClockOption.TIME_ZONE);
                                if (info != null) {
                                    DSClockOptionInfoTimeZone timeZoneInfo = (DSClockOptionInfoTimeZone) info;
                                    applyTimeZone(timeZoneInfo.getTimeZone());
                                }
                            }

                            // The option helpers do not notify, so the date-time group item is
                            // notified once after all of them.
                            DSappliTreeItem treeItem = items.get(settingId);
                            treeItem.setChanged();
                            treeItem.notifyObservers();
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    public void refreshAlarm(Alarm alarm) {
        // Reads one alarm on a ThreadProvider worker and applies it the way refreshAll does for
        // that alarm, including the group notification. Alarms other than A and B change nothing
        // in the tree.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                DSappliAlarmData data = new DSappliAlarmData(alarm);
                alarmSetting.readAlarmSetting(alarm, data);
                applyAlarmData(data);
            }
        });
    }


    /**
     * @brief Update Alarm volume.
     */
    public void updateAlarmVolume(Alarm alarm, int volume) {
        SpLog.debug(TAG, "updateAlarmVolume() : Alarm = " + alarm.name()
                + ", volume = " + volume);
        // Runs on the caller's thread, unlike the refresh methods. The enabled state comes from
        // the tree rather than the device, so applyAlarmData must have run for this alarm first.
        applyAlarmVolume(alarm, isAlarmOn(alarm), volume, true);
    }

    /**
     * @brief Update Alarm time.
     */
    public void updateAlarmTime(Alarm alarm, int hour, int minute) {
        SpLog.debug(TAG, "updateAlarmTime() : Alarm = " + alarm.name()
                + ", hour = " + hour + ", minute = " + minute);
        // There is no update flag here: applyAlarmTime always notifies only the combined time
        // item.
        applyAlarmTime(alarm, isAlarmOn(alarm), hour, minute);
    }

    /**
     * @brief Update Alarm repeat.
     */
    public void updateAlarmRepeat(Alarm alarm, Repeat repeat) {
        SpLog.debug(TAG, "updateAlarmRepeat() : Alarm = " + alarm.name()
                + ", repeat = " + repeat.name());
        // Passes true so the repeat item and its parent are notified immediately.
        applyAlarmRepeat(alarm, isAlarmOn(alarm), repeat, true);
    }

    /**
     * @brief Update Alarm Sound Source.
     */
    public void updateAlarmSource(Alarm alarm, SoundSource source, BandNumber band, int presetNum) {
        SpLog.debug(TAG, "updateAlarmSource() : Alarm = " + alarm.name()
                + ", source = " + source.name());
        // Only the alarm and the source are logged; band and preset number go straight to
        // applyAlarmSource, which does its own notification.
        applyAlarmSource(alarm, isAlarmOn(alarm), source, band, presetNum);
    }

    /**
     * Applies the value of MEGA BASS to its setting item.
     */
    public void setMegaBass(boolean on) {
        // The value is always true, and the flag itself lives in the presenter. Nothing is
        // notified: refreshAll notifies the SOUND item after both setters, so a call from anywhere
        // else brings no observer update from this method alone.
        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.SOUND_MEGABASS);
        treeItem.applyPresenter(new DSappliSettingPresenter(on));
        treeItem.setValue(true);
    }

    /**
     * Applies the value of MEGA XPAND to its setting item.
     */
    public void setMegaXpand(boolean on) {
        // Same pattern as setMegaBass for the MEGA XPAND item: presenter holds the flag, value is
        // true, and there is no notification.
        DSappliTreeItem treeItem = items.get(DSappliSettingIdentifier.SOUND_MEGAXPAND);
        treeItem.applyPresenter(new DSappliSettingPresenter(on));
        treeItem.setValue(true);
    }
}
