/*
 * Describes one input source of a CIS-IP device by its numeric source id. The type, navigation
 * style, player-only flag and index are all computed from that id by fixed switch tables, while
 * name, category, icon code, visibility, order, playability and active state are set by callers
 * afterwards. The notification listener builds one from a reported source id and compares its type
 * and index with the current source to detect a change. Equality and hashing use only the id and
 * the category.
 */
package com.draratro.songpal.app.protocol.cisip;

import com.draratro.songpal.app.model.device.FunctionSource;

public class CisIpSourceInfo implements FunctionSource {
    /**
     * Ids 16 and 17, 10 and 11, and 25 and 27 each share a type, and any id not listed becomes
     * OTHER.
     */
    public static Type typeOf(final int sourceId) {
        switch (sourceId) {
            case 0:
                return Type.TUNER;
            case 2:
                return Type.CD;
            case 15:
                return Type.SOURCE;
            case 16:
            case 17:
                return Type.VIDEO;
            case 51:
                return Type.BT_AUDIO;
            case 53:
                return Type.AIR_PLAY;
            case 10:
            case 11:
                return Type.AUDIO_IN;
            case 22:
                return Type.SAT_CATV;
            case 26:
                return Type.TV;
            case 25:
            case 27:
                return Type.DISC;
            case 46:
                return Type.FM;
            case 47:
                return Type.AM;
            case 52:
                return Type.USB;
            case 28:
                return Type.GAME;
            case 61:
                return Type.HOME_NETWORK;
            case 62:
                return Type.MUSIC_SERVICE;
            default:
                return Type.OTHER;
        }
    }

    private final int sourceId;
    private final String defaultName;
    private String name;
    /**
     * The constructor overwrites this start value to 1 or 2 in both of its branches.
     */
    private int category = 0xFF;
    /**
     * The start value 0xFF is not among the codes getIconUrl accepts, so no icon address is
     * produced until setIconCode stores a listed code.
     */
    private int iconCode = 0xFF;
    private boolean visible;
    private int sortOrder;
    private boolean playable;
    private boolean active;

    public CisIpSourceInfo(int sourceId, String defaultName) {
        this.sourceId = sourceId;
        this.defaultName = defaultName;
        // Id 17 gets category 2 and every other id gets category 1, and category takes part in
        // equality and hashing alongside the id.
        if (sourceId == 17) {
            // Video 2
            category = 0x02;
        } else {
            category = 0x01;
        }
    }

    @Override
    public Type getType() {
        return typeOf(sourceId);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getId() {
        return Integer.toString(sourceId);
    }

    /**
     * Builds an address only for the listed codes, writing the code as two lowercase hex digits;
     * for example, code 27 becomes the file name 1b.png under image/funcicons on the given host,
     * and any other code yields null.
     */
    public String getIconUrl(String host) {
        String url = null;
        switch (iconCode) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 14:
            case 27:
            case 28:
            case 31:
            case 32:
                url = String.format("http://%s/image/funcicons/%02x.png", host, iconCode);
                break;
        }
        return url;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public NavigationType getNavigationType() {
        // FM and AM start in the player and move to browsing, and USB starts in browsing. Every
        // other id is PLAYER_ONLY when isPlayerOnly is true and UNDEFINED otherwise.
        switch (sourceId) {
            // FM, AM
            case 46:
            case 47:
                return NavigationType.PLAYER_TO_BROWSER;

            // USB
            case 52:
                return NavigationType.BROWSER_TO_PLAYER;

            default:
                final boolean playerOnly = isPlayerOnly();
                if (!playerOnly) {
                    return NavigationType.UNDEFINED;
                }
                return NavigationType.PLAYER_ONLY;
        }
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    @Override
    public String getDisplayName() {
        // Prefers the name set later, then the constructor's default name, and returns an empty
        // string when both are null, so the result is never null.
        return name != null ? name : defaultName != null ? defaultName : "";
    }

    @Override
    public int getIndex() {
        // The second inputs get index 2, which tells them apart from Video 1, Audio 1 and Disc 1
        // of the same type.
        switch (sourceId) {
            case 17: // Video 2
            case 11: // Audio 2
            case 27: // Disc 2
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public int hashCode() {
        // For example, id 17 with category 2 hashes to 1702. Objects that are equal share id and
        // category, so their hashes match.
        return sourceId * 100 + category;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CisIpSourceInfo)) {
            return false;
        }

        CisIpSourceInfo sourceInfo = (CisIpSourceInfo) obj;
        return (sourceId == sourceInfo.sourceId && category == sourceInfo.category);
    }

    @Override
    public boolean isPlayerOnly() {
        // Ids not in this list, such as 0, 46, 47, 52, 61, 62 and unknown ids, return false.
        switch (sourceId) {
            case 2:  // CD
            case 10:  // audio 1
            case 11:  // audio 2
            case 15: // Source
            case 16: // Video 1
            case 17: // Video 2
            case 22: // SAT/CATV
            case 25: // DISC 1
            case 26: // TV
            case 27: // DISC 2
            case 28: // GAME
            case 51: // Bluetooth
            case 53: // AirPlay
                return true;
        }
        return false;
    }
}
