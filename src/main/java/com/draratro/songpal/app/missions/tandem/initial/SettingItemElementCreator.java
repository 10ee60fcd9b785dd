/*
 * Builds SettingItemElement objects from the device's sound and system capability records. Each
 * public static factory creates an element with a displaying type, either fixed or mapped from a
 * protocol select type. It fills range, step and unit fields from detail records and adds one
 * Selectable per protocol element, preset, candidate or face. On the sound path,
 * createSoundElement calls applyDetailInfos before addSelectables; createSystemElement handles its
 * detail records and selectables inline. The class keeps no state, so its methods can be called in
 * any order.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;
import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.List;

public class SettingItemElementCreator {

    /**
     * Returns two elements, the UBYTE one first and the BOOLEAN one second. Only the first copies
     * the parent's max, min and step; the second keeps whatever defaults its constructor gives.
     */
    public static List<SettingItemElement> createUbyteAndBooleanElements(SettingItemElement parentItem) {
        List<SettingItemElement> elements = new ArrayList<>();

        SettingItemElement ubyteElement = new SettingItemElement(SettingItemElement.DisplayingType.UBYTE_TYPE);
        ubyteElement.maxValue = parentItem.maxValue;
        ubyteElement.minValue = parentItem.minValue;
        ubyteElement.stepValue = parentItem.stepValue;
        elements.add(ubyteElement);

        SettingItemElement booleanElement = new SettingItemElement(SettingItemElement.DisplayingType.BOOLEAN_TYPE);
        elements.add(booleanElement);

        return elements;
    }

    /**
     * Returns size INTEGER elements that share one symmetric range derived from fixedPoint.
     * Element i gets valueDigits i + 1, so digits run from 1 to size. A size of zero or less
     * returns an empty list.
     */
    public static List<SettingItemElement> createIntegerElements(int size, int fixedPoint) {
        List<SettingItemElement> elements = new ArrayList<>();

        for (int i = 0; i < size; ++i) {
            SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.INTEGER_TYPE);
            // Integer division truncates toward zero, so fixedPoint 11 gives max 5 and min -10 / 2
            // = -5, and fixedPoint 10 gives max 4 and min -9 / 2 = -4; the range stays symmetric
            // either way.
            element.maxValue = (fixedPoint - 1) / 2;
            element.minValue = -1 * (fixedPoint - 1) / 2;
            element.stepValue = 1;
            element.valueDigits = i + 1;
            element.valueScale = fixedPoint;
            elements.add(element);
        }

        return elements;
    }

    /**
     * The displaying type is chosen first, then detail records set the range and unit fields, then
     * the element entries become selectables. If applyDetailInfos throws on a caution value other
     * than 1, the exception leaves this method and no element is returned.
     */
    public static SettingItemElement createSoundElement(SoundSettingItemTreeBuilder.ElementInformation parentInfo) {
        SettingItemElement element = new SettingItemElement(toSoundDisplayingType(parentInfo.getSelectType()));

        applyDetailInfos(element, parentInfo.getDetailInfos());
        addSelectables(element, parentInfo.getElementInfos());

        return element;
    }

    public static SettingItemElement createOnOffSwitchElement() {
        return new SettingItemElement(SettingItemElement.DisplayingType.ON_OFF_SWITCH);
    }

    /**
     * Each candidate becomes one selectable titled by its text, with selectIndex set to the
     * candidate id; selectValue and description keep their defaults.
     */
    public static SettingItemElement createCandidateListElement(TdmSettingItemTreeBuilder.CandidateInformation candidateInfo) {
        SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.ITEM_LIST);

        for (SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypeFace.Candidate candidate : candidateInfo.candidates) {
            SettingItemElement.Selectable selectable = element.new Selectable();
            selectable.title = candidate.getText();
            int candidateId = candidate.getCandidateId().getValue();
            selectable.selectIndex = candidateId;
            element.selectables.add(selectable);
        }

        return element;
    }

    /**
     * The displaying type reads treeNode only for DIRECT_EXECUTE. Detail records are applied in
     * list order, and the INT and BYTE variants write the same fields. So when both BYTE_MAX_DATA
     * and INT_MAX_DATA are present, the later one in the list decides maxValue, and likewise for
     * min and step.
     */
    public static SettingItemElement createSystemElement(TdmSettingItemTreeBuilder.ElementInformation parentInfo, TdmSettingItem treeNode) {
        SettingItemElement element = new SettingItemElement(toSystemDisplayingType(parentInfo.getSelectType(), treeNode));

        for (ConnectSystemInfo.DetailInfo detailInfo : parentInfo.getDetailInfos()) {
            switch (detailInfo.getType()) {
                case INT_MAX_DATA:
                    element.maxValue = detailInfo.getValue();
                    break;
                case INT_MIN_DATA:
                    element.minValue = detailInfo.getValue();
                    break;
                case UINT_INTERVAL_DATA:
                    element.stepValue = detailInfo.getValue();
                    break;
                case DECIMAL_POINT:
                    // The decimal-point count is kept in currentValue, the same field the sound
                    // path fills from DECIMAL_POINT_NUM.
                    element.currentValue = detailInfo.getValue();
                    break;
                case BYTE_MAX_DATA:
                    element.maxValue = detailInfo.getValue();
                    break;
                case BYTE_MIN_DATA:
                    element.minValue = detailInfo.getValue();
                    break;
                case UBYTE_INTERVAL_DATA:
                    element.stepValue = detailInfo.getValue();
                    break;
                case UBYTE_LOWEST_INTENSICTY_TYPE:
                    element.lowestIntensityType = SettingItemElement.LowestIntensityType.fromValue(detailInfo.getValue());
                    break;
                default:
                    break;
            }
        }

        for (ElementInfo elementInfo : parentInfo.getElementInfos()) {
            SettingItemElement.Selectable selectable = element.new Selectable();
            // A name goes through localizeName only when its name type is non-null and not
            // NAME_STRING; a null type or NAME_STRING keeps the supplied name as the title.
            if (elementInfo.getNameType() != null && elementInfo.getNameType() != NameType.NAME_STRING) {
                selectable.title = TdmSettingItemUtil.localizeName(elementInfo.getName());
            } else {
                selectable.title = elementInfo.getName();
            }
            selectable.selectIndex = elementInfo.getElementId().getValue();
            selectable.selectValue = ByteDump.toUnsignedInt(elementInfo.getKind().getValue());
            // Description stays at its default without a description id, and getDescriptionText
            // returns null for ids it does not map, so description may be null even when an id is
            // present.
            if (elementInfo.getDescriptionId() != null) {
                selectable.description = TdmSettingItemUtil.getDescriptionText(elementInfo.getDescriptionId());
            }

            element.selectables.add(selectable);
        }

        return element;
    }

    /**
     * Faces yield only an index: each selectable gets selectIndex from the face id and no title,
     * value or description.
     */
    public static SettingItemElement createFaceListElement(TdmSettingItemTreeBuilder.FaceInformation faceInfo) {
        SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.ITEM_LIST);
        for (SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset.Face face : faceInfo.faces) {
            SettingItemElement.Selectable selectable = element.new Selectable();
            int faceId = face.getFaceId().getValue();
            selectable.selectIndex = faceId;
            element.selectables.add(selectable);
        }
        return element;
    }

    /**
     * Presets, unlike candidates and faces, take their displaying type from
     * toSystemDisplayingType. selectIndex comes from the category id and selectValue from the
     * preset kind.
     */
    public static SettingItemElement createPresetElement(TdmSettingItemTreeBuilder.PresetInformation presetInfo, TdmSettingItem treeNode) {
        SettingItemElement element = new SettingItemElement(toSystemDisplayingType(presetInfo.selectType, treeNode));

        for (ConnectSystemInfo.PresetInfo info : presetInfo.presets) {
            SettingItemElement.Selectable selectable = element.new Selectable();
            selectable.title = info.getText();
            selectable.selectIndex = info.getCategoryId().getValue();
            selectable.selectValue = ByteDump.toUnsignedInt(info.getKind().getValue());
            element.selectables.add(selectable);
        }

        return element;
    }

    /**
     * Mirrors the selectable loop of createSystemElement for SoundElementInfo entries. Entries
     * built from a plain ConnectSoundInfo.ElementInfo have a null name type and description id, so
     * they keep their raw name and get no description.
     */
    private static void addSelectables(SettingItemElement element, List<SoundElementInfo> elementInfos) {
        for (SoundElementInfo elementInfo : elementInfos) {
            SettingItemElement.Selectable selectable = element.new Selectable();
            if (elementInfo.getNameType() != null && elementInfo.getNameType() != NameType.NAME_STRING) {
                selectable.title = TdmSettingItemUtil.localizeName(elementInfo.getName());
            } else {
                selectable.title = elementInfo.getName();
            }
            selectable.selectIndex = elementInfo.getElementId().getValue();
            selectable.selectValue = ByteDump.toUnsignedInt(elementInfo.getKind().getCode());
            if (elementInfo.getDescriptionId() != null) {
                selectable.description = TdmSettingItemUtil.getDescriptionText(elementInfo.getDescriptionId());
            }

            element.selectables.add(selectable);
        }
    }

    /**
     * Applies detail records in list order, so a later record for the same field overwrites an
     * earlier one. BYTE and INT min, max and interval records share minValue, maxValue and
     * stepValue, and unlisted types are ignored.
     */
    private static void applyDetailInfos(SettingItemElement element, java.util.List<ConnectSoundInfo.DetailInfo> detailInfos) {
        for (ConnectSoundInfo.DetailInfo detailInfo : detailInfos) {
            switch (detailInfo.getType()) {
                case BYTE_MIN_DATA:
                    element.minValue = detailInfo.getValue();
                    break;
                case BYTE_MAX_DATA:
                    element.maxValue = detailInfo.getValue();
                    break;
                case UBYTE_INTERVAL_DATA:
                    element.stepValue = detailInfo.getValue();
                    break;
                case CAUTION_MESSAGE_TYPE:
                    // 1 is the only accepted caution value. Any other value throws
                    // IllegalArgumentException, so the remaining records are not applied.
                    if (detailInfo.getValue() == 1) {
                        element.cautionMsgType = SettingItemElement.CautionMsgType.SOUND_CALIBRATION;
                    } else {
                        throw new IllegalArgumentException("CautionMessageType's detail value is wrong. :" + detailInfo.getValue());
                    }
                    break;
                case INT_MIN_DATA:
                    element.minValue = detailInfo.getValue();
                    break;
                case INT_MAX_DATA:
                    element.maxValue = detailInfo.getValue();
                    break;
                case UINT_INTERVAL_DATA:
                    element.stepValue = detailInfo.getValue();
                    break;
                case DECIMAL_POINT_NUM:
                    element.currentValue = detailInfo.getValue();
                    break;
                case FREQ_UNIT:
                    // Values 1, 2 and 3 select Hz, kHz and MHz; any other value, 0 included, falls
                    // back to UNIT_NONE rather than failing.
                    switch (detailInfo.getValue()) {
                        case 1:
                            element.freqUnit = SettingItemElement.FreqUnit.UNIT_HZ;
                            break;
                        case 2:
                            element.freqUnit = SettingItemElement.FreqUnit.UNIT_KHZ;
                            break;
                        case 3:
                            element.freqUnit = SettingItemElement.FreqUnit.UNIT_MHZ;
                            break;
                        default:
                            element.freqUnit = SettingItemElement.FreqUnit.UNIT_NONE;
                            break;
                    }
                    break;
                case EQUALIZER_BAND_NUM:
                    // The equalizer band count and level go into valueDigits and valueScale, the
                    // same fields createIntegerElements fills with the digit index and fixedPoint.
                    element.valueDigits = detailInfo.getValue();
                    break;
                case EQUALIZER_LEVEL:
                    element.valueScale = detailInfo.getValue();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each sound select type to the displaying type of the same name; any type not listed
     * falls back to LABEL. A null selectType throws NullPointerException, as any switch on a null
     * enum does.
     */
    private static SettingItemElement.DisplayingType toSoundDisplayingType(ConnectSoundInfo.SoundSelectType selectType) {
        switch (selectType) {
            case EQUALIZER_BAND:
                return SettingItemElement.DisplayingType.EQUALIZER_BAND;
            case HIGH_LOW:
                return SettingItemElement.DisplayingType.HIGH_LOW;
            case DIRECT_SELECT_WITH_CAUTION:
                return SettingItemElement.DisplayingType.DIRECT_SELECT_WITH_CAUTION;
            case ITEM_LIST_EX_DESC:
                return SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC;
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                return SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC_WiTH_DIALOG;
            case ITEM_LIST:
                return SettingItemElement.DisplayingType.ITEM_LIST;
            case ON_OFF_SWITCH:
                return SettingItemElement.DisplayingType.ON_OFF_SWITCH;
            case PICKER:
                return SettingItemElement.DisplayingType.PICKER;
            case WARP_SLIDER:
                return SettingItemElement.DisplayingType.WARP_SLIDER;
            case LATERAL_SLIDER:
                return SettingItemElement.DisplayingType.LATERAL_SLIDER;
            case PLUS_MINUS_BUTTON:
                return SettingItemElement.DisplayingType.PLUS_MINUS_BUTTON;
            case MULTI_ITEM_LIST:
                return SettingItemElement.DisplayingType.MULTI_ITEM_LIST;
            default:
                return SettingItemElement.DisplayingType.LABEL;
        }
    }

    /**
     * Maps system select types by name, with JOBDIAL going to JOG_DIAL and both OUT_OF_RANGE and
     * unlisted types going to LABEL. Only DIRECT_EXECUTE reads treeNode; for every other type it
     * is not dereferenced.
     */
    private static SettingItemElement.DisplayingType toSystemDisplayingType(ConnectSystemInfo.SelectType selectType, TdmSettingItem treeNode) {
        switch (selectType) {
            case ITEM_LIST_EX_DESC:
                return SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC;
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                return SettingItemElement.DisplayingType.ITEM_LIST_EX_DESC_WiTH_DIALOG;
            case ITEM_LIST:
                return SettingItemElement.DisplayingType.ITEM_LIST;
            case ON_OFF_SWITCH:
                return SettingItemElement.DisplayingType.ON_OFF_SWITCH;
            case PICKER:
                return SettingItemElement.DisplayingType.PICKER;
            case WARP_SLIDER:
                return SettingItemElement.DisplayingType.WARP_SLIDER;
            case LATERAL_SLIDER:
                return SettingItemElement.DisplayingType.LATERAL_SLIDER;
            case PLUS_MINUS_BUTTON:
                return SettingItemElement.DisplayingType.PLUS_MINUS_BUTTON;
            case DIRECT_EXECUTE:
                // Only the SYSTEM_SYSTEM assortment combined with setting id 255 yields FW_UPDATE;
                // the same id under another assortment stays DIRECT_EXECUTE.
                TdmSettingItemIdentifier identifier = treeNode.getIdentifier();
                // Setting id 255 of the system assortment is the firmware update item
                if (identifier.getAssortment() == TdmSettingItemIdentifier.Assortment.SYSTEM_SYSTEM
                        && identifier.getSettingId() == 255) {
                    return SettingItemElement.DisplayingType.FW_UPDATE;
                } else {
                    return SettingItemElement.DisplayingType.DIRECT_EXECUTE;
                }
            case LABEL:
                return SettingItemElement.DisplayingType.LABEL;
            case ZONE_POWER_ON_OFF:
                return SettingItemElement.DisplayingType.ZONE_POWER_ON_OFF;
            case GMTUTC_ZONE:
                return SettingItemElement.DisplayingType.GMTUTC_ZONE;
            case JOBDIAL:
                return SettingItemElement.DisplayingType.JOG_DIAL;
            case OUT_OF_RANGE:
                return SettingItemElement.DisplayingType.LABEL;
            case MULTI_ITEM_LIST:
                return SettingItemElement.DisplayingType.MULTI_ITEM_LIST;
            default:
                return SettingItemElement.DisplayingType.LABEL;
        }
    }
}
