/*
 * Maps a UPnP class string to a coarse object kind by case-sensitive prefix match.
 * "object.avPadding" must match exactly, and anything else, including null, is OTHER.
 */
package com.draratro.songpal.upnp.meta;

public enum ObjectType {

    CONTAINER("object.container"),
    OBJECT_AV_PADDING("object.avPadding"),
    ITEM("object.item"),
    ITEM_AUDIO("object.item.audioItem"),
    ITEM_VIDEO("object.item.videoItem"),
    ITEM_IMAGE("object.item.imageItem"),
    OTHER("");

    private String classPrefix;

    ObjectType(String classPrefix) {
        this.classPrefix = classPrefix;
    }

    public static ObjectType fromClassName(String className) {
        if (className == null) return ObjectType.OTHER;

        // Containers are tried first, then items and their subtypes.
        // "object.item.audioItem.musicTrack" yields ITEM_AUDIO, and an item subtype outside audio,
        // video and image yields ITEM.
        if (className.startsWith(ObjectType.CONTAINER.classPrefix)) {
            return ObjectType.CONTAINER;
        } else if (className.startsWith(ObjectType.ITEM.classPrefix)) {
            if (className.startsWith(ObjectType.ITEM_AUDIO.classPrefix))
                return ObjectType.ITEM_AUDIO;
            if (className.startsWith(ObjectType.ITEM_VIDEO.classPrefix))
                return ObjectType.ITEM_VIDEO;
            if (className.startsWith(ObjectType.ITEM_IMAGE.classPrefix))
                return ObjectType.ITEM_IMAGE;
            return ObjectType.ITEM;
        } else if (className.equals(ObjectType.OBJECT_AV_PADDING.classPrefix)) {
            return ObjectType.OBJECT_AV_PADDING;
        } else {
            return ObjectType.OTHER;
        }
    }

    /**
     * Utility method, check if this is a container or no
     *
     * @return true if value is "object.container", false otherwise
     */
    public boolean isContainer() {
        // Only CONTAINER counts; ITEM and its subtypes do not.
        return (this == ObjectType.CONTAINER);
    }

}
