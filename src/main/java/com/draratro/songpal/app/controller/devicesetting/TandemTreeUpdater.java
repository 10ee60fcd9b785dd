/*
 * Keeps a device settings tree in step with what the connected device reports over the tandem
 * protocol. The constructor walks the tree once and fills two lookup maps: items, keyed by
 * assortment, id and value, and subCategoryIds, which maps each selectable choice to the setting
 * id of the item holding it. The four public notification handlers use those maps to find the
 * affected item, update its enabled, checked and description state, and then hand value updates to
 * the UpdateProc constant chosen by the item's displaying type. That constant rebuilds the item's
 * presenter and notifies observers. syncAllItems goes the other way and asks the device for the
 * current value of every indexed item on a worker thread.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ProtocolErrorEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.missions.tandem.TandemSettingValueRequester;
import com.draratro.songpal.app.missions.tandem.initial.TdmSettingItemUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.data.TdmSoundEqInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmSoundEqOption;
import com.draratro.songpal.app.protocol.tandem.util.TandemSettingTypeConverter;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.EnableDisableId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundOption;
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

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TandemTreeUpdater {
    private static final String TAG = "TandemTreeUpdater";

    private final Tandem tandem;
    private final TandemSettingValueRequester valueRequester;

    /**
     * Filled only while the constructor runs, then read by the notification handlers and by the
     * syncAllItems worker thread. Keys are (assortment, combined id, value). Value is 0 except for
     * whole sound control and whole system setup entries, so the lookups must build the same
     * triple.
     */
    private final Map<ItemKey, TandemTreeItem> items = new ConcurrentHashMap<>();

    /**
     * Maps each selectable element to the settingId of the item that holds it.
     */
    private final Map<ItemKey, Integer> subCategoryIds = new ConcurrentHashMap<>();

    /**
     * Assigned after indexItems has run, which is harmless only because indexing never logs;
     * sendSettingLog is the only reader.
     */
    private final RemoteDeviceLog remoteDeviceLog;

    /**
     * Indexing happens here and nowhere else, so items added to the tree later are invisible to
     * every lookup in this class. The root passed in is not indexed itself; only its descendants
     * are.
     */
    TandemTreeUpdater(Tandem tandem, TandemTreeItem rootItem, RemoteDeviceLog remoteDeviceLog) {
        this.tandem = tandem;
        this.valueRequester = new TandemSettingValueRequester(tandem);
        indexItems(rootItem);
        this.remoteDeviceLog = remoteDeviceLog;
    }

    /**
     * Builds the same triple as keyOf, from parts a caller already has, so that lookups made from
     * notification fields match the keys stored at indexing time.
     */
    private ItemKey createKey(TdmSettingItemIdentifier.Assortment assortment,
                              int first,
                              int second) {
        return new ItemKey(assortment, first, second);
    }

    /**
     * Key under which a tree item is stored in items: its assortment, its combined id and its
     * value.
     */
    private ItemKey keyOf(TdmSettingItemIdentifier identifier) {
        return new ItemKey(identifier.getAssortment(), identifier.getCombinedId(), identifier.getValue());
    }

    /**
     * Key for one selectable inside an item: the item's assortment and value, with the
     * selectable's selectIndex in place of the combined id. Selectables and items therefore share
     * one key space and are told apart only by which map is queried.
     */
    private ItemKey subKeyOf(int childCategoryId, TdmSettingItemIdentifier identifier) {
        return new ItemKey(identifier.getAssortment(), childCategoryId, identifier.getValue());
    }

    /**
     * Query-side twin of subKeyOf, used when a notification carries an element id rather than an
     * identifier.
     */
    private ItemKey createSubCategoryKey(TdmSettingItemIdentifier.Assortment assortment,
                                         int childCategoryId,
                                         int value) {
        return new ItemKey(assortment, childCategoryId, value);
    }

    /**
     * Depth-first walk that stores each child under keyOf and registers its selectables before
     * recursing into it. If two items produce the same key, the one visited later replaces the
     * earlier entry, and the same holds for selectables in subCategoryIds.
     */
    private void indexItems(final TandemTreeItem item) {
        for (TandemTreeItem child : item.getChildren()) {
            TdmSettingItemIdentifier identifier = child.getSettingItem().getIdentifier();
            ItemKey key = keyOf(identifier);
            items.put(key, child);
            registerSelectables(child.getSettingItem().getElement(), identifier);
            if (child.hasChildren()) {
                indexItems(child);
            }
        }
    }

    /**
     * Looks an item up by the sound assortment derived from the data type, so a SOUND_MODE
     * notification with combinedId 5 and value 0 finds the item stored under (sound mode
     * assortment, 5, 0).
     */
    private TandemTreeItem findSoundItem(int combinedId, SoundInfoDataType type, int value) {

        ItemKey key = createKey(TandemSettingTypeConverter.toSoundAssortment(type), combinedId, value);
        return items.get(key);
    }

    /**
     * Compares the device's reported protocol version against a fixed threshold. Description
     * handling in both info handlers runs only when this returns true.
     */
    private boolean isVersionAtLeast() {
        return tandem.getCapability().protocolVersion >= 20752;
    }

    /**
     * Returns false for any item whose group id does not decode to the ITEM_LIST select type,
     * whatever its selectables are.
     */
    private boolean isSingleEnabledCategory(final TandemTreeItem item) {
        if (ConnectSystemInfo.SelectType.fromByte(item.getSettingItem().getIdentifier().getGroupId()) != ConnectSystemInfo.SelectType.ITEM_LIST) {
            return false;
        }

        // Counts selectables whose enabled flag is set. A list of three where only one is enabled
        // gives 1, so the method returns true and the caller unchecks the category.
        int availableItem = 0;
        for (SettingItemElement.Selectable selectable : item.getSettingItem().getElement().selectables) {
            if (selectable.enabled) {
                availableItem++;
            }
        }

        // True for zero or one enabled choice: with fewer than two the list offers nothing to pick
        // between.
        return availableItem < 2;
    }


    /**
     * Converts the item's assortment code back into a sound data type and requests the current
     * value, passing the item's value, setting id and enabled flag.
     */
    private void sendSoundIdentifier(TdmSettingItemIdentifier identifier) {
        SoundInfoDataType type = SoundInfoDataType.fromCode(identifier.getAssortment().getCode());
        valueRequester.sendSoundInfo(type,
                identifier.getValue(),
                identifier.getSettingId(),
                identifier.isEnabled());
    }

    /**
     * System counterpart of sendSoundIdentifier; it sends no enabled flag.
     */
    private void sendSystemIdentifier(TdmSettingItemIdentifier identifier) {
        SystemInfoDataType type = SystemInfoDataType.fromCode(identifier.getAssortment().getCode());
        valueRequester.sendSystemInfo(type,
                identifier.getValue(),
                identifier.getSettingId());
    }

    /**
     * Speaker action control items need a target type and a face id besides the plain system
     * request. The branch is chosen by the identifier's control target; targets not listed in the
     * switch send no request.
     */
    private void sendSpeakerActionIdentifier(final TandemTreeItem item, TdmSettingItemIdentifier identifier) {
        // Special case for SpeakerAction.
        SystemInfoDataType type = SystemInfoDataType.fromCode(identifier.getAssortment().getCode());
        TdmSettingItemIdentifier.SpeakerActionControlTargetIdentifier controlTarget = identifier.getControlTarget();
        switch (controlTarget) {
            case SUB_CATEGORY_WITH_ELEMENT:
            case SUB_CATEGORY_WITH_PRESET: {
                // Sub-category requests carry a FaceId built with no argument, so the identifier's
                // own setting id travels as the category.
                FaceId faceId = new FaceId();
                valueRequester.sendSystemInfoDetailed(type,
                        identifier.getValue(),
                        identifier.getSettingId(),
                        SpeakerActionControlTargetType.SUB_CATEGORY,
                        faceId
                );
            }
            break;
            // For a face the category id comes from the parent item and the face is the item's own
            // setting id, so the cast below assumes the parent is a TandemTreeItem.
            case FACE: {
                // The parent item holds the categoryId.
                int categoryId = ((TandemTreeItem) item.getParent()).getSettingItem().getIdentifier().getSettingId();
                // Casting to byte keeps only the low 8 bits: a setting id of 0x105 is sent as face
                // 0x05.
                FaceId faceId = new FaceId((byte) identifier.getSettingId());
                valueRequester.sendSystemInfoDetailed(type,
                        identifier.getValue(),
                        categoryId,
                        SpeakerActionControlTargetType.FACE,
                        faceId
                );
            }
            break;
        }
    }

    /**
     * Logs the item's title and its shown value under the category found by walking up to its
     * category root. Items with no category root are not logged.
     */
    private void sendSettingLog(final TreeItem item) {
        TreeItem categoryRoot = AlUtils.findCategoryRoot(item);
        if (categoryRoot == null) {
            return;
        }
        // The category is derived from both the root and the item, so the same title can land in
        // different categories depending on where it sits in the tree.
        AlSettingCategory category = AlUtils.toSettingCategory(categoryRoot, item);
        String categoryName = item.getTitlePresenter().getText();
        String itemValue = item.getValuePresenter().getText();
        remoteDeviceLog.sendObtainedAudioDeviceSettingLog(category, categoryName, itemValue);
    }

    /**
     * Sets the changed flag before notifying, so observers of this item see the update. The parent
     * is flagged and notified as well, so whatever lists this item as a child redraws the value it
     * shows.
     */
    private static void notifyItemChanged(final TandemTreeItem item) {
        item.setChanged();
        item.notifyObservers();

        // To refresh values.
        if (item.getParent() != null) {
            item.getParent().setChanged();
            item.getParent().notifyObservers();
        }
    }

    /**
     * Records, for each selectable of an element, the setting id of the item that holds it. Items
     * without an element register nothing. A selectIndex already registered under the same
     * assortment and value is overwritten by the later item.
     */
    private void registerSelectables(SettingItemElement element, TdmSettingItemIdentifier identifier) {
        if (element != null) {
            for (SettingItemElement.Selectable selectable : element.selectables) {
                ItemKey key = subKeyOf(selectable.selectIndex, identifier);
                subCategoryIds.put(key, identifier.getSettingId());
            }
        }
    }

    /**
     * Handles a device report of one sound setting's state. The target is looked up directly, or,
     * for the two plain control types, through the selectable's category. The handler then updates
     * description and enabled state and finally passes the value to the UpdateProc chosen by the
     * target's displaying type. Data types other than the four in the switch are ignored.
     */
    public void onSoundInfoNotified(SoundInfo info) {
        SoundInfoDataType dataType = info.getType();
        SoundControlDataType controlType = info.getControlType();

        int combinedId;
        int value = 0;

        boolean updateBands = false;
        switch (dataType) {
            // A band-and-frequency equalizer report marks updateBands and then falls through, so
            // the equalizer shares the element-id lookup with sound mode and sound field.
            case EQUALIZER:
                if (info.getSoundOption() == SoundOption.SOUND_EQ_BAND_AND_FREQ) {
                    updateBands = true;
                }
            case SOUND_MODE:
            case SOUND_FIELD:
                combinedId = info.getElementId();
                break;
            // Whole sound control is the only sound type whose key value is not 0; it uses the sub
            // index, matching how those items were keyed when indexed.
            case WHOLE_SOUND_CONTROL:
                combinedId = info.getElementId();
                value = info.getSubIndex();
                break;
            default:
                return;
        }

        // Built with the same parts createKey would use, so it matches the keys indexItems stored.
        ItemKey key = new ItemKey(TandemSettingTypeConverter.toSoundAssortment(dataType), combinedId, value);

        final EnableDisableId enableDisableId = info.getEnableDisableId();

        TandemTreeItem targetItem = items.get(key);
        boolean initialNotified = false;
        // Only these two control types may address a selectable inside a category; for any other
        // control type a key missing from items ends at the NOT FOUND check below.
        if (controlType == SoundControlDataType.NO_EXTRA_DATA
                || controlType == SoundControlDataType.ALL_BAND_STEP_DATA) {
            // A direct hit means the report names the item itself. initialNotified later becomes
            // clearPresenter, so list-type items are blanked before the matching choice is
            // applied.
            if (targetItem != null) {
                initialNotified = true;
            } else {
                // No item has this key, so it is treated as a selectable: subCategoryIds yields
                // the setting id of the item that holds it, and that id becomes the first key part
                // of a second lookup.
                ItemKey subKey = createSubCategoryKey(TandemSettingTypeConverter.toSoundAssortment(dataType), combinedId, value);
                Integer subCategoryId = subCategoryIds.get(subKey);
                if (subCategoryId == null) {
                    SpLog.warn(TAG, "updateNotifiedSoundSetting() : subCategoryId for element is not found. elemId: " + combinedId);
                    return;
                }
                // Only the first key part changes: an element 7 with value 0, registered under
                // setting id 3, is looked up again as (assortment, 3, 0).
                targetItem = findSoundItem(subCategoryId, dataType, value);

                if (targetItem != null) {
                    // The found category gets its matching selectable enabled or disabled from the
                    // report, before any value is applied.
                    updateSelectableEnabled(targetItem, combinedId, enableDisableId);
                }
            }
        }

        if (targetItem == null) {
            SpLog.warn(TAG, "updateNotifiedSoundSetting() : NOT FOUND !!!");
            return;
        }

        SpLog.debug(TAG, "updateNotifiedSoundSetting() : targetItem: " + targetItem.getTitlePresenter().getText());

        // On protocol versions below the threshold the description id and the fixed presenter are
        // left as they were.
        if (isVersionAtLeast()) {
            // A description id whose text lookup returns null and an absent description id both
            // clear the fixed presenter; only the absent case also clears the stored id.
            DescriptionID newDescriptionId = info.getDescriptionId();
            if (newDescriptionId != null) {
                targetItem.setDescriptionId(newDescriptionId);
                String text = TdmSettingItemUtil.getDescriptionText(newDescriptionId);
                if (text == null) {
                    // Disable description.
                    targetItem.setFixedPresenter(null);
                } else {
                    targetItem.setFixedPresenter(new TandemSettingPresenter(text, text));
                }
            } else {
                // Disable description.
                targetItem.setFixedPresenter(null);
                targetItem.setDescriptionId(null);
            }

            // Force update for descriptionId.
            notifyItemChanged(targetItem);
        }

        // A null enable/disable id only logs a warning; processing then continues to the value
        // update.
        if (enableDisableId != null) {
            switch (enableDisableId) {
                // A disabled report unchecks the item only if it is selectable. With NO_EXTRA_DATA
                // there is no value to apply, so the handler stops here and sendSettingLog is
                // skipped.
                case DISABLE_ID:
                    if (targetItem.isSelectable()) {
                        targetItem.setChecked(false);
                        notifyItemChanged(targetItem);
                    }
                    if (controlType == SoundControlDataType.NO_EXTRA_DATA) {
                        return;
                    }
                    break;
                // The ENABLE branch sets checked only when isSelectable() is false, the opposite
                // condition from the DISABLE branch above.
                case ENABLE_ID:
                    if (!targetItem.isSelectable()) {
                        targetItem.setChecked(true);
                        notifyItemChanged(targetItem);
                    }
                    break;
                default:
                    break;
            }
        } else {
            SpLog.warn(TAG, "???");
        }

        // Items without an element have no displaying type to dispatch on, so they get no value
        // update and no log.
        SettingItemElement element = targetItem.getSettingItem().getElement();

        String tag = TAG;
        if (element == null) {
            SpLog.warn(tag, "rawElement == null");
            return;
        }

        // apply.
        AdditionalParam param = new AdditionalParam(initialNotified, updateBands);
        // The first flag clears list presenters only for directly matched items. The second lets
        // the equalizer band proc take the band-frequency path instead of the per-band levels.
        UpdateProc.findByDisplayingType(element.displayingType).applySoundInfo(targetItem, info, param);

        // Runs after the value has been applied, so the logged value text is the new one.
        sendSettingLog(targetItem);
    }

    /**
     * System counterpart of onSoundInfoNotified. It keys on the face value rather than an element
     * id. Only NO_EXTRA_DATA may fall back to the selectable lookup. A miss also posts a protocol
     * error event, and a list whose enabled choices drop below two is unchecked.
     */
    public void onSetupSystemInfoNotified(SetupSystemInfo info) {
        SystemInfoDataType dataType = info.getSystemInfoDataType();
        SystemSetupDataType dataControl = info.getSystemSetupDataType();
        int elemId = info.getValue();
        int faceValue = info.getFaceValue();
        int value = 0;

        // These two data types are never handled here; both return before any lookup.
        if (dataType == SystemInfoDataType.C4A || dataType == SystemInfoDataType.ZONE_POWER) {
            return;
        }

        // Only whole system setup entries use a non-zero key value, taken from the whole system
        // count.
        if (dataType == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
            value = info.getWholeSystemCount();
        }

        ItemKey key = new ItemKey(TandemSettingTypeConverter.toSystemAssortment(dataType), faceValue, value);

        final EnableDisableId enableDisableId = info.getEnableDisableId();
        TandemTreeItem targetItem = items.get(key);
        boolean initialNotified = false;

        // Only NO_EXTRA_DATA may address a selectable inside a category; other setup data types
        // must hit an item directly.
        if (dataControl == SystemSetupDataType.NO_EXTRA_DATA) {
            if (targetItem != null) {
                initialNotified = true;
            } else {
                // The selectable is looked up by face value, while the matching loop in
                // updateSelectableEnabled compares against elemId, which comes from
                // info.getValue().
                ItemKey subKey = createSubCategoryKey(TandemSettingTypeConverter.toSystemAssortment(dataType), faceValue, value);
                Integer subCategoryId = subCategoryIds.get(subKey);
                if (subCategoryId == null) {
                    SpLog.warn(TAG, "updateNotifiedSoundSetting() : subCategoryId for element is not found. elemId: " + elemId);
                    return;
                }
                // Same rebuild as in the sound handler: only the first key part is swapped for the
                // holding item's setting id.
                ItemKey categoryKey = createKey(TandemSettingTypeConverter.toSystemAssortment(dataType), subCategoryId, value);
                targetItem = items.get(categoryKey);

                if (targetItem != null) {
                    updateSelectableEnabled(targetItem, elemId, enableDisableId);
                }
            }
        }

        if (targetItem == null) {
            SpLog.warn(TAG, "updateNotifiedSystemSetting() : NOT FOUND !!!");
            // Unlike the sound handler, a miss here is reported on the event bus as a protocol
            // error for this device, not just logged.
            BusProvider.getBus().post(new ProtocolErrorEvent(DeviceUtil.toProtocol(tandem),
                    "NOT FOUND error"));
            return;
        }

        SpLog.debug(TAG, "updateNotifiedSystemSetting() : targetItem: " + targetItem.getTitlePresenter().getText());


        // Same description rules as in the sound handler: an id with no text clears the fixed
        // presenter, and a missing id also clears the stored description id.
        if (isVersionAtLeast()) {
            DescriptionID newDescriptionId = info.getDescriptionId();
            if (newDescriptionId != null) {
                targetItem.setDescriptionId(newDescriptionId);
                String text = TdmSettingItemUtil.getDescriptionText(newDescriptionId);
                if (text == null) {
                    // Disable description.
                    targetItem.setFixedPresenter(null);
                } else {
                    targetItem.setFixedPresenter(new TandemSettingPresenter(text, text));
                }
            } else {
                // Disable description.
                targetItem.setFixedPresenter(null);
                targetItem.setDescriptionId(null);
            }

            // Force update for descriptionId.
            notifyItemChanged(targetItem);
        }

        // Same enable/disable rules as the sound handler, except that a null id is passed over
        // silently here.
        if (enableDisableId != null) switch (enableDisableId) {
            case DISABLE_ID:
                if (targetItem.isSelectable()) {
                    targetItem.setChecked(false);
                    notifyItemChanged(targetItem);
                }
                // With NO_EXTRA_DATA a disable report ends processing, so the single-choice check,
                // the value update and the log are all skipped.
                if (dataControl == SystemSetupDataType.NO_EXTRA_DATA) {
                    return;
                }
                break;
            case ENABLE_ID:
                if (!targetItem.isSelectable()) {
                    targetItem.setChecked(true);
                    notifyItemChanged(targetItem);
                }
                break;
            default:
                break;
        }

        // If target item is ITEM_LIST type, it should be updated.
        if (!initialNotified && isSingleEnabledCategory(targetItem)) {
            SpLog.debug(TAG, "Category only has one or zero enabled item, so disabled. : " + targetItem.getTitlePresenter().getText());
            // Reached only when the item was found through a selectable. Once a disabled choice
            // leaves fewer than two enabled in an ITEM_LIST category, the category itself is
            // unchecked.
            if (targetItem.isSelectable()) {
                targetItem.setChecked(false);
                notifyItemChanged(targetItem);
            }
        }

        {
            // The block just scopes element and tag. A null element ends processing without an
            // update or a log.
            SettingItemElement element = targetItem.getSettingItem().getElement();
            String tag = TAG;
            if (element == null) {
                SpLog.warn(tag, "rawElement == null");
                return;
            }

            // clearPresenter follows initialNotified as in the sound handler; bandsUpdate is
            // always false because no system setting carries equalizer bands.
            UpdateProc.findByDisplayingType(element.displayingType).applySystemInfo(targetItem, info, new AdditionalParam(initialNotified, false));


            sendSettingLog(targetItem);
        }
    }

    /**
     * Applies a batch of enable/disable changes for sound settings. Each detail either toggles a
     * tree item's checked state or, when its id names no item, the enabled flag of a selectable
     * inside its category. Volume and muting changes never reach the tree.
     */
    public void onSoundInfoChangeNotified(SoundInfoChange change) {
        SoundInfoDataType dataType = change.getChangeType();
        if (dataType == SoundInfoDataType.VOL_CONTROL
                || dataType == SoundInfoDataType.SW_VOL_CONTROL
                || dataType == SoundInfoDataType.MUTING) {
            return;
        }

        int value = 0;
        // Whole sound control changes carry their key value in the change itself; every other type
        // uses 0.
        if (dataType == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
            value = change.getWholeSoundControlChange().getValue();
        }

        SoundInfoChange.SoundInfoChangeSoundBase soundBase = change.getSoundChange();
        // With no sound change part there are no details to apply.
        if (soundBase == null) {
            return;
        }

        for (SoundInfoChange.SoundChangeDetail detail : soundBase.getDetails()) {
            // Any id other than DISABLE_ID, including null, counts as enabled.
            boolean enabled = detail.getEnableDisableId() != EnableDisableId.DISABLE_ID;
            int elemId = detail.getCategoryId();
            // An element missing from the tree is a selectable inside its category item.
            boolean isElement = isSoundItemMissing(dataType, elemId, value);
            // findSoundSubCategoryId falls back to elemId when nothing is registered. An
            // unregistered element therefore looks up its own id, finds the same missing key, and
            // is skipped by the null check below.
            int categoryId = isElement ? findSoundSubCategoryId(dataType, elemId, value) : elemId;
            ItemKey key = createKey(TandemSettingTypeConverter.toSoundAssortment(dataType), categoryId, value);
            TandemTreeItem targetItem = items.get(key);
            if (targetItem == null) {
                continue;
            }
            if (isElement) {
                // Only the first selectable with a matching index is changed, and no observer is
                // notified, so a selectable change shows up only when the item is next redrawn.
                for (SettingItemElement.Selectable selectable : targetItem.getSettingItem().getElement().selectables) {
                    if (selectable.selectIndex == elemId) {
                        selectable.enabled = enabled;
                        break;
                    }
                }
                continue;
            }
            // A direct item is checked or unchecked and its observers and parent are notified.
            targetItem.setChecked(enabled);
            notifyItemChanged(targetItem);
        }
    }

    /**
     * System counterpart of onSoundInfoChangeNotified. Only C4A is skipped here; zone power
     * changes are still applied to the tree even though onSetupSystemInfoNotified ignores them.
     */
    public void onSetupSystemInfoChangeNotified(SetupSystemInfoChange change) {
        SystemInfoDataType dataType = change.getSystemInfoDataType();
        if (dataType == SystemInfoDataType.C4A) {
            return;
        }

        int value = 0;
        // Whole system setup changes take their key value from the extra value; all other types
        // use 0.
        if (dataType == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
            value = change.getExtraValue();
        }

        for (SetupSystemInfoChange.SystemSetupChangeDetail detail : change.getDetails()) {
            boolean enabled = detail.getEnableDisableId() != EnableDisableId.DISABLE_ID;
            int elemId = detail.getCategoryId();
            // categoryId starts equal to elemId and is replaced only when the id names no item, so
            // elemId keeps the selectable index for the loop below.
            int categoryId = detail.getCategoryId();
            // An item missing from the tree is a selectable inside its category item.
            boolean isElement = isSystemItemMissing(dataType, categoryId, value);
            if (isElement) {
                // The registered holding item's setting id, or elemId again when none is
                // registered, in which case the lookup below misses and the detail is skipped.
                categoryId = findSystemSubCategoryId(dataType, elemId, value);
            }
            ItemKey key = createKey(TandemSettingTypeConverter.toSystemAssortment(dataType), categoryId, value);
            TandemTreeItem targetItem = items.get(key);
            if (targetItem == null) {
                continue;
            }
            if (isElement) {
                // Flips only the first matching selectable and sends no notification, as in the
                // sound variant.
                for (SettingItemElement.Selectable selectable : targetItem.getSettingItem().getElement().selectables) {
                    if (selectable.selectIndex == elemId) {
                        selectable.enabled = enabled;
                        break;
                    }
                }
                continue;
            }
            // Direct items are checked from the detail and notified, which also refreshes the
            // parent.
            targetItem.setChecked(enabled);
            notifyItemChanged(targetItem);
        }
    }

    /**
     * Sets the enabled flag of each selectable whose index equals elemId. DISABLE_ID clears it,
     * ENABLE_ID sets it, and a null or any other id leaves it unchanged. Nothing is notified here;
     * callers rely on the later notifyItemChanged calls.
     */
    private void updateSelectableEnabled(final TandemTreeItem targetItem, final int elemId, EnableDisableId enableDisableId) {
        final SettingItemElement rawElement = targetItem.getSettingItem().getElement();
        if (rawElement != null) {
            for (SettingItemElement.Selectable selectable : rawElement.selectables) {
                if (selectable.selectIndex == elemId && enableDisableId != null) {
                    switch (enableDisableId) {
                        case DISABLE_ID:
                            selectable.enabled = false;
                            break;
                        case ENABLE_ID:
                            selectable.enabled = true;
                            break;
                    }
                }
            }
        }
    }

    public void onDeviceModel(DeviceModel deviceModel) {
    }

    /**
     * Value key shared by items and subCategoryIds. Equality compares the enum assortment by
     * identity and both ints by value.
     */
    private class ItemKey {
        private TdmSettingItemIdentifier.Assortment assortment;
        private int first;
        private int second;

        public ItemKey(TdmSettingItemIdentifier.Assortment assortment, int first, int second) {
            this.assortment = assortment;
            this.first = first;
            this.second = second;
        }

        /**
         * getClass() equality rather than instanceof keeps keys equal only to other ItemKey
         * instances.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ItemKey itemKey = (ItemKey) o;

            if (first != itemKey.first) return false;
            if (second != itemKey.second) return false;
            return assortment == itemKey.assortment;
        }

        @Override
        public int hashCode() {
            // Starts from the assortment's hash, so a key with a null assortment cannot be hashed.
            // For assortment hash h, first 2 and second 0 the result is (h*31 + 2)*31 + 0.
            int result = assortment.hashCode();
            result = 31 * result + first;
            result = 31 * result + second;
            return result;
        }
    }

    /**
     * Flags passed from the notification handlers into UpdateProc.
     */
    private static class AdditionalParam {
        /**
         * Set when the notified key matched an item directly; list procs then reset the presenter
         * to a blank entry before looking for the matching choice.
         */
        public final boolean clearPresenter;
        /**
         * Set only for an equalizer report carrying band frequencies; the equalizer band proc then
         * updates band options instead of band levels.
         */
        public final boolean bandsUpdate;

        public AdditionalParam(boolean clearPresenter, boolean bandsUpdate) {
            this.clearPresenter = clearPresenter;
            this.bandsUpdate = bandsUpdate;
        }
    }

    /**
     * Requests the current values of all non-directory items on a worker thread.
     */
    public void syncAllItems() {
        // Requests are sent from a worker thread at normal priority, so this method returns before
        // any request has gone out.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Iterating a ConcurrentHashMap does not throw if the map changes meanwhile,
                // though items are only added while the constructor runs.
                for (Map.Entry<ItemKey, TandemTreeItem> entry : items.entrySet()) {
                    TandemTreeItem item = entry.getValue();
                    // Directory items hold no value of their own and are never requested.
                    if (item.isDirectory()) {
                        continue;
                    }

                    TdmSettingItemIdentifier identifier = entry.getValue().getSettingItem().getIdentifier();
                    TdmSettingItemIdentifier.Assortment assortment = identifier.getAssortment();

                    // The assortment decides which request kind is sent. Assortments not listed
                    // here fall out of the switch and send nothing, just like the directory-only
                    // ones.
                    switch (assortment) {
                        case ROOT:
                        case ROOT_SOUND:
                        case CUSTOM_EQ_CHILD:
                        case JOG_DIAL_CHILD:
                        case SP_NETWORK:
                        case SP_NETWORK_GHA:
                        case SP_NETWORK_GHA_OSUSOWAKE:
                        case SP_WIFI_STRENGTH_DIAGNOSTICS:
                        case SP_INTERNET_DIAGNOSTICS:
                        case SP_VOLUME_DIALOG:
                        case SP_ALEXA_SPEAKER_SETTING:
                            // Only directory item. no data.
                            break;

                        // Equalizer items are requested twice: first with the identifier's current
                        // enabled flag, then with the flag set to false.
                        case SOUND_SOUND_EQ: {
                            sendSoundIdentifier(identifier);
                            // Request again with the enabled flag cleared.
                            identifier.setEnabled(false);
                            // The flag set just above stays set on the identifier after this call.
                            sendSoundIdentifier(identifier);
                        }
                        break;
                        // These sound items need a single request carrying the identifier's own
                        // enabled flag.
                        case SOUND_SOUND_MODE:
                        case SOUND_SOUND_FIELD:
                        case SOUND_WHOLE_SOUND_CONTROL:
                            sendSoundIdentifier(identifier);
                            break;

                        // System items are requested by data type, value and setting id only.
                        case SYSTEM_SPEAKER_SETUP:
                        case SYSTEM_DISPLAY:
                        case SYSTEM_POWER_STATUS:
                        case SYSTEM_CLOCK_TIMER:
                        case SYSTEM_WHOLE_SYSTEM_SETUP:
                        case SYSTEM_ZONE_POWER:
                        case SYSTEM_SYSTEM:
                        case SYSTEM_LIGHTING:
                        case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                            sendSystemIdentifier(identifier);
                            break;

                        // Speaker action control needs the tree item as well, because its face
                        // form reads the category id from the parent.
                        case SYSTEM_SPEAKER_ACTION_CONTROL:
                            sendSpeakerActionIdentifier(item, identifier);
                            break;
                    }
                }
            }
        });

    }

    /**
     * Returns the subCategoryId registered for the element, or the elemId itself if none is registered.
     */
    public int findSoundSubCategoryId(SoundInfoDataType dataType, int combinedId, int value) {
        // Used by onSoundInfoChangeNotified to turn a selectable's index into its holding item's
        // setting id. When nothing is registered the input id comes back unchanged, so callers
        // cannot tell a hit from a miss by the result alone.
        ItemKey subKey = createSubCategoryKey(TandemSettingTypeConverter.toSoundAssortment(dataType), combinedId, value);
        Integer subCategoryId = subCategoryIds.get(subKey);
        if (subCategoryId == null) {
            SpLog.warn(TAG, "subCategoryId for element is not found. Just return elemId: " + combinedId);
            subCategoryId = combinedId;
        }
        return subCategoryId;
    }

    /**
     * Same lookup and fallback as findSoundSubCategoryId, keyed with the system assortment
     * instead.
     */
    public int findSystemSubCategoryId(SystemInfoDataType dataType, int combinedId, int value) {
        ItemKey subKey = createSubCategoryKey(TandemSettingTypeConverter.toSystemAssortment(dataType), combinedId, value);
        Integer subCategoryId = subCategoryIds.get(subKey);
        if (subCategoryId == null) {
            SpLog.warn(TAG, "subCategoryId for element is not found. Just return elemId: " + combinedId);
            subCategoryId = combinedId;
        }
        return subCategoryId;
    }

    /**
     * Check if the target item is in the tree.
     * If not, assume it category includes multiple settings.
     */
    public boolean isSoundItemMissing(SoundInfoDataType type, int combinedId, int value) {
        // Built the same way indexItems built its keys, so a true result means no indexed item has
        // this exact assortment, id and value.
        ItemKey key = createKey(TandemSettingTypeConverter.toSoundAssortment(type), combinedId, value);
        return items.get(key) == null;
    }

    /**
     * System counterpart of isSoundItemMissing; onSetupSystemInfoChangeNotified uses it to decide
     * whether a change detail names a selectable.
     */
    public boolean isSystemItemMissing(SystemInfoDataType type, int combinedId, int value) {
        ItemKey key = createKey(TandemSettingTypeConverter.toSystemAssortment(type), combinedId, value);
        return items.get(key) == null;
    }

    /**
     * One constant per displaying type, each holding how a system report and a sound report are
     * applied to an item of that type. Constants whose methods are empty leave the item as it is
     * for that report kind.
     */
    private enum UpdateProc {
        PROC_ITEM_LIST(SettingItemElement.DisplayingType.ITEM_LIST) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // After a direct match the presenter is first reset to a blank item entry, so when
                // no selectable matches the item shows no choice instead of a stale one.
                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM));
                }
                // Picks the selectable whose index equals the reported info value. If several
                // match, each updates the presenter in turn and the last one is shown.
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getInfoValue()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM);
                        item.updatePresenter(presenter);
                    }
                }
                // Notifies even when no selectable matched, so a cleared presenter is shown too.
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(final TandemTreeItem item, SoundInfo info, AdditionalParam param) {

                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM));
                }
                // Sound reports name the chosen selectable by element id instead of info value.
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getElementId()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM);
                        item.updatePresenter(presenter);
                    }
                }
                notifyItemChanged(item);
            }
        },

        PROC_ON_OFF_SWITCH(SettingItemElement.DisplayingType.ON_OFF_SWITCH) {
            @Override
            void applySystemInfo(final TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Only the first detail is read. An empty list, or a first detail that is not
                // ON_OFF, leaves the switch untouched without notifying.
                final List<SystemInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }
                // ON and OFF each build a switch presenter; any other decoded value leaves
                // onOffPresenter null, and that null is passed to updatePresenter.
                final SystemInfoDetail detail = details.get(0);
                if (detail.getType() == SystemInfoDetailType.ON_OFF) {
                    final SystemDetailOnOff onOff = SystemDetailOnOff.fromIntCode(detail.getValue());
                    TandemSettingPresenter onOffPresenter = null;
                    switch (onOff) {
                        case ON:
                            onOffPresenter = new TandemSettingPresenter(null, true);
                            break;
                        case OFF:
                            onOffPresenter = new TandemSettingPresenter(null, false);
                            break;
                    }

                    item.updatePresenter(onOffPresenter);
                    notifyItemChanged(item);
                }
            }

            @Override
            void applySoundInfo(final TandemTreeItem item, final SoundInfo info, AdditionalParam param) {
                final List<SoundInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }
                // Same handling as the system variant, with the sound detail codes.
                SoundInfoDetail detail = details.get(0);
                if (detail.getType() == SoundInfoDetailType.ON_OFF) {
                    SoundDetailOnOff onOff = SoundDetailOnOff.fromInt(detail.getValue());
                    TandemSettingPresenter onOffPresenter = null;
                    switch (onOff) {
                        case ON:
                            onOffPresenter = new TandemSettingPresenter(null, true);
                            break;
                        case OFF:
                            onOffPresenter = new TandemSettingPresenter(null, false);
                            break;
                    }

                    item.updatePresenter(onOffPresenter);
                    notifyItemChanged(item);
                }
            }
        },

        PROC_PICKER(SettingItemElement.DisplayingType.PICKER) {
            @Override
            void applySystemInfo(final TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                final List<SystemInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SystemInfoDetail detail = details.get(0);

                // The presenter pairs the reported value with the element's currentValue field.
                SettingItemElement rawElement = item.getSettingItem().getElement();
                item.updatePresenter(new TandemSettingPresenter(detail.getValue(), rawElement.currentValue));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(final TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                final List<SoundInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SoundInfoDetail detail = details.get(0);

                SettingItemElement rawElement = item.getSettingItem().getElement();
                item.updatePresenter(new TandemSettingPresenter(detail.getValue(), rawElement.currentValue));
                notifyItemChanged(item);
            }
        },

        PROC_WARP_SLIDER(SettingItemElement.DisplayingType.WARP_SLIDER) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                final List<SystemInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SystemInfoDetail detail = details.get(0);

                // The value is masked to its low 8 bits and then cast to a signed byte: 200
                // becomes (byte) -56, and 300 becomes 44.
                item.updatePresenter(new TandemSettingPresenter(null, (byte) (detail.getValue() & 0xFF)));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                final List<SoundInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SoundInfoDetail detail = details.get(0);

                item.updatePresenter(new TandemSettingPresenter(null, (byte) (detail.getValue() & 0xFF)));
                notifyItemChanged(item);
            }
        },

        PROC_LATERAL_SLIDER(SettingItemElement.DisplayingType.LATERAL_SLIDER) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                final List<SystemInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SystemInfoDetail detail = details.get(0);

                // Identical to the warp slider conversion: low 8 bits, cast to a signed byte.
                item.updatePresenter(new TandemSettingPresenter(null, (byte) (detail.getValue() & 0xFF)));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                final List<SoundInfoDetail> details = info.getDetails();
                if (details.isEmpty()) {
                    return;
                }

                SoundInfoDetail detail = details.get(0);

                item.updatePresenter(new TandemSettingPresenter(null, (byte) (detail.getValue() & 0xFF)));
                notifyItemChanged(item);
            }
        },

        /**
         * Neither report kind changes a plus/minus button item.
         */
        PROC_PLUS_MINUS_BUTTON(SettingItemElement.DisplayingType.PLUS_MINUS_BUTTON) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_MULTI_ITEM_LIST(SettingItemElement.DisplayingType.MULTI_ITEM_LIST) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_DIRECT_EXECUTE(SettingItemElement.DisplayingType.DIRECT_EXECUTE) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // A report without details or whose first detail is not of the DIRECT_EXECUTE type
                // is logged and leaves the item unchanged.
                final List<SystemInfoDetail> details = info.getDetails();
                if (details.size() < 1) {
                    SpLog.warn(TAG, "details.size() < 1 : lack of details.");
                    return;
                }

                final SystemInfoDetail detail = details.get(0);
                if (detail.getType() != SystemInfoDetailType.DIRECT_EXECUTE) {
                    SpLog.warn(TAG, "NOT DIRECT_EXECUTE !!");
                    return;
                }

                detail.getValue();

                item.updatePresenter(new TandemSettingPresenter(detail.getValue(), TandemSettingPresenter.ValuePattern.DIRECT_EXECUTE));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_LABEL(SettingItemElement.DisplayingType.LABEL) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // The label text is shown as the value; sound reports leave label items alone.
                String text = info.getLabel();
                item.updatePresenter(new TandemSettingPresenter(null, text));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_ZONE_POWER_ON_OFF(SettingItemElement.DisplayingType.ZONE_POWER_ON_OFF) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_GMTUTC_ZONE(SettingItemElement.DisplayingType.GMTUTC_ZONE) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Shows the report's extra text as the time zone value.
                String gmtUtcLabel = info.getExtraText();

                item.updatePresenter(new TandemSettingPresenter(null, gmtUtcLabel));
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_JOG_DIAL(SettingItemElement.DisplayingType.JOG_DIAL) {
            @Override
            void applySystemInfo(final TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                final List<SystemInfoDetail> details = info.getDetails();
                // Needs at least two details: the first must be CURRENT_UBYTE_VALUE, carrying the
                // level, and the second must be ON_OFF. Any other layout leaves the dial
                // unchanged.
                if (details.size() < 2) {
                    return;
                }
                final SystemInfoDetail detail1 = details.get(0);
                if (detail1.getType() != SystemInfoDetailType.CURRENT_UBYTE_VALUE) {
                    return;
                }

                // The level is read before the on/off check, but it is applied only if the second
                // detail decodes to ON or OFF.
                final int tmpVol = detail1.getValue();

                final SystemInfoDetail detail2 = details.get(1);
                if (detail2.getType() != SystemInfoDetailType.ON_OFF) {
                    return;
                }

                final SystemDetailOnOff onOff = SystemDetailOnOff.fromIntCode(detail2.getValue());
                switch (onOff) {
                    case ON:
                        item.updateJogDial(tmpVol, true);
                        notifyItemChanged(item);
                        break;
                    case OFF:
                        item.updateJogDial(tmpVol, false);
                        notifyItemChanged(item);
                        break;
                }
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_EQUALIZER_BAND(SettingItemElement.DisplayingType.EQUALIZER_BAND) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Do nothing.
            }

            @Override
            void applySoundInfo(final TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // The cast comes before the branch, so the equalizer payload is cast even when
                // only the per-band details are read.
                SoundInfo.SoundInfoSoundEQ soundEQ = (SoundInfo.SoundInfoSoundEQ) info.getEqInfo();
                // A band-frequency report replaces the option list and returns without notifying
                // observers or choosing a preset.
                if (param.bandsUpdate) {
                    List<SoundInfo.SoundInfoSoundEQ.EQBandFrequency> frequencies = soundEQ.getBandFrequencies();
                    if (frequencies.isEmpty()) {
                        return;
                    }

                    // TreeMap keeps options sorted by band order; a repeated order keeps only its
                    // last frequency.
                    Map<Integer, TdmSoundEqOption> eqOptions = new TreeMap<>();
                    for (SoundInfo.SoundInfoSoundEQ.EQBandFrequency bandFrequency : frequencies) {
                        int order = bandFrequency.getOrder();
                        TdmSoundEqOption eqOption = new TdmSoundEqOption(order, bandFrequency.getValue());
                        eqOptions.put(order, eqOption);
                    }
                    item.updateEqualizerOptions(eqOptions);
                    return;
                }

                // Details come as pairs of EQUALIZER_BAND and EQUALIZER_LEVEL.
                List<SoundInfoDetail> details = info.getDetails();
                // Band and level come in pairs, so six details give three bands. An empty or
                // odd-sized list is rejected as a whole.
                int detailSize = details.size();
                if (detailSize == 0 || detailSize % 2 != 0) {
                    SpLog.warn(TAG, "unexpected EQUALIZER_BAND detail data !");
                    return;
                }
                int bands = detailSize / 2;
                Map<Integer, TdmSoundEqInfo> bandInfo = new TreeMap<>();

                for (int i = 0; i < bands; i++) {
                    // Band i reads details 2i and 2i+1; the first must be EQUALIZER_BAND and the
                    // second EQUALIZER_LEVEL.
                    SoundInfoDetail detail1 = details.get(i * 2);
                    if (detail1.getType() != SoundInfoDetailType.EQUALIZER_BAND) {
                        SpLog.warn(TAG, "expected type is SoundInfoDetailType.EQUALIZER_BAND, but coming type is " + detail1.getType().name());
                        // A wrong type in any pair returns before updateEqualizerInfo, so earlier
                        // good pairs are not applied either.
                        return;
                    }
                    SoundInfoDetail detail2 = details.get(i * 2 + 1);
                    if (detail2.getType() != SoundInfoDetailType.EQUALIZER_LEVEL) {
                        SpLog.warn(TAG, "expected type is SoundInfoDetailType.EQUALIZER_LEVEL, but coming type is " + detail2.getType().name());
                        return;
                    }

                    TdmSoundEqInfo eqInfo = new TdmSoundEqInfo();
                    eqInfo.order = detail1.getValue();
                    eqInfo.value = detail2.getValue();

                    SpLog.debug(TAG, "update EQ bands. bandNum: " + eqInfo.order + ", level: " + eqInfo.value);

                    // Keyed by band number, so the map iterates in ascending band order and a
                    // repeated band keeps its last level.
                    bandInfo.put(detail1.getValue(), eqInfo);
                }

                if (bandInfo.size() > 0) {
                    item.updateEqualizerInfo(bandInfo);
                }

                // Update equalizer band.
                boolean marked = false;
                // The preset is the presenter whose int value equals the report's element id; the
                // first match wins.
                List<TandemSettingPresenter> presenters = item.getPresenters();
                int infoElemId = info.getElementId();
                for (TandemSettingPresenter presenter : presenters) {
                    if (presenter.getIntValue() == infoElemId) {
                        SpLog.debug(TAG, "update EQ preset. " + presenter.getText());
                        item.updateEqualizerBand(presenter);
                        marked = true;
                        break;
                    }
                }

                // When nothing matches, the first presenter is used, and an item with no
                // presenters keeps its current band.
                if (!marked) {
                    SpLog.warn(TAG, "notified categoryId is out of candidates. set to defalut preset. id: " + infoElemId);

                    // Fall back to the first preset.
                    if (!item.getPresenters().isEmpty()) {
                        item.updateEqualizerBand(item.getPresenters().get(0));
                    }
                }

                // Notifies once after both the levels and the preset have been updated.
                notifyItemChanged(item);
            }
        },

        PROC_HIGH_LOW(SettingItemElement.DisplayingType.HIGH_LOW) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_FW_UPDATE(SettingItemElement.DisplayingType.FW_UPDATE) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        PROC_UBYTE_TYPE(SettingItemElement.DisplayingType.UBYTE_TYPE) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        },

        /**
         * Same matching as the plain item list proc, except that presenters also carry the
         * selectable's description.
         */
        PROC_ITEM_LIST_EX_DESC(SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC) {
            @Override
            void applySystemInfo(final TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM_EX_DESC));
                }
                // System reports match on the info value; the last matching selectable's presenter
                // stays.
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getInfoValue()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM_EX_DESC,
                                slctbl.description);
                        item.updatePresenter(presenter);
                    }
                }
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM_EX_DESC));
                }
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getElementId()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM_EX_DESC,
                                slctbl.description);
                        item.updatePresenter(presenter);
                    }
                }
                notifyItemChanged(item);
            }
        },

        /**
         * Same as the description list proc, with a value pattern marking that the choice is shown
         * with a dialog.
         */
        PROC_ITEM_LIST_EX_DESC_WITH_DIALOG(SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC_WiTH_DIALOG) {
            @Override
            void applySystemInfo(final TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG));
                }
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getInfoValue()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG,
                                slctbl.description);
                        item.updatePresenter(presenter);
                    }
                }
                notifyItemChanged(item);
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                if (param.clearPresenter) {
                    item.updatePresenter(new TandemSettingPresenter("",
                            -1,
                            TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG));
                }
                for (SettingItemElement.Selectable slctbl : item.getSettingItem().getElement().selectables) {
                    if (slctbl.selectIndex == info.getElementId()) {
                        TandemSettingPresenter presenter = new TandemSettingPresenter(slctbl.title,
                                slctbl.selectValue,
                                slctbl.selectIndex,
                                TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG,
                                slctbl.description);
                        item.updatePresenter(presenter);
                    }
                }
                notifyItemChanged(item);
            }
        },

        /**
         * Also the result of findByDisplayingType for any type no other constant claims, so
         * unknown types are ignored.
         */
        PROC_OUT_OF_RANGE(SettingItemElement.DisplayingType.OUT_OF_RANGE) {
            @Override
            void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param) {
                // Just do nothing.
            }

            @Override
            void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param) {
                // Just do nothing.
            }
        }
        ;

        /**
         * The displaying type this constant handles; findByDisplayingType matches on it.
         */
        private SettingItemElement.DisplayingType displayingType;

        UpdateProc(SettingItemElement.DisplayingType displayingType) {
            this.displayingType = displayingType;
        }

        /**
         * Linear scan over all constants; the first constant whose type equals the argument is
         * returned.
         */
        public static UpdateProc findByDisplayingType(SettingItemElement.DisplayingType displayingType) {
            for (UpdateProc proc : values()) {
                if (proc.displayingType == displayingType) {
                    return proc;
                }
            }
            // A null or unmatched type lands here, and the caller then gets a no-op update.
            return UpdateProc.PROC_OUT_OF_RANGE;
        }

        /**
         * Each constant overrides both methods; the handlers call these only after the item's
         * element is known to be non-null.
         */
        abstract void applySystemInfo(TandemTreeItem item, SetupSystemInfo info, AdditionalParam param);
        abstract void applySoundInfo(TandemTreeItem item, SoundInfo info, AdditionalParam param);
    }
}
