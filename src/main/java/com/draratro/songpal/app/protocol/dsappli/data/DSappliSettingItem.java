/*
 * A node of the settings tree built from a DSappliSettingIdentifier. Nodes come from two
 * factories: createItem makes a leaf, and createWithChildren makes a directory whose child list
 * addChild fills. getPresenters builds the selectable options for a node from its display type and
 * then from its identifier. For preset types it queries GetTunerPresets through the DSappli set by
 * setAppli, so setAppli must come first.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import com.draratro.songpal.app.missions.dsappli.GetTunerPresets;
import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.protocol.dsappli.SettingPresenterFactory;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetBase;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class DSappliSettingItem {

    /**
     * A leaf has no child list: addChild ignores items added to it, and getChildren must not be
     * called on it.
     */
    public static DSappliSettingItem createItem(
            final DSappliSettingIdentifier identifier) {
        return new DSappliSettingItem(identifier, false, false);
    }

    public static DSappliSettingItem createWithChildren(
            final DSappliSettingIdentifier identifier) {
        return new DSappliSettingItem(identifier, true, false);
    }

    /**
     * On a leaf, this only logs a warning and drops the item.
     */
    public void addChild(final DSappliSettingItem item) {
        if (mChildren == null) {
            SpLog.warn(TAG, "mChildren == null");
            return;
        }

        mChildren.add(item);
    }

    /**
     * これを利用するクライアントクラスのタイミングで設定する必要があります。
     *
     * @param appli アプリ
     */
    public void setAppli(DSappli appli) {
        this.appli = appli;
    }

    public void setLabelled(boolean labelled) {
        this.labelled = labelled;
    }

    public boolean isExpandable() {
        // Both factories pass false for inlineChild, so flat is always false and expandability
        // comes down to having a child list.
        return mChildren != null && !flat;
    }

    public List<DSappliSettingItem> getChildren() {
        // Returns a copy, so changing the returned list leaves the tree unchanged. Copying a null
        // list throws NullPointerException, so call this only on items built with
        // createWithChildren.
        return new ArrayList<>(mChildren);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isLabelled() {
        return labelled;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * DS appliアイテムに対応するPresenterを取得します。
     *
     * @return 見せる代行クラス
     */
    public List<DSappliSettingPresenter> getPresenters() {
        // Each call builds a new list. The first switch adds boolean or tuner-preset options by
        // display type, and the second adds fixed options by identifier. For example,
        // CLOCKTIMER_DATETIME_FORMAT is ENUM, so the first switch adds nothing and the second adds
        // two entries. Preset cases query GetTunerPresets again on every call.
        List<DSappliSettingPresenter> presenters = new ArrayList<>();
        switch (identifier.getDisplayType()) {
            case BOOLEAN:
                // The options are listed in the order true, false.
                presenters.add(new DSappliSettingPresenter(true));
                presenters.add(new DSappliSettingPresenter(false));
                break;
            case PRESET_FM:
                GetTunerPresets getTunerPresets = GetTunerPresets.create(appli);
                List<DSTunerPresetBase> fmPresets = getTunerPresets.getPresets(
                        GetTunerPresets.BandType.FM);

                for (DSTunerPresetBase item : fmPresets) {
                    // The cast expects each FM entry to be an analog preset; any other subclass
                    // throws ClassCastException.
                    DSTunerPresetAnalog rawPreset = (DSTunerPresetAnalog) item;
                    presenters.add(SettingPresenterFactory.createMhz(
                            rawPreset.getFrequency(),
                            rawPreset.getPresetNumber()));
                }
                break;
            case PRESET_AM:
                GetTunerPresets getTunerPresets3 = GetTunerPresets.create(appli);
                List<DSTunerPresetBase> amPresets = getTunerPresets3.getPresets(
                        GetTunerPresets.BandType.AM);
                for (DSTunerPresetBase item : amPresets) {
                    DSTunerPresetAnalog rawPreset = (DSTunerPresetAnalog) item;
                    presenters.add(SettingPresenterFactory.createKhz(
                            rawPreset.getFrequency(),
                            rawPreset.getPresetNumber()));
                }
                break;

            case PRESET_DAB:
                GetTunerPresets getTunerPresets2 = GetTunerPresets.create(appli);
                List<DSTunerPresetBase> dabPresets = getTunerPresets2.getDabPresets();

                for (DSTunerPresetBase item : dabPresets) {
                    DSTunerPresetDab rawPreset = (DSTunerPresetDab) item;
                    // DAB presets also go through createMhz, so their frequency is shown with two
                    // decimal digits in MHz.
                    presenters.add(SettingPresenterFactory.createMhz(
                            rawPreset.getFrequency(), rawPreset.getPresetNumber()));
                }
                break;
            default:
                break;
        }

        switch (identifier) {

            case CLOCKTIMER_DATETIME_FORMAT:
                presenters.add(SettingPresenterFactory.createDateFormat(DateDisplayFormat.MM_DD));
                presenters.add(SettingPresenterFactory.createDateFormat(DateDisplayFormat.DD_MM));
                break;
            case CLOCKTIMER_DATETIME_TIMEZONE:
                // The eight zones are added in enum order from TIMEZONE_0 to TIMEZONE_7.
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_0));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_1));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_2));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_3));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_4));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_5));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_6));
                presenters.add(SettingPresenterFactory.createTimeZone(TimeZone.TIMEZONE_7));
                break;
            case CLOCKTIMER_ALARMA_TIME_HOUR:
            case CLOCKTIMER_ALARMB_TIME_HOUR:
                // 0 to 23 inclusive gives 24 hour options.
                for (int i = 0; i <= 23; i++) {
                    presenters.add(new DSappliSettingPresenter(
                            DSappliSettingPresenter.ValuePattern.INTEGER, i));
                }
                break;
            case CLOCKTIMER_ALARMA_TIME_MINUTE:
            case CLOCKTIMER_ALARMB_TIME_MINUTE:
                // 0 to 59 inclusive gives 60 minute options.
                for (int i = 0; i <= 59; i++) {
                    presenters.add(new DSappliSettingPresenter(
                            DSappliSettingPresenter.ValuePattern.INTEGER, i));
                }
                break;
            case CLOCKTIMER_ALARMA_REPEAT:
            case CLOCKTIMER_ALARMB_REPEAT:
                // ONE_DAY is not offered, so users can pick only from these three repeat modes.
                presenters.add(SettingPresenterFactory.createRepeat(Repeat.EVERY_DAY));
                presenters.add(SettingPresenterFactory.createRepeat(Repeat.WEEK_DAY));
                presenters.add(SettingPresenterFactory.createRepeat(Repeat.WEEK_END));
                break;
            case CLOCKTIMER_ALARMA_VOLUME:
            case CLOCKTIMER_ALARMB_VOLUME:
                // 0 to 0x00FF inclusive gives 256 volume steps.
                for (int i = 0; i <= 0x00FF; i++) {
                    presenters.add(new DSappliSettingPresenter(
                            DSappliSettingPresenter.ValuePattern.INTEGER, i));
                }
                break;
            default:
                break;
        }
        return presenters;
    }

    public DSappliDisplayType getDisplayType() {
        return this.identifier.getDisplayType();
    }

    public int getResourceId() {
        return this.identifier.getResourceId();
    }

    public boolean isLabel() {
        return (this.identifier.getDisplayType() == DSappliDisplayType.LABEL);
    }

    public DSappliSettingIdentifier getIdentifier() {
        return identifier;
    }

    private static final String TAG = DSappliSettingItem.class.getSimpleName();

    /**
     * Null marks a leaf and a list marks a directory; the field is fixed at construction.
     */
    private final List<DSappliSettingItem> mChildren;

    private DSappliSettingIdentifier identifier;

    private final boolean flat;

    /**
     * Starts true for LABEL display types and can be changed later with setLabelled.
     */
    private boolean labelled;

    private boolean editable;

    /**
     * This is the device handle that the preset branches of getPresenters pass to
     * GetTunerPresets.create.
     */
    private DSappli appli;

    private DSappliSettingItem(DSappliSettingIdentifier identifier,
                               boolean hasChildren,
                               boolean inlineChild) {
        this.identifier = identifier;

        if (hasChildren) {
            mChildren = new ArrayList<>();
        } else {
            mChildren = null;
        }

        this.flat = inlineChild;
        // LABEL items are marked labelled from the start, so isLabelled agrees with isLabel until
        // setLabelled changes it.
        if (identifier.getDisplayType() == DSappliDisplayType.LABEL) {
            setLabelled(true);
        }

    }
}
