/*
 * Wraps one DSappliSettingItem as a node of the generic settings tree and derives the node's
 * enabled state, displayed value and display type from that item. When the view hands it a new
 * value through applyPresenter, it stores the presenter and forwards the change to the shared
 * DSappliTreeChanger by matching the setting identifier. setChanger must therefore have been
 * called before any dispatched identifier arrives. The changer in turn reads sibling items'
 * presenters and flips their enabled state through setValue.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.protocol.dsappli.data.Alarm;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliDisplayType;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingIdentifier;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingItem;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.SoundSource;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class DSappliTreeItem extends TreeItem<DSappliTreeItem, DSappliSettingPresenter> {
    private static final String TAG = DSappliTreeItem.class.getSimpleName();
    private final DSappliSettingItem settingItem;
    private DSappliTreeChanger changer;
    private DSappliSettingPresenter presenter;

    /**
     * Expandable settings start labelled and leaves start unlabelled. Since isEnabled reports the
     * labelled flag, leaf items stay disabled until setValue(true) is called. The choice follows
     * settingItem.isExpandable(), not the expandable argument passed to the parent.
     */
    public DSappliTreeItem(DSappliTreeItem parent, DSappliSettingItem item, boolean expandable) {
        super(parent, expandable);

        settingItem = item;
        if (settingItem.isExpandable()) {
            // ノードなので常に有効
            settingItem.setLabelled(true);
        } else {
            settingItem.setLabelled(false);
        }
    }

    @Override
    public Presenter getTitlePresenter() {
        // A new ResourcePresenter is built from the setting's resource id on every call.
        return new ResourcePresenter(settingItem.getResourceId());
    }

    public void setChanger(DSappliTreeChanger changer) {
        this.changer = changer;
    }

    /**
     * Stores a value without dispatching any device change, unlike applyPresenter.
     */
    public void setPresenter(DSappliSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void applyPresenter(Presenter val) {
        // Values of any other presenter type are logged and dropped, leaving the stored presenter
        // unchanged.
        if (!(val instanceof DSappliSettingPresenter)) {
            SpLog.warn(TAG, "val is not DSappliSettingPresenter");
        } else {
            DSappliSettingPresenter dSappliSettingPresenter = (DSappliSettingPresenter) val;
            // Stored before dispatch, so later changer calls that read this item from its map,
            // such as the other sound flag, see the new value.
            presenter = dSappliSettingPresenter;

            switch (settingItem.getIdentifier()) {
                case SOUND_MEGABASS:
                    changer.changeSoundMegabass2(dSappliSettingPresenter.getBooleanValue());
                    break;

                case SOUND_MEGAXPAND:
                    changer.changeSoundMegaXpand2(dSappliSettingPresenter.getBooleanValue());
                    break;

                case CLOCKTIMER_DATETIME_SYNC:
                    changer.changeClockSync2(dSappliSettingPresenter.getBooleanValue());
                    break;

                case CLOCKTIMER_DATETIME_FORMAT:
                    changer.changeClockDateDisplayFormat2(dSappliSettingPresenter.getDateDisplayFormat());
                    break;

                case CLOCKTIMER_DATETIME_TIMEZONE:
                    changer.changeClockTimezone2(dSappliSettingPresenter.getTimeZone());
                    break;

                case CLOCKTIMER_DATETIME_AUTOSUMMERTIME:
                    changer.changeClockAutoSummertime2(dSappliSettingPresenter.getBooleanValue());
                    break;

                case CLOCKTIMER_ALARMA_ONOFF:
                    changer.changeAlarmOnOff(Alarm.A, dSappliSettingPresenter.getBooleanValue());
                    break;

                // The time entry passes no value of its own; the changer reads hour and minute
                // from their separate items.
                case CLOCKTIMER_ALARMA_TIME:
                    changer.changeAlarmTime(Alarm.A);
                    break;

                case CLOCKTIMER_ALARMA_REPEAT:
                    changer.changeAlarmRepeat(Alarm.A, dSappliSettingPresenter.getRepeat());
                    break;

                case CLOCKTIMER_ALARMA_VOLUME:
                    changer.changeAlarmVolume(Alarm.A, dSappliSettingPresenter.getIntegerValue());
                    break;

                // Non-tuner sources send no band and preset 0. Tuner presets take the band from
                // the identifier and the number from the presenter.
                case CLOCKTIMER_ALARMA_SOURCE_BUZZER:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.BUZZER, null, 0);
                    break;

                case CLOCKTIMER_ALARMA_SOURCE_BLUETOOTH:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.MOBILE_DEVICE_MUSIC, null, 0);
                    break;

                case CLOCKTIMER_ALARMA_SOURCE_USB:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.USB_AUDIO, null, 0);
                    break;

                case CLOCKTIMER_ALARMA_SOURCE_FM_PRESET:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.TUNER_PRESET, BandNumber.FM, dSappliSettingPresenter.getPresetNumber());
                    break;

                case CLOCKTIMER_ALARMA_SOURCE_AM_PRESET:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.TUNER_PRESET, BandNumber.AM, dSappliSettingPresenter.getPresetNumber());
                    break;

                case CLOCKTIMER_ALARMA_SOURCE_DAB_PRESET:
                    changer.changeAlarmSoundSource(Alarm.A, SoundSource.TUNER_PRESET, BandNumber.DAB, dSappliSettingPresenter.getPresetNumber());
                    break;

                case CLOCKTIMER_ALARMB_ONOFF:
                    changer.changeAlarmOnOff(Alarm.B, dSappliSettingPresenter.getBooleanValue());
                    break;

                case CLOCKTIMER_ALARMB_TIME:
                    changer.changeAlarmTime(Alarm.B);
                    break;

                case CLOCKTIMER_ALARMB_REPEAT:
                    changer.changeAlarmRepeat(Alarm.B, dSappliSettingPresenter.getRepeat());
                    break;

                case CLOCKTIMER_ALARMB_VOLUME:
                    changer.changeAlarmVolume(Alarm.B, dSappliSettingPresenter.getIntegerValue());
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_BUZZER:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.BUZZER, null, 0);
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_BLUETOOTH:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.MOBILE_DEVICE_MUSIC, null, 0);
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_USB:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.USB_AUDIO, null, 0);
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_FM_PRESET:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.TUNER_PRESET, BandNumber.FM, dSappliSettingPresenter.getPresetNumber());
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_AM_PRESET:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.TUNER_PRESET, BandNumber.AM, dSappliSettingPresenter.getPresetNumber());
                    break;

                case CLOCKTIMER_ALARMB_SOURCE_DAB_PRESET:
                    changer.changeAlarmSoundSource(Alarm.B, SoundSource.TUNER_PRESET, BandNumber.DAB, dSappliSettingPresenter.getPresetNumber());
                    break;

                // Identifiers not listed, such as the alarm hour and minute, only keep the stored
                // presenter and send nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public void setValue(boolean value) {
        if (settingItem != null) {
            settingItem.setLabelled(value);
        }
    }

    @Override
    public Presenter getPresenter() {
        // Label items always show a single space. Other items show the stored presenter, or a
        // placeholder "0" until one is set.
        if (settingItem.isLabel()) {
            return new DirectPresenter(" ");
        } else {
            if (presenter != null) {
                return presenter;
            } else {
                // 値が未設定の間は仮の表示を返す
                return new DirectPresenter("0");
            }
        }
    }

    /**
     * Kept in the setting's editable flag, which isDefaultValue reads back.
     */
    public void setDefaultValue(boolean value) {
        if (settingItem != null) {
            settingItem.setEditable(value);
        }
    }

    @Override
    public boolean isEnabled() {
        // Without a setting item the node counts as enabled, while isDefaultValue gives false in
        // the same case.
        return (settingItem != null) ? settingItem.isLabelled() : true;
    }

    public boolean isDefaultValue() {
        return (settingItem != null) ? settingItem.isEditable() : false;
    }

    @Override
    public boolean isSelectable() {
        // No node in this tree is selectable, whatever its type.
        return false;
    }

    @Override
    public List<DSappliSettingPresenter> getChildPresenters() {
        return settingItem.getPresenters();
    }

    @Override
    public DisplayType getDisplayType() {
        // Expandable items are checked first: a DUAL_PICKER or ALARM_SOUND_SOURCE_TOP node maps to
        // its own display type, and any other expandable node shows as a directory. Leaves map one
        // to one, with a LABEL leaf shown as ALARM_SOURCE_SELECT and INTEGER or any unlisted type
        // shown read-only.
        if (hasChildren()) {
            if (settingItem.getDisplayType() == DSappliDisplayType.DUAL_PICKER) {
                return DisplayType.X_DUAL_PICKER;
            } else if (settingItem.getDisplayType() == DSappliDisplayType.ALARM_SOUND_SOURCE_TOP) {
                return DisplayType.ALARM_SOUND_SOURCE;
            } else {
                return DisplayType.DIRECTORY;
            }
        }

        switch (settingItem.getDisplayType()) {
            case LABEL:
                return DisplayType.ALARM_SOURCE_SELECT;

            case BOOLEAN:
                return DisplayType.CHECK_BOX;

            case ENUM:
                return DisplayType.SELECTION_DIALOG;

            case DUAL_PICKER:
                return DisplayType.X_DUAL_PICKER;

            case SLIDER:
                return DisplayType.X_HORIZONTAL_SLIDER;

            case PRESET_FM:
                return DisplayType.PRESETS_FM;

            case PRESET_AM:
                return DisplayType.PRESETS_AM;

            case PRESET_DAB:
                return DisplayType.PRESETS_DAB;

            case INTEGER:
            default:
                return DisplayType.READ_ONLY;
        }
    }

    public DSappliSettingIdentifier getIdentifier() {
        return settingItem.getIdentifier();
    }

    /**
     * Based on the setting's expandable flag, not on how many children were added, so an
     * expandable setting with no children still counts.
     */
    public boolean hasChildren() {
        return settingItem.isExpandable();
    }
}
