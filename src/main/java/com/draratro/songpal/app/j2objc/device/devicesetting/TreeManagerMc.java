/*
 * Builds an in-memory tree of device setting items from a JSON description, keeps an id-to-item
 * map of it, and routes incoming setting information to the matching item. create constructs the
 * manager, builds the tree from the top-level objects in id order, then schedules observer
 * registration on the UI thread, so dispatch can only begin once the tree exists. refreshAll asks
 * every mapped item to refresh unless dispose or cancelReloadAll stops it. currentItem tracks the
 * item being viewed and can only be set to the root or a mapped item.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringTreeItem;
import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.devicesetting.DeviceSettingInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeManagerMc {
    private static final String LOG_TAG = TreeManagerMc.class.getSimpleName();

    private final Mc mc;
    private final DeviceSettingInformationHolder informationHolder;
    private final ThreadAbstraction threadAbstraction;
    private final SettingsResourceUtilsMc resourceUtils;
    private final McLogger logger;

    private static final String SEPARATOR = ":";

    /**
     * JSON keys read from each item object; CHILD maps to the key "c" that holds an item's child
     * array.
     */
    private enum StructureType {

        TXT("txt"),
        TYPE("type"),
        ID("id"),
        GET("get"),
        SET("set"),
        CHILD("c"),
        UNKNOWN("unknown");

        StructureType(String key) {
            this.key = key;
        }

        private final String key;

        public String getKey () {
            return key;
        }
    }

    /**
     * Prefix before the separator in a txt value: "e" marks a resource key to localize and "r"
     * marks literal text. fromKey returns UNKNOWN for any other prefix, which parseCapability
     * treats like raw text.
     */
    private enum TxtType {
        ENUM("e"),
        RAW("r"),
        UNKNOWN("unknown");

        private final String key;

        TxtType(String key) {
            this.key = key;
        }

        public static TxtType fromKey(String key) {
            for (TxtType txtType: TxtType.values()) {
                if (txtType.key.equals(key)) {
                    return txtType;
                }
            }
            return UNKNOWN;
        }
    }


    /**
     * Synthetic root with id -1 and empty text; it holds the top-level items but is never put in
     * treeItemMap, so setCurrentTreeItem checks it separately.
     */
    private final DirectoryTreeItem rootItem;
    /**
     * Every built item keyed by its capability id, filled by buildItem and read by dispatch,
     * refresh and dispose; a duplicate id replaces the earlier map entry while both items stay in
     * the tree.
     */
    private final Map<Integer, TreeItemMc> treeItemMap = new HashMap<>();
    /**
     * Starts at the root; only setCurrentTreeItem changes it.
     */
    private TreeItemMc currentItem;

    private TreeManagerMc(Mc mc,
                          DeviceSettingInformationHolder informationHolder,
                          ThreadAbstraction threadAbstraction,
                          SettingsResourceUtilsMc resourceUtils,
                          McLogger logger) {
        this.mc = mc;
        this.informationHolder = informationHolder;
        this.threadAbstraction = threadAbstraction;
        this.resourceUtils = resourceUtils;
        this.rootItem = new DirectoryTreeItem(
                mc,
                null,
                new TreeItemCapability("", SettingItemType.DIRECTORY, -1, false, false),
                threadAbstraction,
                resourceUtils);
        this.currentItem = rootItem;
        this.logger = logger;
    }

    /**
     * Held in a field so the same observer instance is passed to both addObserver and
     * removeObserver.
     */
    private final InformationObserver<DeviceSettingInformation> informationObserver = information -> dispatchInformation(information);

    /**
     * Set by dispose; makes refreshAll return false at once.
     */
    private boolean disposed = false;
    /**
     * Set by cancelReloadAll; refreshAll checks it before each item and returns false once it is
     * true.
     */
    private boolean canceledReloadAll = false;


    /**
     * Top-level objects are added under the root in ascending id order because collectItemsById
     * returns a TreeMap; buildItem drops any whose capability fails to parse.
     */
    private void buildTree(JSONObject jsonObject) {

        Map<Integer, JSONObject> sortedItems = collectItemsById(jsonObject);
        for (Integer i : sortedItems.keySet()) {
            JSONObject eachObject = sortedItems.get(i);
            if (eachObject == null) {
                continue;
            }
            buildItem(rootItem, eachObject);
        }
        SpLog.debug(LOG_TAG, "build Completed!");
    }

    /**
     * Parses one item, creates a node for its type and attaches it to parent, recursing into the
     * "c" array for directory-like types. Children are built and attached before the directory
     * itself is added to parent and the map. A null capability or an unlisted type drops the item
     * and its whole subtree.
     */
    private void buildItem(TreeItemMc parent,
                           JSONObject itemObject) {
        TreeItemMc treeItemMc = null;
        TreeItemCapability treeItemCapability = parseCapability(itemObject);
        if (treeItemCapability == null) {
            return;
        }
        switch (treeItemCapability.getType()) {
            case TWO_CANDIDATE_BOOLEAN:
                treeItemMc = new BooleanTreeItem(mc, parent, treeItemCapability, threadAbstraction, resourceUtils, logger);
                break;
            case STRING:
                treeItemMc = new StringTreeItem(mc, parent, treeItemCapability, threadAbstraction, resourceUtils, logger);
                break;
            case SOUND:
            case DIRECTORY:
            case OTHER:
            case POWER:
            case SYSTEM:
                treeItemMc = new DirectoryTreeItem(mc, parent, treeItemCapability, threadAbstraction, resourceUtils);
                // A directory without a "c" key is kept as an empty directory.
                if (itemObject.has(StructureType.CHILD.getKey())) {
                    ArrayList<JSONObject> children = getChildObjects(itemObject);
                    for (int i=0; i<children.size(); i++) {
                        buildItem(treeItemMc, children.get(i));
                    }
                }
                break;
            default:
                return;
        }
        parent.addChild(treeItemMc);
        treeItemMap.put(treeItemMc.getCapability().getId(), treeItemMc);
    }

    /**
     * Exceptions can only come from reading or sorting the array, before anything is added, so on
     * a JSONException the directory gets no children.
     */
    private ArrayList<JSONObject> getChildObjects(JSONObject itemObject) {
        ArrayList<JSONObject> childObjects = new ArrayList<>();
        try {
            final JSONArray children = sortChildrenById(itemObject.getJSONArray(StructureType.CHILD.getKey()));
            for (int j=0; j<children.length(); j++) {
                childObjects.add(children.getJSONObject(j));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return childObjects;
    }

    /**
     * Reads type, text, id and access flags into a capability, returning null for an unknown type,
     * a malformed txt, a missing help text or any JSON error such as a missing "id". Absent "get"
     * and "set" leave hasParam and isReadOnly false.
     */
    private TreeItemCapability parseCapability(JSONObject itemObject) {
        TreeItemCapability ret = null;
        String stringObj = "";
        try {
            String typeStr = itemObject.getString(StructureType.TYPE.getKey());
            SettingItemType type = SettingItemType.fromCode(typeStr);
            if (type == SettingItemType.UNKNOWN) {
                return ret;
            }

            if (itemObject.has(StructureType.TXT.getKey())) {
                // Limit 2 splits only at the first colon: "r:A:B" gives ["r", "A:B"] and raw text
                // "A:B", while "e:k" looks up the description for key "k"; a value with no colon
                // yields one part and is rejected.
                String[] splittedArray = itemObject.getString(StructureType.TXT.getKey()).split(SEPARATOR, 2);
                if (splittedArray.length != 2) {
                    SpLog.error(LOG_TAG, "Illegal Txt data length.");
                    return ret;
                }
                if (TxtType.fromKey(splittedArray[0]) == TxtType.ENUM) {
                    stringObj = resourceUtils.getDescription(splittedArray[1]);
                }
                else {
                    stringObj = splittedArray[1];
                }
            }
            else {
                // Without txt the label falls back to the help text for the type code; an empty
                // result drops the item.
                stringObj = resourceUtils.getHelpText(type.getCode());
                if (stringObj.isEmpty()) {
                    return ret;
                }
            }

            int item = itemObject.getInt(StructureType.ID.getKey());

            boolean hasParam = false;
            boolean isReadOnly = false;

            if (itemObject.has(StructureType.GET.getKey())) {
                hasParam = itemObject.getBoolean(StructureType.GET.getKey());
            }

            if (itemObject.has(StructureType.SET.getKey())) {
                // The flag is inverted: "set": false makes the item read-only.
                isReadOnly = !itemObject.getBoolean(StructureType.SET.getKey());
            }

            SpLog.debug(LOG_TAG, "　item = " + item + ", typeStr = " + typeStr + ", hasParam = " + hasParam + ", isReadOnly = " + isReadOnly);

            ret = new TreeItemCapability(stringObj, type, item, hasParam, isReadOnly);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies the array into a list, sorts it by "id" and rebuilds it; a non-object element throws
     * out to getChildObjects.
     */
    private JSONArray sortChildrenById(JSONArray childrenArray) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i=0; i<childrenArray.length(); i++) {
            objects.add(childrenArray.getJSONObject(i));
        }
        Collections.sort(objects, new ComparatorBasedOnId());
        return new JSONArray(objects);
    }

    /**
     * Gathers top-level values into a TreeMap keyed by "id", so iteration is ascending by id
     * whatever the key order of the JSON. Values without "id" are skipped, non-object values are
     * logged and skipped, and a repeated id keeps only the last object seen.
     */
    private Map<Integer, JSONObject> collectItemsById(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        Map<Integer, JSONObject> sortedMap = new TreeMap<>();
        while(iterator.hasNext()) {
            String key = iterator.next();
            try {
                JSONObject obj = jsonObject.getJSONObject(key);
                if (obj.has(StructureType.ID.getKey())) {
                    int id = obj.getInt(StructureType.ID.getKey());
                    sortedMap.put(id, obj);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortedMap;
    }

    /**
     * The information's value is used as the item id; ids with no mapped item are ignored, and the
     * root is never a target since it is not in the map.
     */
    private void dispatchInformation(DeviceSettingInformation information) {
        TreeItemMc targetItem = treeItemMap.get(information.getValue());
        if (targetItem == null) {
            return;
        }
        targetItem.update(information);
    }

    private void registerObserver() {
        informationHolder.addObserver(informationObserver);
    }

    private void unregisterObserver() {
        informationHolder.removeObserver(informationObserver);
    }

    /**
     * The tree is built before registration is scheduled so that dispatched information can find
     * its item; registration itself runs later on the UI thread.
     */
    public static TreeManagerMc create(Mc mc,
                                       DeviceSettingInformationHolder informationHolder,
                                       ThreadAbstraction threadAbstraction,
                                       JSONObject treeObject,
                                       SettingsResourceUtilsMc resourceUtils,
                                       McLogger logger) {
        TreeManagerMc treeManagerMc = new TreeManagerMc(mc, informationHolder, threadAbstraction, resourceUtils, logger);
        treeManagerMc.buildTree(treeObject);
        treeManagerMc.scheduleRegister();
        return treeManagerMc;
    }

    private void scheduleRegister() {
        threadAbstraction.runOnUiThread(() -> TreeManagerMc.this.registerObserver());
    }

    /**
     * Only sets the flag; a refreshAll already running stops before its next item refresh, not in
     * the middle of one.
     */
    public void cancelReloadAll() {
        canceledReloadAll = true;
    }

    /**
     * Disposes items in map iteration order and removes the observer directly rather than through
     * scheduleUnregister.
     */
    public void dispose() {
        for (Integer i : treeItemMap.keySet()) {
            TreeItemMc treeItemMc = treeItemMap.get(i);
            if (treeItemMc == null) {
                break;
            }
            treeItemMc.dispose();
        }
        this.informationHolder.removeObserver(informationObserver);
        disposed = true;
    }

    public TreeItemMc getCurrentTreeItem() {
        return currentItem;
    }

    public TreeItemMc getRootTreeItem() {
        return rootItem;
    }

    /**
     * Returns the live map itself, so changes made by the caller affect dispatch and refresh.
     */
    public Map<Integer, TreeItemMc> getTreeItemMap() {
        return treeItemMap;
    }

    /**
     * Accepts only the root or an item present as a value in treeItemMap; anything else leaves
     * currentItem unchanged and logs a warning.
     */
    public void setCurrentTreeItem(TreeItemMc treeItem) {
        if (rootItem.equals(treeItem) || treeItemMap.containsValue(treeItem)) {
                this.currentItem = treeItem;
                return;
        }
        SpLog.warn(LOG_TAG, "Skip setCurrentTreeItem(item), because the item is no exist in TreeItemMap.");
    }

    /**
     * Refresh all item information.
     * When already disposed or canceled by cancelReloadAll method, return false.
     * When all items were refreshed successfully, return true.
     *
     * @return Return false when already disposed or this method was canceled. Return true when all items were refreshed.
     */
    public boolean refreshAll() {
        if (disposed) {
            SpLog.warn(LOG_TAG, "Already disposed.");
            return false;
        }


        // Refreshes in HashMap iteration order, not id order.
        for (Map.Entry<Integer, TreeItemMc> entry : treeItemMap.entrySet()) {
            if (canceledReloadAll) {
                SpLog.debug(LOG_TAG, "Detected : isCanceledReloadAll == true while processing for loop.");
                return false;
            }
            entry.getValue().refresh();
        }
        return true;
    }

    /**
     * Counterpart of scheduleRegister; removal also runs on the UI thread.
     */
    public void scheduleUnregister() {
        threadAbstraction.runOnUiThread(() -> TreeManagerMc.this.unregisterObserver());
    }

    /**
     * Orders objects by ascending "id"; if either lacks an int id they compare as equal.
     */
    private static final class ComparatorBasedOnId implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            try {
                int idA = a.getInt(StructureType.ID.getKey());
                int idB = b.getInt(StructureType.ID.getKey());
                return Integer.compare(idA, idB);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}
