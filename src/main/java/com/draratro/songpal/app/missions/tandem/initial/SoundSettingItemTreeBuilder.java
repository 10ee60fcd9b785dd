/*
 * Gathers the sound-setting data from a connect-sound-info notification and turns it into a tree
 * of TdmSettingItem nodes for a settings menu. setSupportedCategories must run first. It records
 * the accepted categories in order and creates the per-type sorted sets. addSoundSettingBase and
 * the add methods then fill those sets with replacement names, sub-categories and element
 * information, and they post a ProtocolErrorEvent for any type that was not set up.
 * buildSettingItemTree reads the sets in two passes: it first adds the top category nodes under a
 * root header, then hangs each sub-category under the node whose identifier matches its parent id
 * and index. Equalizer-band elements become parent items with integer child leaves, and their
 * category ids are collected for getEqualizerIds.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ProtocolErrorEvent;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.util.SettingItemIdetifierFactory;
import com.draratro.songpal.app.protocol.tandem.util.TandemSettingTypeConverter;
import com.draratro.songpal.app.util.CompoundResourcePresenter;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * 通知されたサウンド設定のデータを元に設定アイテムのツリーを構築する
 */
public class SoundSettingItemTreeBuilder {
    private static final String TAG = SoundSettingItemTreeBuilder.class.getSimpleName();
    /**
     * Fetched from the application when the builder is created. It is used only to turn a category
     * name resource into text for a top-level equalizer item.
     */
    private final Context context = SongPal.getContext();

    /**
     * Passed into every ProtocolErrorEvent that is posted when a notification names a type not
     * registered by setSupportedCategories.
     */
    private final Protocol protocol;

    /**
     * Only stores the protocol. All data arrives later through setSupportedCategories and the add
     * methods.
     */
    public SoundSettingItemTreeBuilder(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * 端末がサポートしているサウンド設定カテゴリの一覧
     */
    private final Map<ConnectSoundInfo.SupportedSoundCategory.SupportedCategoryInfo, Boolean> supportedCategoryMap = new LinkedHashMap<>();

    /**
     * データタイプ毎に、index 別の置き換えカテゴリ名を保持する
     */
    private final Map<SoundInfoDataType, Set<ReplaceCategoryName>> replaceCategoryNames = new HashMap<>();
    /**
     * One replacement label for a category, keyed by the sound control index, which is 0 for every
     * type except whole sound control. In the TreeSet built by setSupportedCategories, only
     * ReplaceCategoryNameComparator decides order and duplicates, so equals and hashCode here are
     * not what that set uses.
     */
    private class ReplaceCategoryName {
        public int index;
        /**
         * These empty defaults stay in place for whichever field the add methods do not set.
         */
        public String name =  "";
        public String description = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReplaceCategoryName that = (ReplaceCategoryName) o;

            if (index != that.index) return false;
            return name != null ? name.equals(that.name) : that.name == null;

        }

        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }
    /**
     * Orders by index alone, so two names with the same index compare as equal. For example,
     * entries with index 2 then 1 are kept as 1, 2, and a second index-1 entry is refused by the
     * TreeSet.
     */
    private class ReplaceCategoryNameComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            ReplaceCategoryName firstReplaceCategoryName = (ReplaceCategoryName) first;
            ReplaceCategoryName secondReplaceCategoryName = (ReplaceCategoryName) second;

            int firstIndex = firstReplaceCategoryName.index;
            int secondIndex = secondReplaceCategoryName.index;

            if (firstIndex < secondIndex) {
                return -1;
            }
            else if (firstIndex > secondIndex) {
                return 1;
            }
            else {
                return 0;
            }
        }
    }

    /**
     * サウンド設定カテゴリ情報
     * サブカテゴリの要素数は不定なので、サブカテゴリのリストがあるものを複数持つ必要がある。
     */
    private static final Comparator<SubCategory> SUB_CATEGORY_COMPARATOR = new Comparator<SubCategory>() {
        @Override
        public int compare(SubCategory lhs, SubCategory rhs) {
            // 親Idの降順、子Id・indexの昇順にしたい
            int lhsParentId = lhs.getParentId().getValue();
            int rhsParentId = rhs.getParentId().getValue();
            int lhsId = lhs.getId().getValue();
            int rhsId = rhs.getId().getValue();
            int lhsIndex = lhs.getIndex();
            int rhsIndex = rhs.getIndex();

            // Subtracting in reverse order gives descending parent ids. If lhs has parent 0xFFFF
            // and rhs has parent 0x0001, the result is 1 - 65535, which is negative, so the 0xFFFF
            // entry is walked first in buildSettingItemTree.
            int parentDiff = rhsParentId - lhsParentId;
            if (parentDiff != 0) {
                return parentDiff;
            } else {
                // Within one parent, ids and then indexes ascend. Because the TreeSet treats a
                // zero result as a duplicate, only one sub-category is kept per parent id, id and
                // index.
                int idDiff = lhsId - rhsId;
                if (idDiff != 0) {
                    return idDiff;
                } else {
                    return lhsIndex - rhsIndex;
                }
            }
        }
    };
    /**
     * Sub-categories per data type, held in TreeSets ordered by SUB_CATEGORY_COMPARATOR.
     * buildSettingItemTree attaches them in that order, so an entry can only find a sub-category
     * parent that sorts before it.
     */
    private final Map<SoundInfoDataType, Set<SubCategory>> subCategories = new HashMap<>();
    /**
     * A node to be attached under parentId for one sound control index. Its label is fixed at
     * construction, and only the displayed flag changes afterwards, through
     * markSubCategoriesDisplayed.
     */
    private class SubCategory {
        /**
         * Basic form: the name is stored as sent, and there is no name type or description id.
         * Because of this, buildSettingItemTree gives such an item no secondary text.
         */
        public SubCategory(CategoryIdElementId parentId, int index, ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformation.SoundSubCategory data) {
            this.parentId = parentId;
            this.index = index;
            this.id = data.getCategoryId();
            this.name = data.getName();
            this.nameType = null;
            this.descriptionId = null;
        }
        /**
         * Extended form: a STRING_ID name is replaced by local text through
         * TdmSettingItemUtil.localizeName before it is stored. Any other name type is kept as
         * received. The description id is kept for the secondary text.
         */
        public SubCategory(CategoryIdElementId parentId, int index, ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformationExtendedDescription.SoundInfoSubCategory data) {
            this.parentId = parentId;
            this.index = index;
            this.id = data.getCategoryId();
            this.nameType = data.getNameType();
            if (nameType == NameType.STRING_ID) {
                this.name = TdmSettingItemUtil.localizeName(data.getName());
            } else {
                this.name = data.getName();
            }
            this.descriptionId = data.getDescriptionId();
        }
        public DescriptionID getDescriptionId() { return descriptionId; }
        public int getIndex() { return index; }
        public CategoryIdElementId getParentId() { return parentId; }
        public CategoryIdElementId getId() { return id; }
        public String getName() { return name; }
        /**
         * Compares every field, including displayed. The TreeSet holding these objects decides
         * membership with SUB_CATEGORY_COMPARATOR instead, so this method and hashCode do not
         * affect it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubCategory that = (SubCategory) o;

            if (index != that.index) return false;
            if (displayed != that.displayed) return false;
            if (!parentId.equals(that.parentId)) return false;
            if (!id.equals(that.id)) return false;
            if (nameType != that.nameType) return false;
            if (!name.equals(that.name)) return false;
            return descriptionId == that.descriptionId;

        }

        @Override
        public int hashCode() {
            return Objects.hash(parentId, id, nameType, name, descriptionId, index, displayed);
        }

        private final CategoryIdElementId parentId;
        private final CategoryIdElementId id;
        private final NameType nameType;
        private final String name;
        private final DescriptionID descriptionId;
        private final int index;
        private boolean displayed = false;

        public void setDisplayed(boolean displayed) { this.displayed = displayed; }
    }

    /**
     * フィールド・要素情報、WHOLE SOUND CONTROL Information
     * サブカテゴリの要素数は不定なので、サブカテゴリのリストがあるものを複数持つ必要がある。
     */
    private final Map<SoundInfoDataType, Set<ElementInformation>> elementInformations = new HashMap<>();
    /**
     * The control description for one category id and sound control index. It holds the select
     * type plus the detail and element lists that SettingItemElementCreator.createSoundElement
     * turns into a menu element.
     */
    class ElementInformation {
        /**
         * @param id is given by #{@link CategoryIdElementId}
         * @param selectType is given by #{@link ConnectSoundInfo.SoundSelectType}
         * @param index index of the sound control
         * @param detailInfos is given by #{@link ConnectSoundInfo.DetailInfo}
         * @param elementInfos is given by #{@link ConnectSoundInfo.ElementInfo},
         *                  or #{@link ConnectSoundInfo.ElementInfoExtendedDescription}
         */
        public ElementInformation(CategoryIdElementId id, ConnectSoundInfo.SoundSelectType selectType, int index, List<ConnectSoundInfo.DetailInfo> detailInfos, List elementInfos) {
            this.id = id;
            this.selectType = selectType;
            this.index = index;
            // The given detail list is kept as the same object, not copied.
            this.detailInfos = detailInfos;
            // The raw list may hold either element form, and each is wrapped in a
            // SoundElementInfo. Entries of any other class are dropped without notice.
            for (Object obj : elementInfos) {
                if (obj instanceof ConnectSoundInfo.ElementInfo) {
                    ConnectSoundInfo.ElementInfo info = (ConnectSoundInfo.ElementInfo) obj;
                    this.elementInfos.add(new SoundElementInfo(info));
                } else if (obj instanceof ConnectSoundInfo.ElementInfoExtendedDescription) {
                    ConnectSoundInfo.ElementInfoExtendedDescription info = (ConnectSoundInfo.ElementInfoExtendedDescription) obj;
                    this.elementInfos.add(new SoundElementInfo(info));
                }
            }
        }
        public List<ConnectSoundInfo.DetailInfo> getDetailInfos() { return detailInfos; }
        public List<SoundElementInfo> getElementInfos() { return elementInfos; }
        public int getIndex() { return index; }
        public CategoryIdElementId getId() { return id; }
        public ConnectSoundInfo.SoundSelectType getSelectType() { return selectType; }
        /**
         * Includes both lists in the comparison. The TreeSet holding these objects uses
         * ElementInformationParentIdComparator instead, which looks only at id and index.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ElementInformation that = (ElementInformation) o;

            if (index != that.index) return false;
            if (!id.equals(that.id)) return false;
            if (selectType != that.selectType) return false;
            if (!detailInfos.equals(that.detailInfos)) return false;
            return elementInfos.equals(that.elementInfos);

        }
        /**
         * Set when buildSettingItemTree attaches this element under a sub-category. It is not part
         * of equals or hashCode.
         */
        public void setDisplayed(boolean displayed) { this.displayed = displayed; }
        @Override
        public int hashCode() {
            return Objects.hash(id, selectType, index, detailInfos, elementInfos);
        }
        private final CategoryIdElementId id;
        private final ConnectSoundInfo.SoundSelectType selectType;
        private final int index;
        private final List<ConnectSoundInfo.DetailInfo> detailInfos;
        private final List<SoundElementInfo> elementInfos = new ArrayList<>();
        private boolean displayed = false;
    }
    /**
     * Orders by the element's own category id value, then by index, both ascending. In the TreeSet
     * this keeps one entry per id and index, so a second notification for the same pair is logged
     * as a duplicate even when its select type or lists differ. Example: id 0x01 with index 0
     * against id 0x01 with index 2 gives 0 - 2, so index 0 comes first.
     */
    private class ElementInformationParentIdComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            ElementInformation firstElementInformation = (ElementInformation) first;
            ElementInformation secondElementInformation = (ElementInformation) second;

            int firstParentId = firstElementInformation.getId().getValue();
            int secondParentId = secondElementInformation.getId().getValue();

            int firstIndex = firstElementInformation.getIndex();
            int secondIndex = secondElementInformation.getIndex();

            // 親Idの昇順、indexの昇順
            int parentDiff = firstParentId - secondParentId;
            if (parentDiff != 0) {
                return parentDiff;
            } else {
                return firstIndex - secondIndex;
            }
        }
    }

    /**
     *  SoundModeの追加
     * @param component Root component
     */
    private void addSoundModeItem(TdmSettingItem component, final SoundInfoDataType type) {
        // Adds the single on/off switch leaf for sound mode, with setting id 0xFFFF. Its label is
        // the replacement name at index 0 when one exists, otherwise a string resource. The
        // sub-categories of SOUND_MODE are skipped in buildSettingItemTree, so this leaf is the
        // only node for that type.
        final String name = getReplaceCategoryName(type, 0);
        // The identifier always uses SOUND_MODE, whatever is passed as type. The type parameter
        // only chooses which replacement name to look up.
        TdmSettingItemIdentifier identifier = SettingItemIdetifierFactory.createSoundItemIdentifier(SoundInfoDataType.SOUND_MODE, ConnectSoundInfo.SoundSelectType.ON_OFF_SWITCH, 0xFFFF);
        SettingItemElement element = SettingItemElementCreator.createOnOffSwitchElement();
        TdmSettingItem child;
        if (TextUtils.isEmpty(name)) {
            child = TdmSettingItem.createLeaf(identifier, element, new ResourcePresenter(R.string.Yd));
        } else {
            child = TdmSettingItem.createLeaf(identifier, element, new DirectPresenter(name));
        }
        component.addChild(child);
    }

    /**
     * 通知されたデータを元に設定アイテムのツリーを構築して返す
     * @return メニューを構築するための実体となるツリーの根本
     */
    public TdmSettingItem buildSettingItemTree() {
        // With no accepted category, for example before setSupportedCategories or when only volume
        // and muting types were listed, the caller gets null rather than an empty root.
        if (supportedCategoryMap.size() == 0) {
            return null;
        }
        TdmSettingItem root = TdmSettingItem.createHeader(SettingItemIdetifierFactory.createRootSoundIdentifier(), new ResourcePresenter(R.string.v3));
        // First pass, over the supported categories in the order setSupportedCategories received
        // them, since the map is a LinkedHashMap. This order becomes the order of the root's
        // children.
        for (Map.Entry<ConnectSoundInfo.SupportedSoundCategory.SupportedCategoryInfo, Boolean> entry : supportedCategoryMap.entrySet()) {
            final SoundInfoDataType type = entry.getKey().getType();
            if (type == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
                // Whole sound control is split into wholeSoundControlNum children numbered from 1;
                // a count of 0 adds none. Each child looks up element information under the top id
                // 0xFFFF at its own index.
                for (int index=1; index<=wholeSoundControlNum; index++) {
                    final ElementInformation foundElement = findElementInformation(SoundInfoDataType.WHOLE_SOUND_CONTROL, new CategoryIdElementId(0xFFFF), index);
                    // A control with no element information becomes a header node. Sub-categories
                    // can still be attached to it in the second pass.
                    boolean isHeader = (foundElement == null);
                    final TdmSettingItemIdentifier id;
                    if (isHeader) {
                        id = SettingItemIdetifierFactory.createSoundInfoItemIdentifier(type, 0xFFFF);
                    } else {
                        id = SettingItemIdetifierFactory.createSoundItemIdentifier(type, foundElement.getSelectType(), 0xFFFF);
                    }
                    // Storing the control index as the identifier value lets findParentItem match
                    // the sub-categories of this control, because it compares that value with the
                    // sub-category's index.
                    id.setValue(index);
                    final String name = getReplaceCategoryName(type, index);
                    Presenter presenter;
                    if (TextUtils.isEmpty(name)) {
                        // The number suffix is added only when there are several controls. With
                        // three controls, the second child shows the category name followed by "
                        // 2"; with one control, it shows only the name.
                        if (wholeSoundControlNum == 1) {
                            presenter = new ResourcePresenter(getCategoryNameResId(type));
                        } else {
                            presenter = new CompoundResourcePresenter(getCategoryNameResId(type), " " + String.valueOf(index));
                        }
                    } else {
                        presenter = new DirectPresenter(name);
                    }
                    TdmSettingItem child;
                    if (isHeader) {
                        child = TdmSettingItem.createHeader(id, presenter);
                    } else {
                        child = TdmSettingItem.createLeaf(id, SettingItemElementCreator.createSoundElement(foundElement), presenter);
                    }
                    // The description comes from an extended replacement name at the same index,
                    // and is shown as secondary text only when it is not empty.
                    String description = getReplaceCategoryNameDescription(type, index);
                    if (!TextUtils.isEmpty(description)) {
                        child.setSecondaryPresenter(new DirectPresenter(description));
                    }
                    root.addChild(child);
                }
            } else if (type == SoundInfoDataType.SOUND_MODE) {
                addSoundModeItem(root, type);
            } else {
                // Every other category has one top node, found through element information at id
                // 0xFFFF and index 0. That is the index addSoundSettingBase uses for all types
                // except whole sound control.
                final ElementInformation foundElement = findElementInformation(type, new CategoryIdElementId(0xFFFF), 0);
                boolean isHeader = (foundElement == null);
                final String name = getReplaceCategoryName(type, 0);
                Presenter presenter;
                if (TextUtils.isEmpty(name)) {
                    presenter = new ResourcePresenter(getCategoryNameResId(entry.getKey().getType()));
                } else {
                    presenter = new DirectPresenter(name);
                }
                TdmSettingItem child;
                if (isHeader) {
                    // 要素情報が通知されていないカテゴリはヘッダで作成
                    child = TdmSettingItem.createHeader(SettingItemIdetifierFactory.createSoundInfoItemIdentifier(type, 0xFFFF), presenter);
                } else {
                    // A top-level equalizer band becomes a parent with one child per integer
                    // element. createEqualizerItem takes plain text, so the resource name is
                    // resolved through the context here.
                    if (foundElement.getSelectType() == ConnectSoundInfo.SoundSelectType.EQUALIZER_BAND) {
                        child = createEqualizerItem(0xFFFF, TextUtils.isEmpty(name) ? context.getString(getCategoryNameResId(type)) : name, foundElement, SettingItemIdetifierFactory.createSoundItemIdentifier(type,foundElement.getSelectType(), 0xFFFF), SettingItemElementCreator.createSoundElement(foundElement));
                    } else {
                        child = TdmSettingItem.createLeaf(SettingItemIdetifierFactory.createSoundItemIdentifier(type,foundElement.getSelectType(), 0xFFFF), SettingItemElementCreator.createSoundElement(foundElement), presenter);
                    }
                }
                root.addChild(child);
            }
        }
        // Second pass, which attaches sub-categories under nodes already in the tree. The outer
        // map is a HashMap, so the order of types is not fixed, but within a type the TreeSet
        // order is followed.
        for (Map.Entry<SoundInfoDataType, Set<SubCategory>> entry : subCategories.entrySet()) {
            final SoundInfoDataType type = entry.getKey();
            // Sound mode shows only its switch leaf, so its sub-categories are never added.
            if (type == SoundInfoDataType.SOUND_MODE) {
                continue;
            }
            for (final SubCategory subCategory : entry.getValue()) {
                // The parent must already exist, either as a top node from the first pass or as a
                // sub-category added earlier in this loop. It must match the type, the parent id
                // and the sound control index.
                final TdmSettingItem parent = findParentItem(type, subCategory.getIndex(), subCategory.getParentId().getValue(), root);
                final ElementInformation foundElement = findElementInformation(type, subCategory.getId(), subCategory.getIndex());
                TdmSettingItem child;
                // An unmatched sub-category is logged and skipped, together with any entries that
                // would have used it as their parent.
                if (parent == null) {
                    SpLog.warn(TAG, "build() : parent == null : find... type = " + type.name() + ", indexOfSoundControl = " + subCategory.getIndex()+ ", parentId = " + Integer.toHexString(subCategory.getParentId().getValue()));
                    continue;
                } else if (foundElement == null) {
                    TdmSettingItemIdentifier id = SettingItemIdetifierFactory.createSoundInfoItemIdentifier(type, subCategory.getId().getValue());
                    id.setValue(subCategory.getIndex());
                    child = TdmSettingItem.createHeader(id, new DirectPresenter(subCategory.getName()));
                    parent.addChild(child);
                    continue;
                } else {
                    // The element information was found under the sub-category's own id, so the
                    // identifier carries that id as its setting id and the control index as its
                    // value.
                    TdmSettingItemIdentifier id = SettingItemIdetifierFactory.createSoundItemIdentifier(type, foundElement.getSelectType(), subCategory.getId().getValue());
                    id.setValue(subCategory.getIndex());
                    SettingItemElement element = SettingItemElementCreator.createSoundElement(foundElement);
                    if (isEqualizerBand(foundElement)) {
                        child = createEqualizerItem(subCategory.getId().getValue(), subCategory.getName(), foundElement, id, element);
                    } else {
                        child = TdmSettingItem.createLeaf(id, element, new DirectPresenter(subCategory.getName()));
                    }
                    // Only extended sub-categories carry a description id. Basic ones hold null
                    // and get no secondary text.
                    final DescriptionID descriptionId = subCategory.getDescriptionId();
                    if (descriptionId != null) {
                        String description = TdmSettingItemUtil.getDescriptionText(descriptionId);
                        if (!TextUtils.isEmpty(description)) {
                            child.setSecondaryPresenter(new DirectPresenter(description));
                        }
                    }
                    parent.addChild(child);
                    // Marks the element as shown under a sub-category.
                    foundElement.setDisplayed(true);
                }
            }
        }
        return root;
    }
    /**
     * Builds an equalizer node. The identifier is set to enabled, the category id is recorded in
     * equalizerIds, and the node becomes a parent holding the band element. createIntegerElements
     * splits the band into child elements using its valueDigits and valueScale. Each child gets a
     * custom EQ identifier numbered 0, 1, 2 and so on, under EQUALIZER with the same category id,
     * and a presenter made from empty text.
     */
    private TdmSettingItem createEqualizerItem(int categoryId, String categoryName, ElementInformation info, TdmSettingItemIdentifier id, SettingItemElement element) {
        id.setEnabled(true);
        // equalizerIds is a set, so an id built again keeps one entry. Nothing in this class
        // removes ids.
        equalizerIds.add(categoryId);
        TdmSettingItem parent = TdmSettingItem.createParent(id, element, new DirectPresenter(categoryName));
        List<SettingItemElement> childElements = SettingItemElementCreator.createIntegerElements(element.valueDigits, element.valueScale);
        int index = 0;
        for (SettingItemElement childElement : childElements) {
            Presenter presenter = new TandemSettingPresenter("", "");
            TdmSettingItem child = TdmSettingItem.createLeaf(SettingItemIdetifierFactory.createCustomEqChildIdentifier(index, SoundInfoDataType.EQUALIZER, categoryId), childElement, presenter);
            parent.addChild(child);
            ++index;
        }
        return parent;
    }
    /**
     * Decides between an equalizer parent with child leaves and a plain leaf.
     */
    private static boolean isEqualizerBand(ElementInformation info) {
        return info.getSelectType() == ConnectSoundInfo.SoundSelectType.EQUALIZER_BAND;
    }
    /**
     * Flags each already registered sub-category of the type whose own id equals the given id. The
     * add methods call this before storing their new entry, so a sub-category registered later
     * with that id is not flagged by the call.
     */
    private void markSubCategoriesDisplayed(SoundInfoDataType type, CategoryIdElementId parentId) {
        final Set<SubCategory> subCategorySet = subCategories.get(type);
        if (subCategorySet != null) {
            for (SubCategory subCategory : subCategorySet) {
                if (subCategory.getId().equals(parentId)) {
                    subCategory.setDisplayed(true);
                }
            }
        }
    }
    /**
     * Linear search for the entry with the given id and index; returns null when none was
     * notified. The type must have a set from setSupportedCategories, because the set is iterated
     * without a null check. Both passes in buildSettingItemTree use only types that have one.
     */
    private ElementInformation findElementInformation(SoundInfoDataType type, CategoryIdElementId id, int index) {
        final Set<ElementInformation> elementDescriptionSet = elementInformations.get(type);
        for (ElementInformation elementDescription : elementDescriptionSet) {
            if (elementDescription.getId().equals(id) && (elementDescription.getIndex() == index)) {
                return elementDescription;
            }
        }
        return null;
    }
    /**
     * Returns the name stored for the index. It returns null when the type was never registered or
     * has no entry at that index. Callers test the result with TextUtils.isEmpty before using it.
     */
    private String getReplaceCategoryName(SoundInfoDataType type, int index) {
        final Set<ReplaceCategoryName> replaceCategoryNameSet = replaceCategoryNames.get(type);
        if (replaceCategoryNameSet == null) {
            return null;
        }
        for (ReplaceCategoryName replaceCategoryName : replaceCategoryNameSet) {
            if (replaceCategoryName.index == index) {
                return replaceCategoryName.name;
            }
        }
        return null;
    }
    /**
     * Same lookup as getReplaceCategoryName but returns the description. An entry made through
     * addReplaceCategoryName still holds its default description.
     */
    private String getReplaceCategoryNameDescription(SoundInfoDataType type, int index) {
        final Set<ReplaceCategoryName> replaceCategoryNameSet = replaceCategoryNames.get(type);
        if (replaceCategoryNameSet == null) {
            return null;
        }
        for (ReplaceCategoryName replaceCategoryName : replaceCategoryNameSet) {
            if (replaceCategoryName.index == index) {
                return replaceCategoryName.description;
            }
        }
        return null;
    }
    /**
     * Depth-first search that checks a node's children before the node itself. The first match in
     * child order wins, and a matching descendant is returned ahead of a matching ancestor. A node
     * matches when its identifier has the assortment for the type, a setting id equal to parentId
     * and a value equal to index. The method returns null when nothing in the subtree matches.
     */
    private TdmSettingItem findParentItem(SoundInfoDataType type, int index, int parentId, TdmSettingItem parent) {
        TdmSettingItem target = null;
        if (parent.hasChildren()) {
            for (final TdmSettingItem settingItem : parent.getChildren()) {
                target = findParentItem(type, index, parentId, settingItem);
                if (target != null) {
                    break;
                }
            }
        }
        if (target != null) {
            return target;
        }

        // Example: the first-pass child for whole sound control 2 has setting id 0xFFFF and value
        // 2. A sub-category with parent id 0xFFFF and index 2 therefore lands under it.
        if ((parent.getIdentifier().getAssortment() == TandemSettingTypeConverter.toSoundAssortment(type)) &&
                (parent.getIdentifier().getSettingId() == parentId) &&
                (parent.getIdentifier().getValue() == index)) {
            return parent;
        }
        return target;
    }
    /**
     * Maps the four category types that have a default label to a string resource. Any other type
     * gives -1.
     */
    private static int getCategoryNameResId(SoundInfoDataType type) {
        switch (type) {
            case EQUALIZER:
                return R.string.fe;
            case SOUND_MODE:
                return R.string.ng;
            case SOUND_FIELD:
                return R.string.je;
            case WHOLE_SOUND_CONTROL:
                return R.string.s3;
            default: return -1;
        }
    }
    /**
     * @param type is given by #{@link SoundInfoDataType}
     * @param replaceCategoryName created from the class with same name
     */
    public void registerReplaceCategoryName(SoundInfoDataType type, ReplaceCategoryName replaceCategoryName) {
        // A type with no set was not accepted by setSupportedCategories. This is reported as a
        // ProtocolErrorEvent and the name is dropped.
        Set<ReplaceCategoryName> replaceCategoryNameSet = replaceCategoryNames.get(type);
        if (replaceCategoryNameSet == null) {
            BusProvider.getBus()
                    .post(new ProtocolErrorEvent(
                            protocol,
                            "TANDEM_CONNECT_SOUND_INFO(0x06) : category of <replace category name> isn't notified as support sound category !!"));
            return;
        }
        // The set compares by index alone, so a second name for an index already present is
        // refused and only logged. The first name for that index is kept.
        boolean isCreated = replaceCategoryNameSet.add(replaceCategoryName);
        if (!isCreated) {
            SpLog.warn(TAG, "-  !! duplicated replace category name !!");
        }
    }

    /**
     * @param id is given by #{@link CategoryIdElementId}
     * @param index index of the sound control
     * @param selectType is given by #{@link ConnectSoundInfo.SoundSelectType}
     * @param detailInfos is given by #{@link ConnectSoundInfo.DetailInfo}
     * @param elementInfos is given by #{@link ConnectSoundInfo.ElementInfo}
     */
    public void addElementInformation(final SoundInfoDataType type, CategoryIdElementId id, int index, ConnectSoundInfo.SoundSelectType selectType, List<ConnectSoundInfo.DetailInfo> detailInfos, List<ConnectSoundInfo.ElementInfo> elementInfos) {
        // Matching sub-categories are flagged before the type check, so the flag is set even when
        // this element is then rejected.
        markSubCategoriesDisplayed(type, id);
        ElementInformation elementInformation = new ElementInformation(id, selectType, index, detailInfos, elementInfos);
        Set<ElementInformation> elementInformationSet = elementInformations.get(type);
        if (elementInformationSet == null) {
            BusProvider.getBus()
                    .post(new ProtocolErrorEvent(
                            protocol,
                            "TANDEM_CONNECT_SOUND_INFO(0x06) : category of <element information> isn't notified as support sound category !!"));
            return;
        }
        boolean isCreated = elementInformationSet.add(elementInformation);
        if (!isCreated) {
            SpLog.warn(TAG, "  !! duplicated element information !!");
        }
    }

    /**
     * Same as addElementInformation, but for the extended element form. Note that select type and
     * index come in the opposite parameter order.
     */
    public void addElementInformationExtended(final SoundInfoDataType type, CategoryIdElementId id, ConnectSoundInfo.SoundSelectType selectType, final int index, List<ConnectSoundInfo.DetailInfo> detailInfos, List<ConnectSoundInfo.ElementInfoExtendedDescription> elementInfos) {
        markSubCategoriesDisplayed(type, id);
        ElementInformation elementInformation = new ElementInformation(id, selectType, index, detailInfos, elementInfos);
        Set<ElementInformation> elementInformationSet = elementInformations.get(type);
        if (elementInformationSet == null) {
            BusProvider.getBus()
                    .post(new ProtocolErrorEvent(
                            protocol,
                            "TANDEM_CONNECT_SOUND_INFO(0x06) : category of <element information> isn't notified as support sound category !!"));
            return;
        }
        boolean isCreated = elementInformationSet.add(elementInformation);
        if (!isCreated) {
            SpLog.warn(TAG, "  !! duplicated element information !!");
        }
    }

    /**
     * @param type is given by #{@link SoundInfoDataType}
     * @param index index of the sound control
     * @param name holds the name by the data
     */
    public void addReplaceCategoryName(SoundInfoDataType type, int index, String name) {
        // The description keeps its default. addReplaceCategoryNameExtended is the path that sets
        // one.
        ReplaceCategoryName replaceCategoryName = new ReplaceCategoryName();
        replaceCategoryName.index = index;
        replaceCategoryName.name = name;
        registerReplaceCategoryName(type, replaceCategoryName);
    }

    public void addReplaceCategoryNameExtended(SoundInfoDataType type, int index, String name, String description) {
        ReplaceCategoryName replaceCategoryName = new ReplaceCategoryName();
        replaceCategoryName.index = index;
        replaceCategoryName.name = name;
        replaceCategoryName.description = description;
        registerReplaceCategoryName(type, replaceCategoryName);
    }

    /**
     * Files a basic sub-category under parent id "id" and control index "index". Here "id" is the
     * parent, so markSubCategoriesDisplayed flags an earlier sub-category whose own id equals it,
     * which is that parent when it was registered first.
     */
    public void addSubCategory(SoundInfoDataType type, ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformation.SoundSubCategory subCategoryInformation,
                               CategoryIdElementId id, int index) {
        markSubCategoriesDisplayed(type, id);
        SubCategory subCategory = new SubCategory(id, index, subCategoryInformation);
        Set<SubCategory> subCategorySet = subCategories.get(type);
        if (subCategorySet == null) {
            BusProvider.getBus()
                    .post(new ProtocolErrorEvent(
                            protocol,
                            "TANDEM_CONNECT_SOUND_INFO(0x06) : category of <sub category information> isn't notified as support sound category !!"));
            return;
        }
        boolean isCreated = subCategorySet.add(subCategory);
        if (!isCreated) {
            SpLog.warn(TAG, "  !! duplicated sub category !!");
        }
    }

    /**
     * Extended counterpart of addSubCategory; the label and description id come from the extended
     * form.
     */
    public void addSubCategoryExtended(SoundInfoDataType type, ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformationExtendedDescription.SoundInfoSubCategory subCategoryInformation,
                                       CategoryIdElementId id, int index) {
        markSubCategoriesDisplayed(type, id);
        SubCategory subCategory = new SubCategory(id, index, subCategoryInformation);
        Set<SubCategory> subCategorySet = subCategories.get(type);
        if (subCategorySet == null) {
            BusProvider.getBus()
                    .post(new ProtocolErrorEvent(
                            protocol,
                            "TANDEM_CONNECT_SOUND_INFO(0x06) : category of <sub category information> isn't notified as support sound category !!"));
            return;
        }
        boolean isCreated = subCategorySet.add(subCategory);
        if (!isCreated) {
            SpLog.warn(TAG, "  !! duplicated sub category !!");
        }
    }

    /**
     * @param list サポートしているサウンド設定カテゴリの一覧
     */
    public void setSupportedCategories(List<ConnectSoundInfo.SupportedSoundCategory.SupportedCategoryInfo> list) {
        // A second call only logs a warning. It then replaces each listed type's sets with empty
        // ones, discarding what was stored for those types, and adds the entries to the map.
        if (!supportedCategoryMap.isEmpty()) {
            SpLog.warn(TAG, "already exists !");
        }
        for (ConnectSoundInfo.SupportedSoundCategory.SupportedCategoryInfo info : list) {
            SoundInfoDataType type = info.getType();

            // 音量・ミュートの設定は対象外
            if (type == SoundInfoDataType.VOL_CONTROL
                    || type == SoundInfoDataType.SW_VOL_CONTROL
                    || type == SoundInfoDataType.MUTING) {
                continue;
            }

            if (type == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
                // The value of the whole sound control entry is taken as the number of controls.
                // buildSettingItemTree makes children 1 through this count.
                this.wholeSoundControlNum = info.getValue();
            }

            supportedCategoryMap.put(info, false);

            final ReplaceCategoryNameComparator replaceCategoryNameComparator = new ReplaceCategoryNameComparator();
            // Each accepted type gets three empty TreeSets. Their comparators define which entries
            // count as duplicates, as described at each comparator.
            final Set<ReplaceCategoryName> replaceCategoryNameSet = new TreeSet<>(replaceCategoryNameComparator);
            replaceCategoryNames.put(type, replaceCategoryNameSet);

            final Set<SubCategory> subCategoriesSet = new TreeSet<>(SUB_CATEGORY_COMPARATOR);
            subCategories.put(type, subCategoriesSet);

            ElementInformationParentIdComparator elementInformationComparator = new ElementInformationParentIdComparator();
            Set<ElementInformation> elementInformationsSet = new TreeSet<>(elementInformationComparator);
            elementInformations.put(type, elementInformationsSet);
        }
    }

    /**
     * Dispatches one notified block by the form it holds. The forms are checked in a fixed order,
     * and only the first match is used. The index is 0 for every type except whole sound control,
     * where the block's capability value names the control it belongs to, for example 2 for the
     * second one. That index then keys the names, sub-categories and elements.
     */
    public void addSoundSettingBase(ConnectSoundInfo.SoundSettingBase base) {
        int index = 0;
        if (base.getDataType() == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
            // A whole sound control block must be a WholeSoundControlCapability; any other class
            // here fails the cast.
            index = ((ConnectSoundInfo.WholeSoundControlCapability) base).getValue();
        }
        if (base.isReplaceCategoryName()) {
            ConnectSoundInfo.SoundSettingBase.ClassReplaceCategoryName data = base.getReplaceCategoryName();
            addReplaceCategoryName(base.getDataType(), index, data.getName());
        } else if (base.isSubCategoryInformation()) {
            ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformation data = base.getSubCategoryInformation();
            List<ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformation.SoundSubCategory> subCategories = data.getSubCategories();
            CategoryIdElementId parentId = data.getCategoryId();
            for (ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformation.SoundSubCategory subCategory : subCategories) {
                addSubCategory(base.getDataType(), subCategory, parentId, index);
            }
        } else if (base.isReplaceCategoryNameExtendedDescription()) {
            ConnectSoundInfo.SoundSettingBase.ClassReplaceCategoryNameExtendedDescription data = base.getReplaceCategoryNameExtendedDescription();
            String name;
            // STRING_ID names are localized before being stored; other name types are used as
            // sent.
            if (data.getNameType() == NameType.STRING_ID) {
                name = TdmSettingItemUtil.localizeName(data.getName());
            } else {
                name = data.getName();
            }
            String desc = TdmSettingItemUtil.getDescriptionText(data.getDescriptionId());
            // When no description text is available, the plain form is used, which leaves the
            // default description in place.
            if (desc == null) {
                addReplaceCategoryName(base.getDataType(), index, name);
            } else {
                addReplaceCategoryNameExtended(base.getDataType(), index, name, desc);
            }

        } else if (base.isSubCategoryInformationExtendedDescription()) {
            ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformationExtendedDescription data = base.getSubCategoryInformationExtendedDescription();
            List<ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformationExtendedDescription.SoundInfoSubCategory> subCategories = data.getSubCategories();
            for (ConnectSoundInfo.SoundSettingBase.ClassSubCategoryInformationExtendedDescription.SoundInfoSubCategory subCategory : subCategories) {
                // Every sub-category in one block shares the block's category id as its parent.
                CategoryIdElementId parentId = data.getCategoryId();
                addSubCategoryExtended(base.getDataType(), subCategory, parentId, index);
            }
        } else if (base.isElementInformation()) {
            ConnectSoundInfo.SoundSettingBase.ClassElementInformation data = base.getElementInformation();
            CategoryIdElementId id = data.getCategoryId();
            ConnectSoundInfo.SoundSelectType selectType = data.getSelectType();
            List<ConnectSoundInfo.DetailInfo> detailInfos = data.getDetailInfos();
            List<ConnectSoundInfo.ElementInfo> elementInfos = data.getElementInfos();
            addElementInformation(base.getDataType(), id, index, selectType, detailInfos, elementInfos);
        } else if (base.isElementInformationExtendedDescription()) {
            ConnectSoundInfo.SoundSettingBase.ClassElementInformationExtendedDescription data = base.getElementInformationExtendedDescription();
            List<ConnectSoundInfo.DetailInfo> detailInfos = data.getDetailInfos();
            List<ConnectSoundInfo.ElementInfoExtendedDescription> elementInfos = data.getElementInfos();
            CategoryIdElementId id = data.getCategoryId();
            ConnectSoundInfo.SoundSelectType selectType = data.getSelectType();
            addElementInformationExtended(base.getDataType(), id, selectType, index, detailInfos, elementInfos);

        }
    }

    /**
     * Category ids of every equalizer node built so far. createEqualizerItem fills it during
     * buildSettingItemTree, so it is only complete after a build.
     */
    private final Set<Integer> equalizerIds = new HashSet<>();
    /**
     * Returns the set itself rather than a copy.
     */
    public Set<Integer> getEqualizerIds() { return equalizerIds; }

    /**
     * Stays 0 until setSupportedCategories sees a whole sound control entry. While it is 0, no
     * whole sound control children are built.
     */
    private int wholeSoundControlNum = 0;
}
