/*
 * Turns an XML list of saved groups into GroupMemory objects with final fields. parse reads the
 * document without namespaces, walks the root's direct children in order and builds one object per
 * groupMemory element through fromXml and a Builder. Each object's index is therefore the child's
 * position among all children, not among groupMemory elements only. equals and hashCode both cover
 * all seven fields, so objects compare by content.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.meta.XMLParser;
import com.draratro.songpal.upnp.meta.XMLTagItem;

import java.util.ArrayList;
import java.util.List;

public class GroupMemory {

    /**
     * Position of the source element among the root's children: for children a, groupMemory,
     * groupMemory, the two objects get 1 and 2.
     */
    public final int index;

    public final GroupType groupType;

    public final String groupName;

    public final String leftPlayer;

    public final PlayerInfo leftPlayerInfo;

    public final String rightPlayer;

    public final PlayerInfo rightPlayerInfo;

    /**
     * Only the Builder creates instances, and the constructor copies the Builder's fields once, so
     * later Builder changes do not reach a built object.
     */
    private GroupMemory(Builder builder) {
        index = builder.index;
        groupType = builder.groupType;
        groupName = builder.groupName;
        leftPlayer = builder.leftPlayer;
        leftPlayerInfo = builder.leftPlayerInfo;
        rightPlayer = builder.rightPlayer;
        rightPlayerInfo = builder.rightPlayerInfo;
    }

    static List<GroupMemory> parse(String xml) {
        List<GroupMemory> groupMemories = new ArrayList<>();

        // The parsed root itself never becomes a GroupMemory; only its direct children are
        // examined, so groupMemory elements nested deeper are ignored.
        final XMLTagItem tagItem = XMLParser.parseWithoutNamespaces(xml);

        // The loop uses an index rather than for-each because i becomes the stored index.
        for (int i = 0; i < tagItem.getChildren().size(); i++) {
            final XMLTagItem child = tagItem.getChildren().get(i);

            // The name comparison is exact; other children are skipped but still advance i.
            if ("groupMemory".equals(child.getName())) {
                groupMemories.add(fromXml(i, child));
            }
        }

        // List.remove(Object) removes the first null entry, which is the value fromXml returns for
        // an EMPTY or null child.
        groupMemories.remove(null);

        return groupMemories;
    }

    private static GroupMemory fromXml(int i, XMLTagItem xmlTagItem) {
        // Identity check against the shared EMPTY instance; both this and the null check return
        // null instead of a GroupMemory.
        if (xmlTagItem == XMLTagItem.EMPTY) {
            return null;
        }

        if (xmlTagItem == null) {
            return null;
        }

        // Each getChild result is dereferenced with getText or passed on below, so these lookups
        // are expected to return non-null items.
        final XMLTagItem groupTypeItem = xmlTagItem.getChild("groupType");
        final XMLTagItem groupNameItem = xmlTagItem.getChild("groupName");
        final XMLTagItem leftPlayerItem = xmlTagItem.getChild("leftPlayer");
        final XMLTagItem leftPlayerInfoItem = xmlTagItem.getChild("leftPlayerInfo");
        final XMLTagItem rightPlayerItem = xmlTagItem.getChild("rightPlayer");
        final XMLTagItem rightPlayerInfoItem = xmlTagItem.getChild("rightPlayerInfo");

        Builder builder = new Builder();

        builder.setIndex(i);
        // Type text that matches no GroupType value becomes NONE.
        builder.setGroupType(GroupType.fromValue(groupTypeItem.getText()));
        builder.setGroupName(groupNameItem.getText());
        builder.setLeftPlayer(leftPlayerItem.getText());
        // Player details come from the nested info element via PlayerInfo.fromXmlTag, separate
        // from the leftPlayer text.
        builder.setLeftPlayerInfo(PlayerInfo.fromXmlTag(leftPlayerInfoItem));
        builder.setRightPlayer(rightPlayerItem.getText());
        builder.setRightPlayerInfo(PlayerInfo.fromXmlTag(rightPlayerInfoItem));

        return builder.build();
    }

    @Override
    public boolean equals(Object object) {
        // The same reference short-circuits all field checks.
        if (this == object) {
            return true;
        }

        // An exact class match is required, not instanceof.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        GroupMemory that = (GroupMemory) object;

        // The cheap int and enum identity checks run before the string and PlayerInfo comparisons.
        if (index != that.index) {
            return false;
        }

        if (groupType != that.groupType) {
            return false;
        }

        // Each nullable field counts as equal when both sides are null.
        if (groupName != null ? !groupName.equals(that.groupName) : that.groupName != null) {
            return false;
        }

        if (leftPlayer != null ? !leftPlayer.equals(that.leftPlayer) : that.leftPlayer != null) {
            return false;
        }

        if (leftPlayerInfo != null ? !leftPlayerInfo.equals(that.leftPlayerInfo) : that.leftPlayerInfo != null) {
            return false;
        }

        if (rightPlayer != null ? !rightPlayer.equals(that.rightPlayer) : that.rightPlayer != null) {
            return false;
        }

        return rightPlayerInfo != null ? rightPlayerInfo.equals(that.rightPlayerInfo) : that.rightPlayerInfo == null;

    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier fold starting from index, and null fields add 0, matching how
        // equals treats nulls. For index 2 with every other field null, six steps of result * 31
        // give 2 * 31^6 = 1775007362; larger values wrap around in int arithmetic.
        int result = index;
        result = 31 * result + (groupType != null ? groupType.hashCode() : 0);
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        result = 31 * result + (leftPlayer != null ? leftPlayer.hashCode() : 0);
        result = 31 * result + (leftPlayerInfo != null ? leftPlayerInfo.hashCode() : 0);
        result = 31 * result + (rightPlayer != null ? rightPlayer.hashCode() : 0);
        result = 31 * result + (rightPlayerInfo != null ? rightPlayerInfo.hashCode() : 0);

        return result;
    }

    /**
     * A mutable, package-private builder whose setters return this for chaining; unset fields stay
     * at Java defaults, 0 or null, when build runs.
     */
    static class Builder {
        private int index;
        private GroupType groupType;
        private String groupName;
        private PlayerInfo leftPlayerInfo;
        private String leftPlayer;
        private PlayerInfo rightPlayerInfo;
        private String rightPlayer;

        /**
         * Can be called repeatedly; each call makes a new GroupMemory from the current field
         * values.
         */
        GroupMemory build() {
            return new GroupMemory(this);
        }

        Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        Builder setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        Builder setGroupType(GroupType groupType) {
            this.groupType = groupType;
            return this;
        }

        Builder setLeftPlayerInfo(PlayerInfo playerInfo) {
            this.leftPlayerInfo = playerInfo;
            return this;
        }

        Builder setLeftPlayer(String leftPlayer) {
            this.leftPlayer = leftPlayer;
            return this;
        }

        Builder setRightPlayerInfo(PlayerInfo playerInfo) {
            this.rightPlayerInfo = playerInfo;
            return this;
        }

        Builder setRightPlayer(String rightPlayer) {
            this.rightPlayer = rightPlayer;
            return this;
        }
    }
}
