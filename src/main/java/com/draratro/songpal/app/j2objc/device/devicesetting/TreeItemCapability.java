package com.draratro.songpal.app.j2objc.device.devicesetting;

/**
 * What the device tells about one item of its setting tree: the text shown for it, its type, its
 * id in the setting commands, whether it has a parameter to fetch and whether it can be changed.
 */
public final class TreeItemCapability {
    private final String name;
    private final SettingItemType type;
    private final int id;
    private final boolean hasParameter;
    private final boolean readOnly;

    public TreeItemCapability(String name, SettingItemType type, int id, boolean hasParameter, boolean readOnly) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.hasParameter = hasParameter;
        this.readOnly = readOnly;
    }

    public String getName() {
        return name;
    }

    public SettingItemType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean hasParameter() {
        return hasParameter;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public String toString() {
        return "TreeItemCapability{name=" + name + ", type=" + type + ", id=" + id
                + ", hasParameter=" + hasParameter + ", readOnly=" + readOnly + "}";
    }

    /** No setting information of this protocol marks an item as not applicable. */
    public boolean isNotApplicable() {
        return false;
    }
}
