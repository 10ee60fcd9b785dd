/*
 * Every card kind the overview shows, each with two fixed flags: whether it stands for a group and
 * whether it is shown as its own card.
 */
package com.draratro.songpal.app.view.overview.info;

public enum DisplayCategory
{
    THIS_MOBILE(false, true),
    NEED_SETUP(false, false),
    HISTORICAL_SINGLE_DEVICE(false, true),
    HISTORICAL_DEVICE_IN_GROUP(false, false),
    HISTORICAL_MR_GROUP(true, true),
    HISTORICAL_WIFI_MC_GROUP_SURROUND(true, true),
    HISTORICAL_WIFI_MC_GROUP_STEREO(true, true),
    ONLINE_SINGLE_DEVICE(false, true),
    ONLINE_DEVICE_IN_GROUP(false, false),
    ONLINE_MR_GROUP(true, true),
    ONLINE_WIFI_MC_GROUP_SURROUND(true, true),
    ONLINE_WIFI_MC_GROUP_STEREO(true, true),
    BT_MC_GROUP_STEREO(true, true),
    BT_MC_GROUP_DOUBLE(true, true),
    BT_STEREO_PAIR(true, true),
    BT_BC_GROUP(true, true),
    BT_PARTY_CONNECT(true, true),
    EMPTY_CARD(false, false);

    /**
     * Set once per constant; for example, ONLINE_MR_GROUP is a visible group, while
     * ONLINE_DEVICE_IN_GROUP is neither a group nor visible, as are NEED_SETUP and EMPTY_CARD.
     */
    final boolean group;
    final boolean visible;

    DisplayCategory(boolean isGroup, boolean isVisible) 
    {
        group = isGroup;
        visible = isVisible;
    }
    
    public boolean isGroup()
    {
        return group;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
}
