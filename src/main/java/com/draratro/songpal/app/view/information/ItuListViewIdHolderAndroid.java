/*
 * Supplies fixed Android resource ids to a client that builds a list through the
 * ItuListResIdHolder interface, so that client never refers to R itself. The ids cover two
 * layouts, several view ids, two styles and two colors. Every getter returns one private static
 * field set at class load. No code here reassigns those fields, so all instances hand back the
 * same ids.
 */
package com.draratro.songpal.app.view.information;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.client.ItuListResIdHolder;

public class ItuListViewIdHolderAndroid implements ItuListResIdHolder{

    /**
     * Each value is a compile-time R constant, so renaming or deleting the referenced XML resource
     * without updating this line fails the build instead of failing at runtime.
     */
    private static int mainLayoutId = R.layout.discontinuously_listed_eula_list_header;
    private static int itemLayoutId = R.layout.discontinuously_listed_eula_list;
    private static int listViewId = R.id.list_view_vm;
    /**
     * The style and color entries are resource ids, not resolved styles or ARGB values. The
     * receiver must resolve them through a Context's resources before use.
     */
    private static int headerStyleId = R.style.ItuListHeaderSsid;
    private static int checkViewId = R.id.ItuListCheckFlg;
    private static int imageViewId = R.id.ItuListSignalStrengthImage;
    private static int iconViewId = R.id.ItuListSecurityMarkImage;
    private static int nameViewId = R.id.ItuListName;
    private static int subtitleStyleId = R.style.ItuListHeaderSsidType;
    private static int buttonViewId = R.id.ItuListMain;
    private static int textColorId = R.color.settings_list_multipoint_connection_time_text;
    private static int dividerColorId = R.color.white_50;

    @Override
    public int getHeaderStyleId() {
        return headerStyleId;
    }

    @Override
    public int getDividerColorId() {
        return dividerColorId;
    }

    @Override
    public int getMainLayoutId() {
        return mainLayoutId;
    }

    @Override
    public int getNameViewId() {
        return nameViewId;
    }

    @Override
    public int getSubtitleStyleId() {
        return subtitleStyleId;
    }

    @Override
    public int getListViewId() {
        return listViewId;
    }

    @Override
    public int getTextColorId() {
        return textColorId;
    }

    @Override
    public int getIconViewId() {
        return iconViewId;
    }

    @Override
    public int getImageViewId() {
        return imageViewId;
    }

    @Override
    public int getItemLayoutId() {
        return itemLayoutId;
    }

    @Override
    public int getButtonViewId() {
        return buttonViewId;
    }

    @Override
    public int getCheckViewId() {
        return checkViewId;
    }

}
