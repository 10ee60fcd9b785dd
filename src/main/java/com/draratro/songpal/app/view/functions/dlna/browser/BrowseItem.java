/*
 * Holds one breadcrumb entry for the DLNA browser: a kind, an optional device UUID, an object ID
 * and a label, plus a mutable view state and extra text. Items are built only through the four
 * static factories, each of which fixes the kind and decides which fields stay null. Every new
 * item starts with a BrowseViewState of all zeros.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

/**
 * DLNAブレッドクラム項目
 */
public class BrowseItem {
    public final Type type;
    public final String deviceUuid;
    public final String objectId;
    public final String label;
    public BrowseViewState viewState;
    public String extraInfo;

    /**
     * ブレッドクラム項目の種別を定義する
     */
    public enum Type {
        INFO_SERVER,
        MOBILE_CONTENTS,
        HOME_NETWORK,
        DMS_LIST,
        ;
    }

    private BrowseItem(Type type, String deviceUuid, String objectId, String label, String extraInfo) {
        this.type = type;
        this.deviceUuid = deviceUuid;
        this.objectId = objectId;
        this.label = label;
        this.extraInfo = extraInfo;

        this.viewState = new BrowseViewState(0, 0, 0);
    }

    public static BrowseItem createDmsListItem() {
        // The server-list entry uses object ID "0", takes its label from the string resources and
        // has empty extra text.
        return new BrowseItem(Type.DMS_LIST, null, "0",
                SongPal.getContext().getResources().getString(R.string.dms_list_title), "");
    }

    public static BrowseItem createInfoServerItem(String objectId, String label) {
        // The given label is stored in extraInfo, so label stays null; the device UUID is null as
        // well.
        return new BrowseItem(Type.INFO_SERVER, null, objectId, null, label);
    }

    public static BrowseItem createHomeNetworkItem(String deviceUuid, String objectId, String label) {
        return new BrowseItem(Type.HOME_NETWORK, deviceUuid, objectId, label, null);
    }

    public static BrowseItem createMobileContentsItem(String objectId, String label) {
        return new BrowseItem(Type.MOBILE_CONTENTS, null, objectId, label, null);
    }
}
