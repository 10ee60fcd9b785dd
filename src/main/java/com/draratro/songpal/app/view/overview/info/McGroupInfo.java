/*
 * Adds a fixed enabled flag and position to a group whose type comes from a GroupType.
 * GroupInfo.equals ignores both, so groups that differ only in them compare equal.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.upnp.client.multichannel.GroupType;

public class McGroupInfo extends GroupInfo {

    final boolean enabled;
    final int position;

    public McGroupInfo(GroupType groupType, boolean enabled, int position) {
        super(groupType);
        this.enabled = enabled;
        this.position = position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPosition() {
        return position;
    }
}
