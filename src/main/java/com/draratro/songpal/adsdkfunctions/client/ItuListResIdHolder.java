package com.draratro.songpal.adsdkfunctions.client;

/**
 * The app's resource ids that the information list is built from: layouts, view ids, styles and
 * color resource ids.
 */
public interface ItuListResIdHolder {

    int getHeaderStyleId();

    int getDividerColorId();

    int getMainLayoutId();

    int getNameViewId();

    int getSubtitleStyleId();

    int getListViewId();

    int getTextColorId();

    int getIconViewId();

    int getImageViewId();

    int getItemLayoutId();

    int getButtonViewId();

    int getCheckViewId();
}
