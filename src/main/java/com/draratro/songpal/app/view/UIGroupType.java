/*
 * Lists the kinds of device grouping the views draw, with a helper that tells which kinds form one
 * family.
 */
package com.draratro.songpal.app.view;

public enum UIGroupType {
    GROUP_MR,
    GROUP_MC_STEREO,
    GROUP_MC_SURROUND,
    GROUP_BTMC_STEREO,
    GROUP_BTMC_DOUBLE,
    GROUP_BT_STEREO_PAIR,
    GROUP_BT_BROADCAST,
    GROUP_BT_PARTY_CONNECT,
    SINGLE,
    UNKNOWN;

    /**
     * Returns true only for GROUP_BTMC_STEREO, GROUP_BTMC_DOUBLE and GROUP_BT_STEREO_PAIR; null
     * and all other values give false.
     */
    public static boolean isBtMcGroup(UIGroupType groupType){
        if (groupType==null){
            return false;
        }
        switch (groupType){
            case GROUP_BTMC_STEREO:
            case GROUP_BTMC_DOUBLE:
            case GROUP_BT_STEREO_PAIR:
                return true;
            default:
                return false;
        }
    }
}
