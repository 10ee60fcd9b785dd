/*
 * Collects the setting capabilities a connected device reports and turns them into a tree of
 * TdmSettingItem nodes for display. setSupportedCategories, or setSupportedSystemSetupCategory,
 * has to run first: it creates the per-category sorted sets that collectCapability,
 * collectSetupInfo and the add methods fill. Data for a category that has no set is dropped, and a
 * ProtocolErrorEvent is posted for it. buildSettingItemTree then puts one item per supported
 * category under a root header. It then walks the stored sub-categories, attaching each under the
 * item findItem returns, with an element, a preset subtree or jog-dial children taken from the
 * matching stored information. clearInformation resets the gating state so that a new capability
 * exchange can start.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ProtocolErrorEvent;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.Assortment;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.SpeakerActionControlTargetIdentifier;
import com.draratro.songpal.app.protocol.tandem.util.SettingItemIdetifierFactory;
import com.draratro.songpal.app.protocol.tandem.util.TandemSettingTypeConverter;
import com.draratro.songpal.app.util.CompoundResourcePresenter;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.CapabilityBase.ClassReplaceCategoryName;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformation;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformation.SystemSetupSubCategory;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformationExtendedDescription;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.CapabilityWholeSystemSetup;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.DetailInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.ElementInfoExtendedDescription;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.PresetInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SelectType;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedNetworkSettingType;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedSystemSetupCategory;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedSystemSetupCategory.SupportedCategoryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypeFace;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypeFace.Candidate;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset.Face;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceType;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlInformationType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance gathers the data of one capability exchange. Its collections are filled by the
 * public add, set and collect methods, and only buildSettingItemTree and its private helpers read
 * them.
 */
public class TdmSettingItemTreeBuilder {

    private static final String logTag = TdmSettingItemTreeBuilder.class.getSimpleName();

    /**
     * Keys are kept in arrival order, and that order becomes the order of the top-level category
     * items. Values are stored as false and only the keys are read. A non-empty map is what makes
     * setSupportedCategories ignore a second call.
     */
    private final Map<SupportedCategoryInfo, Boolean> supportedCategories = new LinkedHashMap<>();

    /**
     * Filled at most once by setSupportedNetworkSettingTypes, with OUT_OF_RANGE entries dropped.
     * addNetworkSettingItem reads it to choose which network item, if any, to add.
     */
    private final List<SupportedNetworkSettingType> supportedNetworkSettingTypes = new ArrayList<>();

    /** We can get categoryId and selectType from ReplaceCategoryName message, but
     *  index is also necessary for building tree of settings.
     */
    private final Map<SystemInfoDataType, Set<ReplaceCategoryName>> replaceCategoryNames = new HashMap<>();

    /**
     * Per-category TreeSets ordered by subCategoryOrder. A sub-category counts as received once a
     * later message names its id as parent, and isAllInformationReceived counts the ones that
     * never were.
     */
    private final Map<SystemInfoDataType, Set<SubCategory>> subCategories = new HashMap<>();

    /**
     * Per-category TreeSets keyed by parent id and index. buildSettingItemTree looks up the
     * element of each sub-category by its id, and the element of each whole-system-setup number
     * under parent 0xFFFF.
     */
    private final Map<SystemInfoDataType, Set<ElementInformation>> elementInformations = new HashMap<>();

    /**
     * Created for SPEAKER_ACTION_CONTROL only. Its comparator keeps one entry per parent id, so a
     * second preset list for the same sub-category is rejected.
     */
    private final Map<SystemInfoDataType, Set<PresetInformation>> presetInformations = new HashMap<>();

    /**
     * Faces of each preset, keyed by the preset's category id. Like the preset and candidate maps,
     * it only has a set for SPEAKER_ACTION_CONTROL.
     */
    private final Map<SystemInfoDataType, Set<FaceInformation>> faceInformations = new HashMap<>();

    /**
     * Candidates for each pair of preset id and face id; they become the leaves under each preset
     * item.
     */
    private final Map<SystemInfoDataType, Set<CandidateInformation>> candidateInformations = new HashMap<>();

    /**
     * Used only to resolve string resources for labels.
     */
    private final Context context;

    /**
     * Number of whole-system-setup entries, taken from the value of the WHOLE_SYSTEM_SETUP_INFO
     * category. buildSettingItemTree adds items numbered 1 to this count, and none when it is 0.
     */
    private int wholeSystemSetupCount = 0;

    /**
     * Set by setSupportedCategories and cleared by clearInformation. When it is false at build
     * time, isAllInformationReceived posts a protocol error.
     */
    private boolean received = false;

    /**
     * Carried in every ProtocolErrorEvent this class posts.
     */
    private final Protocol protocol;

    /**
     * Reads the application context once; protocol is kept only to tag error events.
     */
    public TdmSettingItemTreeBuilder(Protocol protocol) {
        context = SongPal.getContext();
        this.protocol = protocol;
    }

    /**
     * Adds one leaf under a preset item for one face. Its element lists that face's candidates and
     * its label is the localized face side. The identifier gets the face id as value and the
     * parent preset item's setting id, so it records which preset the face belongs to.
     */
    private void addFaceCandidateItem(TdmSettingItem parentItem, CandidateInformation faceInfo, SystemInfoDataType category, Face face) {
        TdmSettingItemIdentifier candidateItemIdentifier;
        candidateItemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifierWithTargetAndIndex(
                category,
                SelectType.ITEM_LIST,
                face.getFaceId().getValue(),
                SpeakerActionControlTargetIdentifier.FACE,
                parentItem.getIdentifier().getSettingId());

        SettingItemElement faceCandidateElement = SettingItemElementCreator.createCandidateListElement(faceInfo);
        String faceName = getFaceName(face.getFaceType());
        Presenter presenter = new DirectPresenter(faceName);
        TdmSettingItem candidateItem = TdmSettingItem.createLeaf(candidateItemIdentifier, faceCandidateElement, presenter);

        parentItem.addChild(candidateItem);
    }

    /**
     * Adds a parent item for one preset under its sub-category item, labelled with the preset's
     * own text and holding a face-list element. It then adds a candidate leaf for each face that
     * has candidate information. Faces without candidate information are skipped without any log.
     */
    private void addPresetItem(TdmSettingItem parentItem, FaceInformation faceInfo, SystemInfoDataType category, PresetInfo presetInfo) {
        TdmSettingItemIdentifier presetItemIdentifier;
        presetItemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifierWithTarget(
                category,
                SelectType.ITEM_LIST,
                presetInfo.getCategoryId().getValue(),
                SpeakerActionControlTargetIdentifier.PRESET);

        SettingItemElement faceListElement = SettingItemElementCreator.createFaceListElement(faceInfo);
        Presenter presenter = new DirectPresenter(presetInfo.getText()); // Preset name
        TdmSettingItem presetItem = TdmSettingItem.createParent(presetItemIdentifier, faceListElement, presenter);

        parentItem.addChild(presetItem); // Sub-Category -> Preset item

        // faceInfo.faces is the list from the PRESET setup message, so the leaves appear in the
        // order the device sent the faces.
        for (Face face : faceInfo.faces) {
            CandidateInformation candidateInfo = findCandidateInformation(category, presetInfo.getCategoryId(), face.getFaceId());
            if (candidateInfo == null) continue;
            // Face -> candidate item
            addFaceCandidateItem(presetItem, candidateInfo, category, face);
        }

    }

    /**
     * Builds the speaker-action subtree for a sub-category that has preset information. The shape
     * is the sub-category item (target SUB_CATEGORY_WITH_PRESET), then one item per preset, then
     * one leaf per face. A preset whose category id has no FaceInformation, because no PRESET
     * setup record arrived for it, is left out. Example: presets with ids 5 and 6 but faces stored
     * only for 5 give a single preset child.
     */
    private void addPresetInfo(TdmSettingItem itemPresetAction, PresetInformation presetInfo, SystemInfoDataType category, SubCategory subCategory) {
        TdmSettingItem subCategoryItem;
        subCategoryItem = TdmSettingItem.createParent(
                SettingItemIdetifierFactory.createSystemItemIdentifierWithTarget(
                        category,
                        presetInfo.selectType,
                        subCategory.getId().getValue(),
                        SpeakerActionControlTargetIdentifier.SUB_CATEGORY_WITH_PRESET),
                SettingItemElementCreator.createPresetElement(presetInfo, itemPresetAction),
                new DirectPresenter(subCategory.getName()));
        itemPresetAction.addChild(subCategoryItem);

        // Presets are visited in the order they arrived in the preset information.
        for (PresetInfo presetItem : presetInfo.presets) {
            FaceInformation faceInfo = findFaceInformation(category, presetItem.getCategoryId());  // FaceInformation and PresetInfo have same Id
            if (faceInfo == null) continue;
            // Sub-Category -> PresetItem
            addPresetItem(subCategoryItem, faceInfo, category, presetItem);
        }
    }

    /**
     * Maps the five face sides to localized strings; any other FaceType gets an empty label.
     */
    private String getFaceName (FaceType type) {
        switch (type) {
            case TOP:
                return context.getString(R.string.face_top);
            case BOTTOM:
                return context.getString(R.string.face_bottom);
            case LEFT:
                return context.getString(R.string.face_left);
            case RIGHT:
                return context.getString(R.string.face_right);
            case FRONT:
                return context.getString(R.string.face_front);
        }
        return "";
    }

    /**
     * Marks every stored sub-category of this category whose own id equals id. Callers pass the
     * parent id of incoming sub-category, element and preset data, so a sub-category becomes
     * received once something naming it as parent arrives. Only sub-categories stored before the
     * call can be marked, so a child that arrives before its parent sub-category leaves the parent
     * unmarked. Nothing happens if the category has no set.
     */
    private void markSubCategoryReceived(SystemInfoDataType category, CategoryIdElementId id){
        Set<SubCategory> subCategorySet = subCategories.get(category);
        if(subCategorySet != null){
            for(SubCategory subCategory : subCategorySet){
                if(subCategory.getId().equals(id)){
                    subCategory.setReceived(true);
                }
            }
        }
    }

    /**
     * Linear search for the candidates of one face of one preset. Returns null when the category
     * has no set, which is every category except SPEAKER_ACTION_CONTROL, or when nothing matches.
     */
    private CandidateInformation findCandidateInformation(SystemInfoDataType category, CategoryIdElementId id, FaceId faceId) {
        Set<CandidateInformation> candidateInformation = candidateInformations.get(category);
        if (candidateInformation == null) return null;
        for (CandidateInformation info : candidateInformation) {
            if (info.parentId.equals(id) && info.faceId.equals(faceId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the element information stored for a parent id and index. The index is the
     * whole-system-setup number that collectCapability passes, and it is 0 for other categories.
     */
    private ElementInformation findElementInformation(SystemInfoDataType category, CategoryIdElementId id, int index) {
        Set<ElementInformation> elementInformation = elementInformations.get(category);
        if(elementInformation == null) return null;
        for(ElementInformation info : elementInformation){
            if(info.getParentId().equals(id) && info.getIndex() == index) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the face list stored for a preset's category id. The set holds at most one entry per
     * parent id, so the first match is the only one.
     */
    private FaceInformation findFaceInformation(SystemInfoDataType category, CategoryIdElementId id) {
        Set<FaceInformation> faceInformation = faceInformations.get(category);
        if (faceInformation == null) return null;
        for (FaceInformation info : faceInformation) {
            if (info.parentId.equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the first direct child of parentItem with SYSTEM_LIGHTING assortment, or null.
     * Deeper levels are not searched.
     */
    private TdmSettingItem findLightingItem(TdmSettingItem parentItem) {
        List<TdmSettingItem> children = parentItem.getChildren();

        // Find lighting item
        for (TdmSettingItem item : children) {
            if (item.getIdentifier().getAssortment() == Assortment.SYSTEM_LIGHTING) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the preset information for a sub-category id. There is at most one per parent id,
     * because its set compares parent ids only.
     */
    private PresetInformation findPresetInformation(SystemInfoDataType category, CategoryIdElementId id) {
        Set<PresetInformation> presetInformation = presetInformations.get(category);
        if (presetInformation == null) return null;
        for (PresetInformation info : presetInformation) {
            if (info.parentId.equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the replacement name stored at the given index, or null when the category has no set
     * or no name at that index. buildSettingItemTree asks for index 0 for plain categories and for
     * 1..wholeSystemSetupCount for whole-system-setup items.
     */
    private String findReplaceCategoryName(SystemInfoDataType category, int index){
        Set<ReplaceCategoryName> replaceCategoryNameSet = replaceCategoryNames.get(category);
        if(replaceCategoryNameSet == null)  return null;
        for(ReplaceCategoryName replaceCategoryName : replaceCategoryNameSet){
            if(replaceCategoryName.index == index){
                return replaceCategoryName.name;
            }
        }
        return null;
    }

    /**
     * Returns the first direct child with SYSTEM_SYSTEM assortment, or null. The index argument
     * does not affect the result.
     */
    private TdmSettingItem findSystemItem(int index, TdmSettingItem parentItem) {
        List<TdmSettingItem> children = parentItem.getChildren();

        // Find system item
        for (TdmSettingItem item : children) {
            if (item.getIdentifier().getAssortment() == Assortment.SYSTEM_SYSTEM) {
                return item; // Root to SYSTEM item
            }
        }
        return null;
    }

    /**
     * Depth-first search for the item a sub-category hangs under. The SYSTEM and LIGHTING special
     * ids are handled first by looking only at targetItem's direct children, and that result is
     * returned without recursing, even when it is null. Otherwise the children are searched before
     * targetItem itself. A match needs the category's system assortment, a setting id equal to id
     * and a sub-index equal to index. Only items already added can be found, so the order in which
     * sub-categories are processed decides whether nested parents exist yet.
     */
    private TdmSettingItem findItem(SystemInfoDataType category,
                                    int id,
                                    TdmSettingItem targetItem,
                                    int index) {
        // Example: category SYSTEM with id 0x1FFF returns targetItem's SYSTEM_SYSTEM child at
        // once. LIGHTING with 0x1FFF fails isLightingIndex and goes on to the general search.
        if (category == SystemInfoDataType.SYSTEM && isSystemIndex(id)) {
            // For specified system item
            return findSystemItem(id, targetItem);
        } else if (category == SystemInfoDataType.LIGHTING && isLightingIndex(id)) {
            // For specified lighting item
            return findLightingItem(targetItem);
        }

        TdmSettingItem suggestedItem = null;

        if (targetItem.hasChildren()) {
            for (TdmSettingItem child : targetItem.getChildren()) {
                suggestedItem = findItem(category, id, child, index);
                if (suggestedItem != null) {
                    break;
                }
            }
        }

        if (suggestedItem != null) {
            return suggestedItem;
        }

        // This check comes after the children, so a match deeper in the subtree is returned in
        // preference to targetItem.
        if (targetItem.getIdentifier().getAssortment() == TandemSettingTypeConverter.toSystemAssortment(category)
                && targetItem.getIdentifier().getSettingId() == id
                && targetItem.getIdentifier().getSubIndex() == index) {
            return targetItem;
        }

        return null;
    }

    /**
     * String resource for a category's default label. C4A uses TreeItem.labelResId, and any
     * category not listed returns -1.
     */
    private static int getCategoryNameResId(SystemInfoDataType category){
        switch (category) {
            case DISPLAY: return R.string.category_display;
            case CLOCK_TIMER: return R.string.category_clock_timer;
            case LIGHTING: return R.string.category_lighting;
            case SPEAKER_ACTION_CONTROL: return R.string.category_speaker_action_control;
            case POWER_STATUS: return R.string.category_power_status;
            case WHOLE_SYSTEM_SETUP_INFO: return R.string.category_whole_system_setup;
            case SPEAKER_SETUP: return R.string.category_speaker_setup;
            case SYSTEM: return R.string.category_system;
            case C4A: return TreeItem.labelResId;
            case ZONE_POWER: return R.string.category_zone_power;
        }

        return -1;
    }

    private boolean isSpeakerActionControl(SystemInfoDataType category) {
        return category == SystemInfoDataType.SPEAKER_ACTION_CONTROL;
    }

    /**
     * Counts stored sub-categories that were never marked received and logs a warning if there are
     * any. If setSupportedCategories never ran, it also posts a ProtocolErrorEvent. Returns true
     * only when both checks pass. Example: three stored sub-categories, one of which no later
     * message named as parent, give incompleteCount 1 and a result of false.
     */
    private boolean isAllInformationReceived() {
        int incompleteCount = 0;
        for(Map.Entry<SystemInfoDataType, Set<SubCategory>> subCategories : subCategories.entrySet()){
            for(SubCategory subCategory : subCategories.getValue()){
                if(!subCategory.isReceived()) ++incompleteCount;
            }
        }

        if(!received) {
            SpLog.warn(logTag, "0x0C / TANDEM_CONNECT_SYSTEM_IFNO not received !! protocol violation");
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "mandatory TANDEM_CONNECT_SYSTEM_INFO(0x0C) not coming !"));
        }

        if (incompleteCount > 0) {
            SpLog.warn(logTag, "Lack of subcategory or element information !! protocol violation");
        }

        return received && incompleteCount <= 0;
    }

    /**
     * A parent id of 0x0FFF marks a sub-category attached directly to the LIGHTING category item.
     */
    private boolean isLightingIndex(int categoryIdOfMain) {
        return categoryIdOfMain == 0x0FFF;
    }

    /**
     * Both 0x0FFF and 0x1FFF as parent id mark a sub-category attached directly to the SYSTEM
     * item.
     */
    private boolean isSystemIndex(int categoryIdOfMain) {
        return categoryIdOfMain == 0x0FFF || categoryIdOfMain == 0x1FFF;
    }

    /**
     * A JOBDIAL element gets a parent item, or fills the lighting item, with one child per element
     * that createUbyteAndBooleanElements produces.
     */
    private static boolean isJobDial(ElementInformation info) {
        return info.getSelectType() == SelectType.JOBDIAL;
    }

    /**
     * Stores the candidates of one face of one preset. If the category has no set (only
     * SPEAKER_ACTION_CONTROL has one), it posts a ProtocolErrorEvent and drops the data. A second
     * entry for the same preset and face is rejected with a warning and the first one is kept.
     * Unlike the element and preset methods, it marks no sub-category as received.
     */
    public void addCandidateInformation(SystemInfoDataType category,
                                        CategoryIdElementId parentId,
                                        FaceId faceId,
                                        List<InformationTypeFace.Candidate> its) {
        CandidateInformation information = new CandidateInformation();
        information.parentId = parentId;
        information.faceId = faceId;
        information.candidates = its;

        Set<CandidateInformation> set = candidateInformations.get(category);
        if (set == null) {
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <candidate information> isn't notified as support sound category !!"));
            return;
        }

        if (!set.add(information)) {
            SpLog.warn(logTag, "  !! duplicated preset information !!");
        }
    }

    /**
     * Marks the parent sub-category as received before storing, so the mark happens even when the
     * category has no set and the data is then dropped. The elementCount argument is stored as the
     * ElementInformation index, and collectCapability passes the whole-system-setup number there.
     * An entry with the same parent id and index as a stored one is rejected with a warning.
     */
    public void addElementInformation(SystemInfoDataType category,
                                      CategoryIdElementId parentCategoryId,
                                      SelectType selectType,
                                      int elementCount,
                                      List<DetailInfo> detailInfos,
                                      List<ConnectSystemInfo.ElementInfo> elementInfos) {
        markSubCategoryReceived(category, parentCategoryId);

        ElementInformation elementInfo = new ElementInformation(parentCategoryId, selectType, elementCount, detailInfos, elementInfos);
        Set<ElementInformation> elementInfoSet = elementInformations.get(category);
        if(elementInfoSet == null){
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <element information> isn't notified as support sound category !!"));
            return;
        }

        if(!elementInfoSet.add(elementInfo)) {
            SpLog.warn(logTag, "  !! duplicated element information !!");
        }
    }

    /**
     * Variant of addElementInformation for the extended-description element list. Both variants
     * feed the same set, so a plain entry and an extended entry with the same parent id and index
     * collide, and the one stored first is kept.
     */
    public void addElementInformationExtended(SystemInfoDataType category,
            CategoryIdElementId parentCategoryId,
            SelectType selectType,
            int elementCount,
            List<DetailInfo> detailInfos,
            List<ElementInfoExtendedDescription> elementInfos) {
        markSubCategoryReceived(category, parentCategoryId);

        ElementInformation elementInfo = new ElementInformation(parentCategoryId, selectType, elementCount, detailInfos, elementInfos);
        Set<ElementInformation> elementInfoSet = elementInformations.get(category);
        if(elementInfoSet == null){
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <element information> isn't notified as support sound category !!"));
            return;
        }

        if(!elementInfoSet.add(elementInfo)) {
            SpLog.warn(logTag, "  !! duplicated element information !!");
        }
    }

    /**
     * Stores the faces of one preset, keyed by the preset id taken from the setup record's value.
     * Only SPEAKER_ACTION_CONTROL has a set, and a second face list for the same preset is
     * rejected with a warning.
     */
    public void addFaceInformation(SystemInfoDataType category,
                                   CategoryIdElementId parentId,
                                   List<Face> faces) {
        FaceInformation information = new FaceInformation();
        information.parentId = parentId;
        information.faces = faces;

        Set<FaceInformation> set = faceInformations.get(category);
        if (set == null) {
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <face information> isn't notified as support sound category !!"));
            return;
        }

        if (!set.add(information)) {
            SpLog.warn(logTag, "  !! duplicated preset information !!");
        }
    }

    /**
     * Marks the sub-category named by parentId as received, then stores its preset list. Only one
     * list per parent id is kept, and only SPEAKER_ACTION_CONTROL has a set.
     */
    public void addPresetInformation(SystemInfoDataType category,
                                     CategoryIdElementId parentId,
                                     SelectType selectType,
                                     List<PresetInfo> presets) {

        markSubCategoryReceived(category, parentId);

        PresetInformation information = new PresetInformation();
        information.parentId = parentId;
        information.selectType = selectType;
        information.presets = presets;
        Set<PresetInformation> set = presetInformations.get(category);
        if(set == null) {
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <preset information> isn't notified as support sound category !!"));
            return;
        }

        if(!set.add(information)){
            SpLog.warn(logTag, "  !! duplicated preset information !!");
        }
    }

    /**
     * Stores a name that replaces the category's default label at the given index. The index is 0
     * for a plain category and the setup number for whole-system-setup. An empty name posts a
     * ProtocolErrorEvent but is still stored. buildSettingItemTree treats an empty name as absent
     * and falls back to the resource label.
     */
    public void addReplaceCategoryName(SystemInfoDataType category,
                                       int index,
                                       ClassReplaceCategoryName replaceCategoryName) {
        ReplaceCategoryName replaceResult = new ReplaceCategoryName();
        replaceResult.name = replaceCategoryName.getText();
        replaceResult.index = index;

        if(TextUtils.isEmpty(replaceResult.name)){
            SpLog.error(logTag, "EMPTY REPLACE CATEGORY NAME !!! : category = " + category.name());
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x0C) : replace category name is EMPTY !!"));
        }

        Set<ReplaceCategoryName> replaceCategoryNameSet = replaceCategoryNames.get(category);
        if(replaceCategoryNameSet == null){
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <replace category name> isn't notified as support sound category !!"));
            return;
        }

        if(!replaceCategoryNameSet.add(replaceResult)){
            SpLog.warn(logTag, "  !! duplicated replace category name !!");
        }
    }

    /**
     * Marks the sub-category named by parentId as received, which is how nested sub-categories
     * complete their parents. It then stores this sub-category with the given index. A
     * sub-category matching a stored one on parent id, id and index is rejected with a warning.
     */
    public void addSubCategory(SystemInfoDataType category,
                               SystemSetupSubCategory subCategory,
                               CategoryIdElementId parentId,
                               int index) {
        markSubCategoryReceived(category, parentId);

        SubCategory subCategoryItem = new SubCategory(parentId, index, subCategory);
        Set<SubCategory> subCategorySet = subCategories.get(category);
        if(subCategorySet == null){
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <sub category information> isn't notified as support sound category !!"));
            return;
        }

        if(!subCategorySet.add(subCategoryItem)){
            SpLog.warn(logTag, "  !! duplicated sub category !!");
        }
    }

    /**
     * Extended-description variant. Its SubCategory constructor localizes the name when the name
     * type is STRING_ID.
     */
    public void addSubCategoryExtended(SystemInfoDataType category,
            ClassSubCategoryInformationExtendedDescription.SystemSetupSubCategory subCategory,
            CategoryIdElementId parentId,
            int index) {
        markSubCategoryReceived(category, parentId);

        SubCategory subCategoryItem = new SubCategory(parentId, index, subCategory);
        Set<SubCategory> subCategorySet = subCategories.get(category);
        if(subCategorySet == null){
            BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : category of <sub category information> isn't notified as support sound category !!"));
            return;
        }

        if(!subCategorySet.add(subCategoryItem)){
            SpLog.warn(logTag, "  !! duplicated sub category !!");
        }
    }

    /**
     * Accepts only the first list after construction or after clearInformation; a later call is
     * logged and ignored. For each category it records the key and creates empty sorted sets, so
     * the add methods accept data for that category. Preset, face and candidate sets are created
     * only for SPEAKER_ACTION_CONTROL.
     */
    public void setSupportedCategories(List<SupportedCategoryInfo> supportedCategoryInfos){
        if(!supportedCategories.isEmpty()){
            SpLog.warn(logTag, "already exists.");
            return;
        }

        // Set before the loop, so an empty list still counts as received. An empty list also
        // leaves supportedCategories empty, so the guard above lets a later call through.
        received = true;

        for(SupportedCategoryInfo info : supportedCategoryInfos){
            supportedCategories.put(info, false);
            SystemInfoDataType category = info.getDataType();

            ReplaceCategoryNameComparator replaceCategoryNameComparator = new ReplaceCategoryNameComparator();
            Set<ReplaceCategoryName> replaceCategoryNameSet = new TreeSet<>(replaceCategoryNameComparator);
            replaceCategoryNames.put(category, replaceCategoryNameSet);

            Set<SubCategory> subCategorySet = new TreeSet<>(subCategoryOrder);
            subCategories.put(category, subCategorySet);

            // The value of this category is taken as the number of whole-system-setup entries.
            if (category == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
                wholeSystemSetupCount = info.getValue();
            }

            ElementInformationParentIdComparator elementInformationParentIdComparator = new ElementInformationParentIdComparator();
            Set<ElementInformation> elementInformationSet = new TreeSet<>(elementInformationParentIdComparator);
            elementInformations.put(category, elementInformationSet);

            if (isSpeakerActionControl(category)) {
                PresetInformationParentIdComparator presetInformationParentIdComparator = new PresetInformationParentIdComparator();
                Set<PresetInformation> presetInformationSet = new TreeSet<>(presetInformationParentIdComparator);
                presetInformations.put(category, presetInformationSet);

                FaceInformationParentIdComparator faceInformationParentIdComparator = new FaceInformationParentIdComparator();
                Set<FaceInformation> faceInformationSet = new TreeSet<>(faceInformationParentIdComparator);
                faceInformations.put(category, faceInformationSet);

                CandidateInformationParentIdComparator candidateInformationParentIdComparator = new CandidateInformationParentIdComparator();
                Set<CandidateInformation> candidateInformationSet = new TreeSet<CandidateInformation>(candidateInformationParentIdComparator);
                candidateInformations.put(category, candidateInformationSet);
            }
        }
    }

    /**
     * Orders sub-categories by parent id descending, then by id ascending, then by index
     * ascending. Example: parent ids 0x20 and 0x10 give rhsRoot - lhsRoot = 0x10 - 0x20 = -16, so
     * the 0x20 entry sorts first. With equal parents, ids 3 and 5 give -2, so 3 sorts first. The
     * TreeSet treats a result of 0 as the same entry, so a sub-category with all three values
     * equal to a stored one is not added.
     */
    private static final Comparator<SubCategory> subCategoryOrder = new Comparator<SubCategory>() {
        @Override
        public int compare(SubCategory lhs, SubCategory rhs) {
            int lhsRoot = lhs.getParentId().getValue();
            int rhsRoot = rhs.getParentId().getValue();
            int lhsParent = lhs.getId().getValue();
            int rhsParent = rhs.getId().getValue();
            int lhsChild = lhs.getIndex();
            int rhsChild = rhs.getIndex();

            // SORT ORDER
            // ROOT
            //    - PARENT
            //      - CHILD

            int rootToRootCompare = rhsRoot - lhsRoot;
            if (rootToRootCompare == 0) {
                int parentToParentCompare = lhsParent - rhsParent;
                if (parentToParentCompare == 0) {
                    return lhsChild - rhsChild;
                }
                return parentToParentCompare;
            } else {
                return rootToRootCompare;
            }
        }
    };

    /**
     * Keeps the first non-empty list, and later calls are ignored once it has entries. An empty
     * list adds nothing, so the guard stays open and a later list is still accepted. Each
     * OUT_OF_RANGE entry posts a ProtocolErrorEvent and is skipped, while the other entries are
     * kept.
     */
    public void setSupportedNetworkSettingTypes(List<SupportedNetworkSettingType> networkTypes) {
        if (!supportedNetworkSettingTypes.isEmpty()) {
            SpLog.warn(logTag, "already exists.");
            return;
        }

        // No need to display Network Setting (WiFi setting) item.
        if (networkTypes.isEmpty()) {
            SpLog.debug(logTag,"No need to display Network Setting item");
            return;
        }

        for (SupportedNetworkSettingType type: networkTypes) {
            if (type == SupportedNetworkSettingType.OUT_OF_RANGE) {
                BusProvider.getBus().post(new ProtocolErrorEvent(protocol, "TANDEM_CONNECT_SYSTEM_INFO(0x06) : <SupportedNetworkSettingTypeInformation> Invalid SupportedNetworkSettingType set!!"));
                continue;
            }

           supportedNetworkSettingTypes.add(type);
        }
    }

    // Operation to add three kinds of network setting types
    private void addNetworkSettingItem(TdmSettingItem parentItem) {
        // Picks one network assortment from the two supported types. Both give
        // SP_NETWORK_GHA_OSUSOWAKE, GOOGLE_HOME_APP alone gives SP_NETWORK_GHA, and WIFI_OSUSOWAKE
        // alone gives SP_NETWORK. With neither, no item is added, even if other types are listed.
        boolean ghaSupported = supportedNetworkSettingTypes.contains(SupportedNetworkSettingType.GOOGLE_HOME_APP);
        boolean osuSleepSupported = supportedNetworkSettingTypes.contains(SupportedNetworkSettingType.WIFI_OSUSOWAKE);

        Assortment assortment;
        if (ghaSupported && osuSleepSupported) {
            assortment = Assortment.SP_NETWORK_GHA_OSUSOWAKE;
        } else if (ghaSupported && !osuSleepSupported) {
            assortment = Assortment.SP_NETWORK_GHA;
        } else if (!ghaSupported && osuSleepSupported) {
            assortment = Assortment.SP_NETWORK;
        } else {
            return;
        }

        TdmSettingItemIdentifier header = new TdmSettingItemIdentifier(assortment, (byte) 0, 0);
        SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.OUT_OF_RANGE);

        parentItem.addChild(TdmSettingItem.createLeaf(header, element, new ResourcePresenter(R.string.network_setting)));
    }

    /**
     * Adds one fixed leaf for pairing device management that holds a PAIRING_DEVICE_MANAGEMENT
     * element.
     */
    private void addPairingDeviceItem(TdmSettingItem parentItem) {
        // Insert Pairing Device Management Setting to the display list
        TdmSettingItemIdentifier header = new TdmSettingItemIdentifier(Assortment.SP_PAIRING_DEVICE_MANAGEMENT_SETTING, (byte) 0, 0);
        SettingItemElement element = new SettingItemElement(SettingItemElement.DisplayingType.PAIRING_DEVICE_MANAGEMENT);
        parentItem.addChild(TdmSettingItem.createLeaf(header, element, new ResourcePresenter(R.string.pairing_device_management)));
    }

    /**
     * Builds a new tree from the stored information on each call, in two passes. Pass one adds a
     * root header, then savedSettingItem as its first child when one is given, then one item per
     * supported category in arrival order. Pass two attaches each stored sub-category under the
     * item findItem returns. C4A and ZONE_POWER are skipped in both passes.
     */
    public TdmSettingItem buildSettingItemTree(TdmSettingItem savedSettingItem) {
        // Runs for its warnings and error event; the tree is built whatever it reports.
        isAllInformationReceived();

        TdmSettingItem parentItem = TdmSettingItem.createHeader(
                new TdmSettingItemIdentifier(Assortment.ROOT, (byte) 0xFF,  0x0000FFFF),
                new ResourcePresenter(R.string.settings_root));

        if (savedSettingItem != null) {
            parentItem.addChild(savedSettingItem);
        }

        for(Entry<SupportedCategoryInfo, Boolean> entry : supportedCategories.entrySet()){
            SystemInfoDataType category = entry.getKey().getDataType();

            if (category == SystemInfoDataType.C4A) {
                continue;
            }

            if (category == SystemInfoDataType.ZONE_POWER) {
                continue;
            }

            // Network and pairing categories add fixed leaves in place of a category header.
            if (category == SystemInfoDataType.SUPPORTED_NW_SETTING_TYPE) {
                addNetworkSettingItem(parentItem);
                continue;
            }

            if (category == SystemInfoDataType.PAIRING_DEVICE_MANAGEMENT) {
                addPairingDeviceItem(parentItem);
                continue;
            }

            // Adds one item for each setup number from 1 to wholeSystemSetupCount. A number with
            // element information under parent 0xFFFF becomes a leaf that carries that element. A
            // number without element information becomes a header that sub-categories can attach
            // to. Example with count 2 and no replacement names: the labels are the
            // whole-system-setup string followed by " 1" and by " 2". With count 1, the plain
            // string is used.
            if (category == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
                for (int i = 1; i <= wholeSystemSetupCount; i++) {
                    ElementInformation elementInfo = findElementInformation(SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO,
                            new CategoryIdElementId(0x0000FFFF), i);
                    boolean isRoot = (elementInfo == null); // If it has no information, let's take it as root to display category

                    TdmSettingItemIdentifier identifier;
                    if(isRoot) {
                        identifier = SettingItemIdetifierFactory.createSystemInfoItemIdentifier(category, 0x0000FFFF);
                    } else {
                        identifier = SettingItemIdetifierFactory.createSystemItemIdentifier(category, elementInfo.getSelectType(), 0x0000FFFF);
                    }

                    identifier.setValue(i);

                    // Set replace name if set
                    String replaceCategoryName = findReplaceCategoryName(category, i);
                    Presenter presenter;

                    if(TextUtils.isEmpty(replaceCategoryName)){
                        if (wholeSystemSetupCount == 1) { // Only one
                            presenter = new ResourcePresenter(getCategoryNameResId(category));
                        } else {
                            presenter = new CompoundResourcePresenter(getCategoryNameResId(category), " " + String.valueOf(i));
                        }
                    } else {
                        presenter = new DirectPresenter(replaceCategoryName);
                    }

                    TdmSettingItem settingItem;
                    if (isRoot) {
                        settingItem = TdmSettingItem.createHeader(identifier, presenter);
                    } else {
                        settingItem = TdmSettingItem.createLeaf(identifier, SettingItemElementCreator.createSystemElement(elementInfo, parentItem), presenter);
                    }
                    parentItem.addChild(settingItem);
                }

                continue;
            }

            // Every other category gets a header with setting id 0xFFFF, so findItem can match
            // sub-categories whose parent id is 0xFFFF to it. Its label is the replacement name at
            // index 0, or the resource string when that name is absent or empty.
            TdmSettingItemIdentifier identifier = SettingItemIdetifierFactory.createSystemInfoItemIdentifier(category, 0x0000FFFF);

            String categoryName = findReplaceCategoryName(category, 0);
            if(TextUtils.isEmpty(categoryName)){
                categoryName = context.getString(getCategoryNameResId(category));
            }
            parentItem.addChild(TdmSettingItem.createHeader(identifier, new DirectPresenter(categoryName)));
        }

        // Within each category, iteration follows subCategoryOrder. The order of the categories
        // comes from the HashMap and is unspecified.
        for(Entry<SystemInfoDataType, Set<SubCategory>> subCategoryEntry : subCategories.entrySet()){
            SystemInfoDataType category = subCategoryEntry.getKey();
            Set<SubCategory> subCategorySet = subCategoryEntry.getValue();

            if (category == SystemInfoDataType.C4A) {
                continue;
            }

            if (category == SystemInfoDataType.ZONE_POWER) {
                continue;
            }

            for(SubCategory subCategory : subCategorySet){
                TdmSettingItem categoryRootItem = findItem(
                        category,
                        subCategory.getParentId().getValue(),
                        parentItem,
                        subCategory.getIndex());

                // A sub-category with no matching parent item is logged and left out of the tree.
                if(categoryRootItem == null){
                    SpLog.error(logTag, "Parent null: " + subCategory.getName());
                    continue;
                }

                // Both lookups use the sub-category's own id as the parent id.
                ElementInformation elementInfo = findElementInformation(category, subCategory.getId(), subCategory.getIndex());

                // Speaker action preset information
                PresetInformation presetInfo = findPresetInformation(category, subCategory.getId());

                TdmSettingItemIdentifier subCategoryOfSystemIdentifier;
                // If neither lookup finds anything, the result is a header that later
                // sub-categories can attach to. If preset information exists, the result is a
                // preset subtree, even when element information also exists. Otherwise the result
                // is an element item.
                if (elementInfo == null && presetInfo == null) {
                    subCategoryOfSystemIdentifier = SettingItemIdetifierFactory.createSystemInfoItemIdentifier(category, subCategory.getId().getValue());
                    subCategoryOfSystemIdentifier.setValue(subCategory.getIndex());
                    categoryRootItem.addChild(TdmSettingItem.createHeader(subCategoryOfSystemIdentifier, new DirectPresenter(subCategory.getName())));
                    continue;
                }

                if (presetInfo != null) {
                    addPresetInfo(categoryRootItem, presetInfo, category, subCategory);
                    continue;
                }

                SettingItemElement systemElement = SettingItemElementCreator.createSystemElement(elementInfo, categoryRootItem);

                // Under the lighting root (parent 0x0FFF), the element is filled into the existing
                // lighting item and no new node is added. Otherwise a new parent item is added and
                // becomes the target for the children. In both cases, one leaf follows for each
                // element from createUbyteAndBooleanElements, with a running index 0, 1, … and the
                // label "0".
                if (isJobDial(elementInfo)) {
                    boolean isLightingRoot = category == SystemInfoDataType.LIGHTING && isLightingIndex(subCategory.getParentId().getValue());

                    if(isLightingRoot){
                        subCategoryOfSystemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifier(category, elementInfo.getSelectType(), subCategory.getId().getValue());
                        // A false result is only logged; the jog-dial children are still added to
                        // the lighting item.
                        if (!(categoryRootItem.fillElementIfAbsent(subCategoryOfSystemIdentifier, systemElement))) {
                            SpLog.warn(logTag, "Failed to update lighting category root to fake directory");
                        }
                    }else {
                        subCategoryOfSystemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifier(category, elementInfo.getSelectType(), subCategory.getId().getValue());
                        TdmSettingItem subCategotyOfSystemItem = TdmSettingItem.createParent(
                                subCategoryOfSystemIdentifier,
                                systemElement,
                                new DirectPresenter(subCategory.getName()));
                        categoryRootItem.addChild(subCategotyOfSystemItem);
                        categoryRootItem = subCategotyOfSystemItem;
                    }

                    int jogDialIndex = 0;
                    for (SettingItemElement jogDial: SettingItemElementCreator.createUbyteAndBooleanElements(systemElement)) {
                        categoryRootItem.addChild(TdmSettingItem.createLeaf(
                                SettingItemIdetifierFactory.createJogDialChildIdentifier(jogDialIndex, subCategory.getId().getValue()),
                                jogDial,
                                new DirectPresenter("0")));
                        jogDialIndex++;
                    }
                } else {
                    // Speaker-action elements get an ITEM_LIST identifier with the
                    // SUB_CATEGORY_WITH_ELEMENT target. Other categories use the element's own
                    // select type.
                    if (category == SystemInfoDataType.SPEAKER_ACTION_CONTROL) {
                        subCategoryOfSystemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifierWithTarget(
                                category,
                                SelectType.ITEM_LIST,
                                subCategory.getId().getValue(),
                                SpeakerActionControlTargetIdentifier.SUB_CATEGORY_WITH_ELEMENT);
                    } else {
                        subCategoryOfSystemIdentifier = SettingItemIdetifierFactory.createSystemItemIdentifier(category, elementInfo.getSelectType(), subCategory.getId().getValue());
                    }

                    subCategoryOfSystemIdentifier.setValue(subCategory.getIndex());
                    TdmSettingItem settingItem = TdmSettingItem.createLeaf(subCategoryOfSystemIdentifier, systemElement, new DirectPresenter(subCategory.getName()));
                    categoryRootItem.addChild(settingItem);

                }
            }
        }

        return parentItem;
    }

    /**
     * Empties the maps that gate and feed tree building and resets the received flag, so the next
     * setSupportedCategories call is accepted. That call creates new empty sets for each category
     * it lists.
     */
    public void clearInformation(){
        supportedCategories.clear();
        subCategories.clear();
        elementInformations.clear();
        presetInformations.clear();
        received = false;
    }

    /**
     * Passes one capability record to the matching add method according to the kind of its data
     * class; records of any other kind are ignored. For WHOLE_SYSTEM_SETUP_INFO records, the
     * capability's category count is passed on as the index that ties names, sub-categories and
     * elements to one setup number. For every other category the index is 0.
     */
    public void collectCapability(final ConnectSystemInfo.CapabilityBase capabilityItem) {
        int indexOfSystemSetup = 0;

        if (capabilityItem.getDataType() == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
            CapabilityWholeSystemSetup capability = (CapabilityWholeSystemSetup) capabilityItem;
            indexOfSystemSetup = capability.getCategoryCount();
            SpLog.info(logTag, "collectCapability : WHOLE : indexOfSystemSetup = "+indexOfSystemSetup);
        }

        if(capabilityItem.isReplaceCategoryName()){
            ConnectSystemInfo.CapabilityBase.ClassReplaceCategoryName replaceCategoryName = (ConnectSystemInfo.CapabilityBase.ClassReplaceCategoryName) capabilityItem.getDataClass();
            addReplaceCategoryName(capabilityItem.getDataType(), indexOfSystemSetup, replaceCategoryName);
        } else if(capabilityItem.isSubCategoryInformation()){
            ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformation subCategoryInformation =
                    (ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformation) capabilityItem.getDataClass();
            // Each sub-category in the record gets the record's category id as its parent.
            for (final SystemSetupSubCategory subCategory : subCategoryInformation.getSubCategories()) {
                CategoryIdElementId parentId = subCategoryInformation.getCategoryId();
                    addSubCategory(capabilityItem.getDataType(), subCategory, parentId, indexOfSystemSetup);
            }
        } else if (capabilityItem.isSubCategoryInformationExtendedDescription()) {
            ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformationExtendedDescription subCategoryInformation =
                    (ConnectSystemInfo.CapabilityBase.ClassSubCategoryInformationExtendedDescription) capabilityItem.getDataClass();
            for (final ClassSubCategoryInformationExtendedDescription.SystemSetupSubCategory subCategory : subCategoryInformation.getSubCategories()) {
                CategoryIdElementId parentId = subCategoryInformation.getCategoryId();
                addSubCategoryExtended(capabilityItem.getDataType(), subCategory, parentId, indexOfSystemSetup);
            }
        } else if (capabilityItem.isElementInformation()) {
            ConnectSystemInfo.CapabilityBase.ClassElementInformation elementInformation =
                    (ConnectSystemInfo.CapabilityBase.ClassElementInformation) capabilityItem.getDataClass();

            CategoryIdElementId parentId = elementInformation.getCategoryId();
            SelectType selectType = elementInformation.getSelectType();
            List<DetailInfo> detailInfos = elementInformation.getDetailInfos();
            List<ConnectSystemInfo.ElementInfo> elementInfos = elementInformation.getElementInfos();

            addElementInformation(capabilityItem.getDataType(), parentId, selectType, indexOfSystemSetup, detailInfos, elementInfos);
        } else if (capabilityItem.isElementInformationExtendedDescription()) {
            ConnectSystemInfo.CapabilityBase.ClassElementInformationExtendedDescription elementInformation =
                    (ConnectSystemInfo.CapabilityBase.ClassElementInformationExtendedDescription) capabilityItem.getDataClass();

            CategoryIdElementId parentId = elementInformation.getCategoryId();
            SelectType selectType = elementInformation.getSelectType();
            List<DetailInfo> detailInfos = elementInformation.getDetailInfos();
            List<ElementInfoExtendedDescription> elementInfos = elementInformation.getElementInfos();

            addElementInformationExtended(capabilityItem.getDataType(), parentId, selectType, indexOfSystemSetup, detailInfos, elementInfos);
        } else if (capabilityItem.isPresetInformation()) {
            ConnectSystemInfo.CapabilityBase.ClassPresetInformation presetInformation =
                    (ConnectSystemInfo.CapabilityBase.ClassPresetInformation) capabilityItem.getDataClass();

            CategoryIdElementId parentId = presetInformation.getCategoryId();
            SelectType selectType = presetInformation.getSelectType();
            List<PresetInfo> presets = presetInformation.getPresetInfos();

            addPresetInformation(capabilityItem.getDataType(), parentId, selectType, presets);
        } else if (capabilityItem.isSupportedNetworkSettingType()) {
            ConnectSystemInfo.CapabilityBase.ClassSupportedNetworkSettingType supportedNetworkSetting = (ConnectSystemInfo.CapabilityBase.ClassSupportedNetworkSettingType)capabilityItem.getDataClass();
            setSupportedNetworkSettingTypes(supportedNetworkSetting.getSettingTypes());
        }
    }

    /**
     * Handles speaker-action setup data. A PRESET record stores the preset's face list, and a FACE
     * record stores one face's candidates. Both are keyed by the record's value as the preset id,
     * which addPresetItem later matches against each preset's category id. Other action types are
     * ignored.
     */
    public void collectSetupInfo(final SetupSystemInfo.SetupSystemInfoHasPresetBase setupInformationOfPreset) {
        if (setupInformationOfPreset.getActionType() == SpeakerActionControlInformationType.PRESET) {
            InformationTypePreset preset = (InformationTypePreset) setupInformationOfPreset.getTypeData();
            CategoryIdElementId parentId = new CategoryIdElementId(setupInformationOfPreset.getValue());
            List<Face> faces = preset.getFaces();

            addFaceInformation(setupInformationOfPreset.getDataType(), parentId, faces);

        } else if (setupInformationOfPreset.getActionType() == SpeakerActionControlInformationType.FACE) {
            InformationTypeFace face = (InformationTypeFace) setupInformationOfPreset.getTypeData();
            CategoryIdElementId parentId = new CategoryIdElementId(setupInformationOfPreset.getValue());
            FaceId faceId = face.getFaceId();

            List<Candidate> candidates = face.getCandidates();
            addCandidateInformation(setupInformationOfPreset.getDataType(), parentId, faceId, candidates);
        }
    }

    /**
     * Same as setSupportedCategories, with the list taken out of the message.
     */
    public void setSupportedSystemSetupCategory(SupportedSystemSetupCategory categoryInfoList) {
        setSupportedCategories(categoryInfoList.getCategoryInfos());
    }

    /**
     * A name and index pair. equals and hashCode use both fields, but its TreeSet orders and
     * de-duplicates by index only.
     */
    private class ReplaceCategoryName{
        public int index;
        public String name = "";

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if(obj == null || getClass() != obj.getClass()) return false;

            ReplaceCategoryName other = (ReplaceCategoryName) obj;
            if(this.index != other.index) return false;
            if(!(this.name != null ? this.name.equals(other.name) : other.name == null)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }

    /**
     * Sorts by index ascending. Two entries with equal indexes count as the same entry in the
     * TreeSet.
     */
    private class ReplaceCategoryNameComparator implements Comparator<ReplaceCategoryName>{
        @Override
        public int compare(ReplaceCategoryName lhs, ReplaceCategoryName rhs) {
            return lhs.index - rhs.index;
        }
    }

    /**
     * One sub-category and its place in the tree, given by parent id and setup index. received is
     * its only mutable field and is set by markSubCategoryReceived. The TreeSet finds entries
     * through subCategoryOrder, which ignores received, so changing the flag does not move an
     * entry.
     */
    private class SubCategory{
        private final CategoryIdElementId id;
        private final NameType nameType;
        private final String name;
        private final DescriptionID descriptionId;
        private final int index;
        private final CategoryIdElementId parentId;
        private boolean received = false;

        /**
         * Plain variant: the name is used as sent, and the name type and description id stay null.
         */
        public SubCategory(CategoryIdElementId parentId,
                           int index,
                           ClassSubCategoryInformation.SystemSetupSubCategory subCategory) {
            this.parentId = parentId;
            this.index = index;
            this.id = subCategory.getCategoryId();
            this.name = subCategory.getText();
            this.nameType = null;
            this.descriptionId = null;
        }

        public SubCategory(CategoryIdElementId parentId,
                           int index,
                           ClassSubCategoryInformationExtendedDescription.SystemSetupSubCategory subCategory) {
            this.parentId = parentId;
            this.index = index;
            this.id = subCategory.getCategoryId();
            this.nameType = subCategory.getNameType();
            // STRING_ID names are turned into local strings through TdmSettingItemUtil; other name
            // types keep the sent text.
            if (nameType == NameType.STRING_ID) {
                // Get local string of STRING ID
                this.name = TdmSettingItemUtil.localizeName(subCategory.getText());
            } else {
                this.name = subCategory.getText();
            }
            this.descriptionId = subCategory.getDescriptionId();
        }

        public DescriptionID getDescriptionId() {
            return this.descriptionId;
        }

        public int getIndex() {
            return this.index;
        }

        public CategoryIdElementId getParentId() {
            return this.parentId;
        }

        public CategoryIdElementId getId(){
            return id;
        }

        public String getName(){
            return name;
        }

        /**
         * Compares every field, including received, so two otherwise equal sub-categories are
         * unequal while only one of them is marked.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            SubCategory subCategory = (SubCategory) obj;
            return (index == subCategory.index && received == subCategory.received
                    && parentId.equals(subCategory.parentId)
                    && id.equals(subCategory.id)
                    && nameType == subCategory.nameType
                    && name.equals(subCategory.name)
                    && descriptionId == subCategory.descriptionId);
        }

        public boolean isReceived() {
            return received;
        }

        public void setReceived(boolean received) {
            this.received = received;
        }

        @Override
        public int hashCode() {
            return Objects.hash(parentId, id, nameType, name, descriptionId, index, received);
        }
    }

    /**
     * Element data for one parent id and setup index. Both wire variants of element info are
     * converted into one ElementInfo list.
     */
    class ElementInformation {
        private final CategoryIdElementId parentId;
        private final SelectType selectType;

        /**
         * List of detail of element.
         */
        private final List<DetailInfo> detailInfos;

        /**
         * Filled only by the constructor.
         */
        private final List<ElementInfo> elementInfos = new ArrayList<>();

        /**
         * Initialize element information.
         * @param parentId parent id of element information
         * @param index index of setting (like 1 in "SYSTEM SETTING 1")
         * @param detailInfos list of detail of element
         * @param elementInfos list of element
         */
        public ElementInformation(CategoryIdElementId parentId, SelectType selectType, int index,
                                  List<DetailInfo> detailInfos, List elementInfos) {
            this.parentId = parentId;
            this.selectType = selectType;
            this.index = index;
            this.detailInfos = detailInfos;
            // The parameter is a raw List so both element-info lists can be passed in; entries of
            // any other type are skipped.
            for (Object elementInfo: elementInfos) {
                if (elementInfo instanceof ConnectSystemInfo.ElementInfo) {
                    this.elementInfos.add(new ElementInfo((ConnectSystemInfo.ElementInfo) elementInfo));
                } else if (elementInfo instanceof ElementInfoExtendedDescription) {
                    this.elementInfos.add(new ElementInfo((ElementInfoExtendedDescription) elementInfo));
                }
            }
        }

        public List<DetailInfo> getDetailInfos() {
            return this.detailInfos;
        }

        public List<ElementInfo> getElementInfos() {
            return this.elementInfos;
        }

        /** index of setting (like 1 in "SYSTEM SETTING 1") */
        private final int index;

        public int getIndex() {
            return this.index;
        }

        public CategoryIdElementId getParentId() {
            return parentId;
        }

        public SelectType getSelectType() {
            return selectType;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ElementInformation elementInformation = (ElementInformation) obj;
            return (index == elementInformation.index &&
                    parentId.equals(elementInformation.parentId) &&
                    selectType == elementInformation.selectType &&
                    detailInfos.equals(elementInformation.detailInfos) &&
                    elementInfos.equals(elementInformation.elementInfos));
        }

        @Override
        public int hashCode() {
            return Objects.hash(parentId, selectType, index, detailInfos, elementInfos);
        }
    }

    /**
     * The presets of one sub-category. equals uses parent id and select type, while its TreeSet
     * compares parent id alone.
     */
    class PresetInformation {
        public CategoryIdElementId parentId;
        public SelectType selectType;
        public List<PresetInfo> presets = new ArrayList<>(); // Preset numbers itself

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            PresetInformation presetInfo = (PresetInformation) obj;
            return (this.parentId.equals(presetInfo.parentId) &&
                    this.selectType == presetInfo.selectType);
        }

        @Override
        public int hashCode() {
            int hash = this.parentId.hashCode();
            hash = hash * 31 + this.selectType.hashCode();
            return hash;
        }
    }

    /**
     * The faces of one preset. Identity is the parent id alone, in both equals and the comparator.
     */
    class FaceInformation {
        public CategoryIdElementId parentId;
        public List<Face> faces = new ArrayList<>();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            FaceInformation faceInfo = (FaceInformation) obj;
            return this.parentId.equals(faceInfo.parentId);
        }

        @Override
        public int hashCode() {
            return this.parentId.hashCode();
        }
    }

    /**
     * The candidates of one face of one preset. Identity is parent id plus face id, matching its
     * comparator.
     */
    class CandidateInformation {
        public CategoryIdElementId parentId;
        public FaceId faceId;
        public List<Candidate> candidates = new ArrayList<>();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            CandidateInformation candidateInfo = (CandidateInformation) obj;
            return (this.parentId.equals(candidateInfo.parentId) &&
                    this.faceId.equals(candidateInfo.faceId));
        }

        @Override
        public int hashCode() {
            int hash = this.parentId.hashCode();
            hash = hash * 31 + this.faceId.hashCode();
            return hash;
        }
    }

    /**
     * Sorts by parent id ascending, then by index ascending. A result of 0 makes the TreeSet
     * reject the new entry. Example: parent 4 with indexes 1 and 2 gives 1 - 2 = -1, so index 1
     * comes first.
     */
    private class ElementInformationParentIdComparator implements Comparator<ElementInformation>{
        @Override
        public int compare(ElementInformation lhs, ElementInformation rhs) {
            int lParentId = lhs.getParentId().getValue();
            int rParentId = rhs.getParentId().getValue();
            int lIndex = lhs.getIndex();
            int rIndex = rhs.getIndex();

            int parentIdCompare = lParentId - rParentId;
            if (parentIdCompare == 0) {
                return lIndex - rIndex;
            } else {
                return parentIdCompare;
            }
        }
    }

    /**
     * Compares by parent id alone, so only one preset list per sub-category is kept.
     */
    private class PresetInformationParentIdComparator implements Comparator<PresetInformation>{
        @Override
        public int compare(PresetInformation lhs, PresetInformation rhs) {
            return lhs.parentId.getValue() - rhs.parentId.getValue();
        }
    }

    /**
     * Compares by parent id alone, so only one face list per preset is kept.
     */
    private class FaceInformationParentIdComparator implements Comparator<FaceInformation>{
        @Override
        public int compare(FaceInformation lhs, FaceInformation rhs) {
            return lhs.parentId.getValue() - rhs.parentId.getValue();
        }
    }

    /**
     * Compares by parent id first, then by face id. Example: the same parent with faces 2 and 1
     * gives 2 - 1 = 1, so face 1 sorts first.
     */
    private class CandidateInformationParentIdComparator implements Comparator<CandidateInformation>{
        @Override
        public int compare(CandidateInformation lhs, CandidateInformation rhs) {
            int parentIdCompare = lhs.parentId.getValue() - rhs.parentId.getValue();
            if (parentIdCompare != 0) {
                return parentIdCompare;
            }
            return (lhs.faceId.getValue() - rhs.faceId.getValue());
        }
    }
}
