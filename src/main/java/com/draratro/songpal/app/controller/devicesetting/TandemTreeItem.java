/*
 * Wraps one device setting item as a node in the settings tree and links it to the screen and to
 * the device. getDisplayType picks a screen type from the item's assortment first and then from
 * its element's displaying type. applyPresenter turns a value chosen in the UI into a
 * TandemSettingPresenter and sends it through ChangeSetting, choosing the call by the system or
 * sound data type. The update* methods put values reported by the device into each node's cached
 * valuePresenter and then notify observers. The jog dial and equalizer sends read their children's
 * cached presenters, so those children must be updated before a change can be sent.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.tandem.ChangeSetting;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.data.TdmSoundEqInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmSoundEqOption;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DirectExecutePresenter;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.DirectExecution;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemSetupDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.SoundControlDataType;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TandemTreeItem extends TreeItem<TandemTreeItem, TandemSettingPresenter> {
    private static final String TAG = TandemTreeItem.class.getSimpleName();

    /**
     * Receives every outgoing change; applyPresenter is the only method that calls it.
     */
    private final ChangeSetting changeSetting;
    private final TdmSettingItem settingItem;
    /**
     * Current value of the setting. It stays null until the first updatePresenter on a
     * non-directory node, and applyPresenter treats null as "no value known yet".
     */
    private TandemSettingPresenter valuePresenter;
    private Presenter titlePresenter;
    /**
     * Summary text. If the setting item supplies a secondary presenter, that presenter is locked
     * in and setFixedPresenter has no effect.
     */
    private Presenter fixedPresenter;
    private DescriptionID descriptionId;
    /**
     * Set only in the constructor, so a fixed presenter taken from the item stays for the life of
     * the node.
     */
    private boolean hasFixedPresenter = false;

    public TandemTreeItem(final TandemTreeItem parent,
                   final Presenter title,
                   final boolean isEnabled,
                   final TdmSettingItem settingItem,
                   final ChangeSetting changeSetting) {
        super(parent, isEnabled);

        this.titlePresenter = title;
        this.settingItem = settingItem;
        this.changeSetting = changeSetting;

        // A secondary presenter from the item wins over anything passed later to
        // setFixedPresenter.
        if (settingItem.getSecondaryPresenter() != null) {
            this.fixedPresenter = settingItem.getSecondaryPresenter();
            hasFixedPresenter = true;
        }
        // This writes the enabled flag that isSelectable returns. An item with at least one child
        // starts enabled, and a leaf starts disabled until setChecked(true) is called.
        if (settingItem.hasChildren() && settingItem.getChildren().size() > 0) {
            settingItem.setEnabled(true);
        } else {
            settingItem.setEnabled(false);
        }
    }

    /**
     * Shows the new value on this node before it is sent, and notifies observers. Jog dial,
     * equalizer and caution direct-select items are skipped, so their cached value still holds the
     * device state. applyPresenter relies on this when it compares the incoming equalizer ID with
     * the current one. It does nothing if no value has arrived from the device yet.
     */
    private void updateSelfIfNeeded(final TandemSettingPresenter presenter) {
        TdmSettingItemIdentifier identifier = settingItem.getIdentifier();
        if (ChangeSetting.isSystemAssortment(identifier)) {
            SystemSetupDataType dataType = ChangeSetting.toSystemSetupDataType(identifier);
            // An identifier that maps to no data type is logged and left alone.
            if (dataType == null) {
                SpLog.warn(TAG, "updateMySelfIfNeeded() : SystemSetupDataType : dataType is null !");
                return;
            }
            switch (dataType) {
                case JOBDIAL:
                    SpLog.debug(TAG, "updateMySelfIfNeeded() : JOBDIAL doesn't have value itself.");
                    return;
            }
        }
        if (ChangeSetting.isSoundAssortment(identifier)) {
            SoundControlDataType dataType = ChangeSetting.toSoundControlDataType(identifier);
            if (dataType == null) {
                SpLog.warn(TAG, "updateMySelfIfNeeded() : SoundControlDataType : dataType is null !");
                return;
            }
            switch (dataType) {
                case ALL_BAND_STEP_DATA:
                    SpLog.debug(TAG, "updateMySelfIfNeeded() : Equalizer settings is not needed to updated here.");
                    return;
                case DIRECT_SELECT_WITH_CAUTION:
                    SpLog.debug(TAG, "updateMySelfIfNeeded() : DirectSelect with caution settings is not needed to updated here.");
                    return;
            }
        }

        // Without a value from the device there is nothing to merge the new value into.
        if (valuePresenter == null) {
            return;
        }

        valuePresenter.update(presenter);

        notifyChanged();
    }

    @Override
    public List<TandemSettingPresenter> getPresenters() {
        // Directories have no value to pick from. Leaf items build a new candidate list from the
        // setting item on every call.
        if (isDirectory()) {
            return Collections.emptyList();
        } else {
            return settingItem.createPresenters();
        }
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Presenter getValuePresenter() {
        // Never returns null. An empty-text placeholder stands in until the device reports a
        // value.
        return valuePresenter != null ? valuePresenter : new DirectPresenter("");
    }

    @Override
    public Presenter getSummaryPresenter() {
        return fixedPresenter;
    }

    @Override
    public Presenter getTitlePresenter() {
        return titlePresenter;
    }

    @Override
    public DisplayType getDisplayType() {
        SpLog.debug(TAG, settingItem.getElement() + " " + settingItem.getIdentifier() + " " + settingItem.getPresenter());

        // The directory check comes first, so a node with child settings opens as a list whatever
        // its assortment or element type.
        if (isDirectory()) {
            return DisplayType.DIRECTORY;
        }

        // Network, diagnostics, volume, sound field, Alexa and pairing assortments get their own
        // screens regardless of element type.
        switch (settingItem.getIdentifier().getAssortment()) {
            case SP_NETWORK:
                return DisplayType.X_NETWORK_SETTING;
            case SP_NETWORK_GHA:
                return DisplayType.X_NETWORK_SETTING_GHA;
            case SP_NETWORK_GHA_OSUSOWAKE:
                return DisplayType.X_NETWORK_SETTING_GHA_OSUSOWAKE;
            case SP_INTERNET_DIAGNOSTICS:
                return DisplayType.X_INTERNET_DIAGNOSTICS;
            case SP_WIFI_STRENGTH_DIAGNOSTICS:
                return DisplayType.X_WIFI_STRENGTH_DIAGNOSTICS;
            case SP_VOLUME_DIALOG:
                return DisplayType.VOLUME_DIALOG;
            case SOUND_SOUND_FIELD:
                return DisplayType.SOUND_FIELD_LIST;
            case SYSTEM_SPEAKER_ACTION_CONTROL:
                // Only the preset sub-category gets the dedicated screen. Other speaker-action
                // targets fall through to the element-based mapping below.
                if (settingItem.getIdentifier().getControlTarget() ==
                        TdmSettingItemIdentifier.SpeakerActionControlTargetIdentifier.SUB_CATEGORY_WITH_PRESET) {
                    return DisplayType.X_SPEAKER_ACTION_CONTROL_SETTING;
                }
                break;
            case SP_ALEXA_SPEAKER_SETTING:
                return DisplayType.X_ALEXA_SPEAKER_SETTING;
            case SP_PAIRING_DEVICE_MANAGEMENT_SETTING:
                return DisplayType.X_PAIRING_DEVICE_MANAGEMENT;
            default:
                // unsupported.
        }

        SettingItemElement elem = settingItem.getElement();
        // An item with no element cannot be mapped, so it falls back to being shown as a
        // directory.
        if (elem == null) {
            SpLog.warn(TAG, "elem == null");
            return DisplayType.DIRECTORY;
        }

        switch (elem.displayingType) {
            case WARP_SLIDER:
                return DisplayType.X_VERTICAL_SLIDER;
            case LATERAL_SLIDER:
                return DisplayType.X_HORIZONTAL_SLIDER;
            case PICKER:
                return DisplayType.PICKER_DOUBLE;
            case UBYTE_TYPE:
                return DisplayType.PICKER_INTEGER;
            case BOOLEAN_TYPE:
                return DisplayType.CHECK_BOX;
            case INTEGER_TYPE:
                return DisplayType.PICKER_INTEGER;
            case ON_OFF_SWITCH:
                return DisplayType.CHECK_BOX;
            case LABEL:
                return DisplayType.READ_ONLY;
            case ITEM_LIST:
            case ITEM_LIST_EX_DESC:
                return DisplayType.SELECTION_DIALOG;
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                return DisplayType.SELECTION_DIALOG_WITH_DIALOG;
            case PLUS_MINUS_BUTTON:
                return DisplayType.READ_ONLY;
            case MULTI_ITEM_LIST:
                return DisplayType.READ_ONLY;
            case DIRECT_EXECUTE:
                return DisplayType.DIRECT_EXECUTE;
            case ZONE_POWER_ON_OFF:
                return DisplayType.READ_ONLY;
            case GMTUTC_ZONE:
                return DisplayType.X_TIME_ZONE;
            case JOG_DIAL:
                return DisplayType.X_LIGHTING_CONTROL;
            case EQUALIZER_BAND:
                return DisplayType.X_EQUALIZER_DIRECTORY;
            case HIGH_LOW:
                return DisplayType.READ_ONLY;
            case FW_UPDATE:
                return DisplayType.X_FW_UPDATE;
            // SOUND_CALIBRATION is the only caution message type handled here. Any other caution
            // type throws instead of returning a display type.
            case DIRECT_SELECT_WITH_CAUTION:
                switch (settingItem.getElement().cautionMsgType) {
                    case SOUND_CALIBRATION:
                        return DisplayType.X_DIRECT_SELECT_SOUND_CALIBRATION;
                    default:
                        throw new IllegalArgumentException("CautionMessageType is wrong. :" + settingItem.getElement().cautionMsgType);
                }
            default:
                // unsupported.
        }

        // Displaying types not listed above are shown read-only.
        return DisplayType.READ_ONLY;
    }

    @Override
    public boolean isSelectable() {
        // Returns the enabled flag set in the constructor or by setChecked.
        if (settingItem != null) {
            return settingItem.isEnabled();
        }
        return true;
    }

    @Override
    public boolean isChangeable() {
        // Items whose setting item has children are never changeable. Otherwise only LABEL
        // elements, or items with no element at all, count as changeable.
        if (settingItem.hasChildren()) {
            return false;
        }
        SettingItemElement elem = settingItem.getElement();
        if (elem == null) {
            return true;
        }
        switch (elem.displayingType) {
            case LABEL:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        if (settingItem != null) {
            settingItem.setEnabled(isChecked);
        }
    }

    /**
     * Accepts three presenter kinds. A TwoFacePresenter carries the value as decimal text in its
     * secondary text. A DirectExecutePresenter triggers a one-shot action. A
     * TandemSettingPresenter is used as it is. Any other kind is logged and dropped.
     */
    @Override
    public void applyPresenter(Presenter presenter) {
        TandemSettingPresenter tsPresenter = null;
        if (presenter instanceof TwoFacePresenter) {
            // For sliders the parsed text is narrowed to a byte: "100" stays 100, but "200"
            // becomes -56. Text that is not a number makes parseInt throw.
            switch (settingItem.getElement().displayingType) {
                case WARP_SLIDER: {
                    byte value = (byte) Integer.parseInt(((TwoFacePresenter) presenter).getSecondaryText());
                    tsPresenter =
                            new TandemSettingPresenter(presenter.getText(), value);
                    break;
                }
                case LATERAL_SLIDER: {
                    byte value = (byte) Integer.parseInt(((TwoFacePresenter) presenter).getSecondaryText());
                    tsPresenter =
                            new TandemSettingPresenter(presenter.getText(), value);
                    break;
                }
                case PICKER: {
                    // PICKER values keep the full int range and are tagged INTEGER.
                    int value = Integer.parseInt(((TwoFacePresenter) presenter).getSecondaryText());
                    tsPresenter =
                            new TandemSettingPresenter(presenter.getText(), value, TandemSettingPresenter.ValuePattern.INTEGER);
                    break;
                }
                default: {
                    // All other displaying types keep the secondary text as a string value.
                    tsPresenter =
                            new TandemSettingPresenter(presenter.getText(), ((TwoFacePresenter) presenter).getSecondaryText());
                }

            }
        } else if (presenter instanceof DirectExecutePresenter) {
            // Only the sound-calibration direct select is handled. The -1 value only carries the
            // DIRECT_EXECUTE pattern.
            switch (getDisplayType()) {

                case X_DIRECT_SELECT_SOUND_CALIBRATION: {
                    tsPresenter = new TandemSettingPresenter(-1, TandemSettingPresenter.ValuePattern.DIRECT_EXECUTE);
                    break;
                }

                default:
                    SpLog.warn(TAG, "unexpected Presenter !");
                    return;
            }
        } else if (presenter instanceof TandemSettingPresenter) {
            tsPresenter = null;
        } else {
            SpLog.warn(TAG, "unexpected Presenter !");
            DebugToast.logDebugMessage(SongPal.getContext(), "unexpected presenter !");
            return;
        }

        TandemSettingPresenter newPresenter;
        if (tsPresenter == null) {
            newPresenter = (TandemSettingPresenter) presenter;
        } else {
            newPresenter = tsPresenter;
        }
        TdmSettingItemIdentifier identifier = settingItem.getIdentifier();
        // Directories never send anything. Only value-bearing nodes reach ChangeSetting.
        if (isDirectory()) {
            // Directory doesn't have any "value".
        } else {
            // The UI is updated first, before the change is sent to the device.
            updateSelfIfNeeded(newPresenter);

            SettingItemElement element = settingItem.getElement();
            switch (element.displayingType) {
                // Items with these types are only logged here and send no change of their own.
                case UBYTE_TYPE:
                case BOOLEAN_TYPE:
                case INTEGER_TYPE:
                    SpLog.debug(TAG, "type = " + element.displayingType.name());
                    break;
                default:
                    // System setup items are sent by system data type and sound items by sound
                    // control data type. An item that is neither sends nothing.
                    if (ChangeSetting.isSystemAssortment(identifier)) {
                        SystemSetupDataType dataType = ChangeSetting.toSystemSetupDataType(identifier);
                        if (dataType == null) {
                            SpLog.warn(TAG, "dataType is null !");
                            return;
                        }
                        switch (dataType) {
                            case NO_EXTRA_DATA:
                                changeSetting.changeNoExtraSystemSetting(identifier, newPresenter.getIntValue());
                                break;
                            case ON_OFF_SELECT:
                                changeSetting.changeOnOffSystemSetting(identifier, newPresenter.getBooleanValue());
                                break;
                            case PICKER:
                                changeSetting.changeIntSystemSetting(identifier, newPresenter.getIntValue());
                                break;
                            case SLIDER_WARP:
                            case SLIDER_LATERAL:
                                changeSetting.changeByteSystemSetting(identifier, newPresenter.getByteValue());
                                break;
                            case DIRECT_EXECUTION:
                                // Only the ANY and FORCE codes lead to a send. Any other result
                                // sends nothing.
                                DirectExecution de = DirectExecution.fromIntCode(newPresenter.getIntValue());
                                switch (de) {
                                    case ANY:
                                        changeSetting.changeDirectExecutionSystemSetting(identifier,
                                                ChangeSetting.DirectExecution.ANY_EXECUTION);
                                        break;
                                    case FORCE:
                                        changeSetting.changeDirectExecutionSystemSetting(identifier,
                                                ChangeSetting.DirectExecution.FORCE_EXECUTION);
                                        break;
                                }
                                break;
                            case LABEL:
                                changeSetting.changeLabelSystemSetting(identifier, newPresenter.getStringValue());
                                break;
                            case GMTUTC_ZONE:
                                changeSetting.changeTimezoneSystemSetting(identifier, newPresenter.getStringValue());
                                break;
                            case JOBDIAL:
                                // Sends the jog dial value together with the switch state of the two children.
                                List<TandemTreeItem> children = getChildren();
                                TandemSettingPresenter jogPresenter = null;
                                TandemSettingPresenter switchPresenter = null;
                                // Only the first two children are inspected, so at least two must
                                // exist. The jog and switch are told apart by displaying type, not
                                // by position.
                                for (int i = 0; i < 2; i++) {
                                    TandemTreeItem c = children.get(i);
                                    SettingItemElement.DisplayingType dispType = c.getSettingItem().getElement().displayingType;
                                    switch (dispType) {
                                        case UBYTE_TYPE: {
                                            // These are the children's cached values. They exist
                                            // only once the children have been updated, for
                                            // example through updateJogDial.
                                            jogPresenter = c.valuePresenter;
                                            break;
                                        }
                                        case BOOLEAN_TYPE:
                                        case ON_OFF_SWITCH: {
                                            switchPresenter = c.valuePresenter;
                                            break;
                                        }
                                    }
                                }
                                // If either child has no cached value yet, or neither child has a
                                // matching type, nothing is sent.
                                if (switchPresenter == null || jogPresenter == null) {
                                    SpLog.warn(TAG, "can't find switch or jog...");
                                    return;
                                }
                                changeSetting.changeJogDialSystemSetting(identifier,
                                        jogPresenter.getIntValue(), switchPresenter.getBooleanValue());
                                break;
                        }
                    } else if (ChangeSetting.isSoundAssortment(identifier)) {
                        SoundControlDataType dataType = ChangeSetting.toSoundControlDataType(identifier);
                        if (dataType == null) {
                            SpLog.warn(TAG, "dataType is null !");
                            return;
                        }
                        switch (dataType) {
                            case NO_EXTRA_DATA:
                                changeSetting.changeNoExtraSoundSetting(identifier, newPresenter.getIntValue());
                                break;
                            case ON_OFF_SELECT:
                                changeSetting.changeOnOffSoundSetting(identifier, newPresenter.getBooleanValue());
                                break;
                            case PICKER_SELECT_VALUE:
                                changeSetting.changeIntSoundSetting(identifier, newPresenter.getIntValue());
                                break;
                            case SLIDER_WARP:
                            case SLIDER_LATERAL:
                                changeSetting.changeByteSoundSetting(identifier, newPresenter.getByteValue());
                                break;
                            case ALL_BAND_STEP_DATA:
                                // Equalizer
                                int id = newPresenter.getIntValue(); // selected ID.
                                // Until the device has reported the current preset, no equalizer
                                // change is sent.
                                if (valuePresenter == null) {
                                    break;
                                }
                                // The same ID as the cached one means the band levels were edited.
                                // In that case every child's band number (valueDigits) and cached
                                // level are sent together. A different ID sends only the new
                                // selection.
                                if (newPresenter.getIntValue() == valuePresenter.getIntValue()) {
                                    // Current EQ data is changed.
                                    List<ChangeSetting.BandStep> data = new ArrayList<>();
                                    for (TandemTreeItem c : getChildren()) {
                                        SettingItemElement e = c.getSettingItem().getElement();
                                        ChangeSetting.BandStep bs = changeSetting.new BandStep();
                                        bs.band = e.valueDigits;
                                        // A single band with no value yet cancels the whole send,
                                        // so a partial band list is never transmitted.
                                        if (c.valuePresenter == null) {
                                            SpLog.warn(TAG, "band value is not available yet...");
                                            return;
                                        }
                                        bs.level = c.valuePresenter.getIntValue();
                                        data.add(bs);
                                    }
                                    changeSetting.changeAllBandStepSoundSetting(identifier, data, id);
                                } else {
                                    // Only select ID is changed.
                                    changeSetting.changeNoExtraSoundSetting(identifier, id);
                                }
                                break;
                            case DIRECT_SELECT_WITH_CAUTION:
                                // The caution direct-select value goes out as an int, like a
                                // picker selection.
                                changeSetting.changeDirectSelectSoundSetting(identifier, newPresenter.getIntValue());
                                break;
                        }
                    }
            }
        }
    }


    public DescriptionID getDescriptionId() {
        return descriptionId;
    }

    public TdmSettingItem getSettingItem() {
        return settingItem;
    }

    /**
     * True only when setDescriptionId was given DESCRIPTION_FOR_BATTERY_INFO.
     */
    public boolean isBatteryInfo() {
        return descriptionId == DescriptionID.DESCRIPTION_FOR_BATTERY_INFO;
    }

    /**
     * Only nodes with tree children can be directories. Jog dial and equalizer nodes hold their
     * own value even though they have children. Speaker action control items are never
     * directories. Items with no element are directories unless they are jog dial or custom
     * equalizer children.
     */
    public boolean isDirectory() {
        if (hasChildren()) {
            SettingItemElement element = settingItem.getElement();
            if (element == null) {
                if (TdmSettingItemIdentifier.Assortment.JOG_DIAL_CHILD.equals(settingItem.getIdentifier().getAssortment())
                        || TdmSettingItemIdentifier.Assortment.CUSTOM_EQ_CHILD.equals(settingItem.getIdentifier().getAssortment())) {
                    return false;
                } else {
                    return true;
                }
            }

            if (settingItem.getIdentifier().getAssortment() == TdmSettingItemIdentifier.Assortment.SYSTEM_SPEAKER_ACTION_CONTROL) {
                return false;
            }

            switch (element.displayingType) {
                case EQUALIZER_BAND:
                case JOG_DIAL:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Ignored when the setting item already supplied a secondary presenter.
     */
    public void setFixedPresenter(Presenter presenter) {
        if (!hasFixedPresenter) {
            fixedPresenter = presenter;
        }
    }

    public void setDescriptionId(DescriptionID descriptionId) {
        this.descriptionId = descriptionId;
    }

    public void setTitlePresenter(Presenter presenter) {
        titlePresenter = presenter;
    }

    /**
     * Stores a value reported by the device. It does not notify observers, so callers such as
     * updateJogDial and updateEqualizerInfo do that after updating all nodes.
     */
    public void updatePresenter(TandemSettingPresenter presenter) {
        if (isDirectory()) {
            // no operation because of no value.
            return ;
        }

        if (valuePresenter == null) {
            // The presenter is created lazily on the first update, from the setting item.
            valuePresenter = settingItem.createPresenter();
        }
        if (valuePresenter == null) {
            SpLog.warn(TAG, "-- fail to create Presenter !");
            return;
        }
        // If update fails, the previous value stays in place.
        if (!valuePresenter.update(presenter)) {
            SpLog.warn(TAG, "update() : FAIL !");
            return;
        }
    }

    /**
     * Sets each band child's title to its option value, looked up by the child's valueDigits. The
     * map needs an entry for every child's band number; a missing key leaves a null option, and
     * reading its value throws.
     */
    public void updateEqualizerOptions(Map<Integer, TdmSoundEqOption> options) {
        List<TandemTreeItem> children = getChildren();

        for (TandemTreeItem child : children) {
            SettingItemElement element = child.getSettingItem().getElement();
            int index = element.valueDigits;
            TdmSoundEqOption option = options.get(index);
            String text = Integer.toString(option.value);
            TandemSettingPresenter p = new TandemSettingPresenter(text, text);
            child.setTitlePresenter(p);
        }
        setChanged();
        notifyObservers();
    }

    public void updateEqualizerInfo(Map<Integer, TdmSoundEqInfo> info) {
        List<TandemTreeItem> children = getChildren();

        for (TandemTreeItem child : children) {
            SettingItemElement element = child.getSettingItem().getElement();
            int index = element.valueDigits;
            TdmSoundEqInfo item = info.get(index);

            boolean hasLevelInOptions = false;
            // Finds the candidate whose int value equals the reported level. For example, with
            // candidates -6..6 and a reported level 2, the presenter for 2 is stored.
            for (TandemSettingPresenter presenter : child.getPresenters()) {
                if (item != null && presenter.getIntValue() == item.value) {
                    hasLevelInOptions = true;
                    child.updatePresenter(presenter);
                    break;
                }
            }
            if(!hasLevelInOptions) {
                if(item != null) {
                    SpLog.warn(TAG, "equalizer level is out of candidates. update to min value as a default. "
                            + "bandNum: " + item.order +", level: " + item.value);
                } else {
                    SpLog.warn(TAG, "info is null! "
                            + "equalizer level is out of candidates. update to min value as a default.");
                }
                // A level not among the candidates, or a band missing from the map, falls back to
                // the first candidate. This needs the child to have at least one candidate.
                child.updatePresenter(child.getPresenters().get(0));
            }
        }
        setChanged();
        notifyObservers();
    }

    public void updateEqualizerBand(TandemSettingPresenter presenter) {
        SettingItemElement element = settingItem.getElement();
        // Only EQUALIZER_BAND nodes accept a band value. Other types are logged and left
        // unchanged.
        switch (element.displayingType) {
            case EQUALIZER_BAND:
                updatePresenter(presenter);
                setChanged();
                notifyObservers();
                break;
            default:
                SpLog.error(TAG, "This item isn't EQUALIZER_BAND !!");
                break;
        }
    }

    /**
     * Updates the two children by position: child 0 gets the jog value as UBYTE and child 1 gets
     * the switch state. applyPresenter tells them apart by displaying type, so the order must
     * match. Any child count other than two is rejected without changes.
     */
    public void updateJogDial(int jogValue, boolean switchOnOff) {
        List<TandemTreeItem> children = getChildren();
        if (children.size() != 2) {
            SpLog.warn(TAG, "updateJogDial() : children.size != 2");
            return;
        }
        children.get(0).updatePresenter(
                new TandemSettingPresenter(null, jogValue, TandemSettingPresenter.ValuePattern.UBYTE));
        children.get(1).updatePresenter(
                new TandemSettingPresenter(null, switchOnOff));
        setChanged();
        notifyObservers();
    }
}
