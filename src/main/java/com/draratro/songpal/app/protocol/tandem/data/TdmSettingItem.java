/*
 * Builds the tree of device settings. Headers group items and have no element, parents have both
 * an element and children, and leaves have an element but no children. Whether the child list
 * exists is fixed at construction and decides both read-only marking and which child operations do
 * anything. All child list access is synchronized on the list itself, and getChildren hands out a
 * copy. createPresenter yields one representative presenter for an item's display kind, while
 * createPresenters expands every choice a user can pick.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class TdmSettingItem {
    private static final String LOG_TAG = TdmSettingItem.class.getSimpleName();
    private Presenter presenter;
    private TdmSettingItemIdentifier identifier;
    private SettingItemElement element;
    /**
     * Null for leaves and never reassigned, so it is a stable object to lock on.
     */
    private List<TdmSettingItem> children;
    /**
     * Every factory sets this to true, so false is only seen after setEnabled(false).
     */
    private boolean enabled = false;
    private Presenter secondaryPresenter;

    private TdmSettingItem(TdmSettingItemIdentifier identifier, SettingItemElement element, boolean hasChildren) {
        // Items that can hold children get a read-only identifier, and leaves do not.
        identifier.setReadOnly(hasChildren);
        this.identifier = identifier;
        this.element = element;
        this.children = hasChildren ? new ArrayList<TdmSettingItem>() : null;
    }

    public static TdmSettingItem createHeader(TdmSettingItemIdentifier identifier, Presenter presenter) {
        TdmSettingItem result = new TdmSettingItem(identifier, null, true);
        result.presenter = presenter;
        result.setEnabled(true);
        return result;
    }

    public static TdmSettingItem createParent(TdmSettingItemIdentifier identifier, SettingItemElement element, Presenter presenter) {
        TdmSettingItem result = new TdmSettingItem(identifier, element, true);
        result.presenter = presenter;
        result.setEnabled(true);
        return result;
    }

    public static TdmSettingItem createLeaf(TdmSettingItemIdentifier identifier, SettingItemElement element, Presenter presenter) {
        TdmSettingItem result = new TdmSettingItem(identifier, element, false);
        result.presenter = presenter;
        result.setEnabled(true);
        return result;
    }

    public boolean isSelectable() {
        // Leaves are always selectable, and the short-circuit means their element is not
        // inspected. An item with children counts only if it is an equalizer band group or a
        // speaker action control.
        return (!hasChildren()) ||
                getElement().displayingType == SettingItemElement.DisplayingType.EQUALIZER_BAND ||
                (getIdentifier().getAssortment() == TdmSettingItemIdentifier.Assortment.SYSTEM_SPEAKER_ACTION_CONTROL);
    }

    public void addChild(TdmSettingItem item) {
        if (children == null) {
            // A leaf cannot take children, so the add is dropped with a warning; addChildAt below
            // drops it silently.
            SpLog.warn(LOG_TAG, "addChild() : mChildren == null !!");
            return;
        }

        synchronized (children) {
            children.add(item);
        }
    }

    public void addChildAt(int index, TdmSettingItem item) {
        if (children == null) {
            return;
        }
        synchronized (children) {
            // List.add with an index throws for an index below 0 or above the current size.
            children.add(index, item);
        }
    }

    public void removeChild(TdmSettingItem item) {
        if (children == null) {
            SpLog.warn(LOG_TAG, "removeChild() : mChildren == null !!");
            return;
        }
        synchronized (children) {
            children.remove(item);
        }
    }

    public int indexOfChild(TdmSettingItem item) {
        if (children == null) {
            // Matches the List.indexOf result for an absent item, so callers need only one check.
            return -1;
        }
        synchronized (children) {
            return children.indexOf(item);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean fillElementIfAbsent(TdmSettingItemIdentifier id, SettingItemElement element) {
        // Only an item built with children and still without an element, which is how createHeader
        // leaves it, can be filled once. Later calls return false and keep the first values.
        if (!hasChildren() || this.element != null) {
            return false;
        }
        // Keeps the same read-only rule the constructor applies to items with children.
        id.setReadOnly(true);
        this.identifier = id;
        this.element = element;
        return true;
    }

    public TandemSettingPresenter createPresenter() {
        TandemSettingPresenter result;
        SettingItemElement elem = getElement();

        SpLog.debug(LOG_TAG, "createPresenter() : displayingType = " + elem.displayingType.name());

        // The list kinds read selectables.get(0), which throws if the list is empty.
        // ZONE_POWER_ON_OFF and FW_UPDATE return null, and kinds without a case, such as
        // PAIRING_DEVICE_MANAGEMENT and OUT_OF_RANGE, get a placeholder text presenter.
        switch (elem.displayingType) {
            case ITEM_LIST:
                result = new TandemSettingPresenter(elem.selectables.get(0).title, 0, 0, TandemSettingPresenter.ValuePattern.ITEM);
                break;
            case ON_OFF_SWITCH:
                result = new TandemSettingPresenter(null, false);
                break;
            case PICKER:
                result = new TandemSettingPresenter(elem.minValue, elem.currentValue);
                break;
            case WARP_SLIDER:
                // The mask keeps the low 8 bits before narrowing, so a minValue of 200 becomes
                // 0xC8, which is the byte -56.
                result = new TandemSettingPresenter(null, (byte) (elem.minValue & 0xFF));
                break;
            case LATERAL_SLIDER:
                result = new TandemSettingPresenter(null, (byte) (elem.minValue & 0xFF));
                break;
            case PLUS_MINUS_BUTTON:
                result = new TandemSettingPresenter(null, "NOT USED");
                break;
            case MULTI_ITEM_LIST:
                result = new TandemSettingPresenter(elem.selectables.get(0).title, elem.selectables.get(0).selectValue, elem.selectables.get(0).selectIndex, TandemSettingPresenter.ValuePattern.ITEM);
                break;
            case DIRECT_EXECUTE:
                result = new TandemSettingPresenter(1, TandemSettingPresenter.ValuePattern.DIRECT_EXECUTE);
                break;
            case LABEL:
                result = new TandemSettingPresenter(null, " ");
                break;
            case ZONE_POWER_ON_OFF:
                result = null;
                break;
            case GMTUTC_ZONE:
                result = new TandemSettingPresenter(null, " ");
                break;
            case JOG_DIAL:
                result = new TandemSettingPresenter(null, "NO MEANING");
                break;
            case EQUALIZER_BAND:
                result = new TandemSettingPresenter(elem.selectables.get(0).title, 0, TandemSettingPresenter.ValuePattern.ITEM);
                break;
            case HIGH_LOW:
                result = new TandemSettingPresenter(null, "NOT USED");
                break;
            case UBYTE_TYPE:
                result = new TandemSettingPresenter(null, 0, TandemSettingPresenter.ValuePattern.UBYTE);
                break;
            case BOOLEAN_TYPE:
                result = new TandemSettingPresenter(null, false);
                break;
            case INTEGER_TYPE:
                result = new TandemSettingPresenter(null, elem.minValue, TandemSettingPresenter.ValuePattern.INTEGER);
                break;
            case ITEM_LIST_EX_DESC:
                result = new TandemSettingPresenter(elem.selectables.get(0).title, 0, 0, TandemSettingPresenter.ValuePattern.ITEM_EX_DESC, elem.selectables.get(0).description);
                break;
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                result = new TandemSettingPresenter(elem.selectables.get(0).title, 0, 0, TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG, elem.selectables.get(0).description);
                break;
            case FW_UPDATE:
                result = null;
                break;
            case DIRECT_SELECT_WITH_CAUTION:
                result = new TandemSettingPresenter(1, TandemSettingPresenter.ValuePattern.DIRECT_EXECUTE);
                break;
            default:
                result = new TandemSettingPresenter(null, "NG_NG_NG");
                break;
        }

        return result;
    }

    public List<TandemSettingPresenter> createPresenters() {
        List<TandemSettingPresenter> result = new ArrayList<TandemSettingPresenter>();
        // Items that are not selectable, as decided by isSelectable, yield an empty list rather
        // than null.
        if (!isSelectable()) {
            return result;
        }

        SettingItemElement elem = getElement();

        switch (elem.displayingType) {
            case ITEM_LIST:
                // Disabled choices are skipped here and in the equalizer and description lists,
                // but MULTI_ITEM_LIST below keeps every entry.
                for (SettingItemElement.Selectable s : elem.selectables) {
                    if (!s.enabled) continue;
                    result.add(new TandemSettingPresenter(s.title, s.selectValue, s.selectIndex, TandemSettingPresenter.ValuePattern.ITEM));
                }
                break;
            case MULTI_ITEM_LIST:
                for (SettingItemElement.Selectable s : elem.selectables) {
                    result.add(new TandemSettingPresenter(s.title, s.selectValue, s.selectIndex, TandemSettingPresenter.ValuePattern.ITEM));
                }
                break;
            case EQUALIZER_BAND:
                for (SettingItemElement.Selectable s : elem.selectables) {
                    if (!s.enabled) continue;
                    // A selectValue of exactly 1 marks the band as checked, and any other value
                    // leaves it unchecked.
                    boolean checked = s.selectValue == 1;
                    result.add(new TandemSettingPresenter(s.title, s.selectIndex, TandemSettingPresenter.ValuePattern.ITEM, checked));
                }
                break;
            case BOOLEAN_TYPE:
                // Boolean and switch kinds always offer exactly two choices, true and then false.
                result.add(new TandemSettingPresenter(null, true));
                result.add(new TandemSettingPresenter(null, false));
                break;
            case ON_OFF_SWITCH:
                result.add(new TandemSettingPresenter(null, true));
                result.add(new TandemSettingPresenter(null, false));
                break;
            case WARP_SLIDER:
                int min = elem.minValue;
                int max = elem.maxValue;
                int step = elem.stepValue;
                // A step of zero or less would stop the loop from advancing, so the method returns
                // an empty list instead. The same guard appears in every ranged case.
                if (step <= 0) {
                    SpLog.warn(LOG_TAG, "unexpected step value.");
                    return result;
                }
                // Both ends are included. For example, min 0, max 10 and step 5 give 0, 5 and 10,
                // and a min above max gives no entries.
                for (int i = min; i <= max; i += step) {
                    result.add(new TandemSettingPresenter(null, (byte) (i & 0xFF)));
                }
                break;
            case LATERAL_SLIDER:
                min = elem.minValue;
                max = elem.maxValue;
                step = elem.stepValue;
                if (step <= 0) {
                    SpLog.warn(LOG_TAG, "unexpected step value.");
                    return result;
                }
                for (int i = min; i <= max; i += step) {
                    result.add(new TandemSettingPresenter(null, (byte) (i & 0xFF)));
                }
                break;
            case PICKER:
                min = elem.minValue;
                max = elem.maxValue;
                step = elem.stepValue;
                if (step <= 0) {
                    SpLog.warn(LOG_TAG, "unexpected step value.");
                    return result;
                }
                for (int i = min; i <= max; i += step) {
                    // Every candidate carries the same currentValue so the presenter can tell
                    // which value is the current one.
                    result.add(new TandemSettingPresenter(i, elem.currentValue));
                }
                break;
            case INTEGER_TYPE:
                min = elem.minValue;
                max = elem.maxValue;
                step = elem.stepValue;
                if (step <= 0) {
                    SpLog.warn(LOG_TAG, "unexpected step value.");
                    return result;
                }
                // Counts the values from min to max inclusive. For example, min -3 and max 3 give
                // maxNum 7, so the loop runs while i < 4, the same bound as i <= max.
                int maxNum = max - min + 1;
                for (int i=min; i<min+maxNum; i+=step) {
                    result.add(new TandemSettingPresenter(null, i, TandemSettingPresenter.ValuePattern.INTEGER));
                }
                break;
            case UBYTE_TYPE:
                min = elem.minValue;
                max = elem.maxValue;
                step = elem.stepValue;
                if (step <= 0) {
                    SpLog.warn(LOG_TAG, "unexpected step value.");
                    return result;
                }
                for (int i=min; i<=max; i+=step) {
                    result.add(new TandemSettingPresenter(null, i, TandemSettingPresenter.ValuePattern.UBYTE));
                }
                break;
            case ITEM_LIST_EX_DESC:
                for (SettingItemElement.Selectable s : elem.selectables) {
                    if (!s.enabled) continue;
                    result.add(new TandemSettingPresenter(s.title, s.selectValue, s.selectIndex, TandemSettingPresenter.ValuePattern.ITEM_EX_DESC, s.description));
                }
                break;
            case ITEM_LIST_EX_DESC_WiTH_DIALOG:
                for (SettingItemElement.Selectable s : elem.selectables) {
                    if (!s.enabled) continue;
                    result.add(new TandemSettingPresenter(s.title, s.selectValue, s.selectIndex, TandemSettingPresenter.ValuePattern.ITEM_EX_DESC_WITH_DIALOG, s.description));
                }
                break;
            case ZONE_POWER_ON_OFF:
            case PLUS_MINUS_BUTTON:
            case GMTUTC_ZONE:
            case HIGH_LOW:
            case DIRECT_EXECUTE:
            case JOG_DIAL:
            case LABEL:
            case FW_UPDATE:
            case PAIRING_DEVICE_MANAGEMENT:
            case DIRECT_SELECT_WITH_CAUTION:
            default:
                break;
        }

        return result;
    }

    public boolean hasChildren() {
        return (children != null);
    }

    public List<TdmSettingItem> getChildren() {
        if (children == null) {
            return null;
        }
        synchronized (children) {
            // Copies under the lock so callers can iterate without holding it while other threads
            // add or remove children; a leaf returns null rather than an empty list.
            return new ArrayList<>(children);
        }
    }

    public TdmSettingItemIdentifier getIdentifier() {
        return identifier;
    }

    public SettingItemElement getElement() {
        return element;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public Presenter getSecondaryPresenter() {
        return secondaryPresenter;
    }

    public void setSecondaryPresenter(Presenter presenter) {
        this.secondaryPresenter = presenter;
    }
}
