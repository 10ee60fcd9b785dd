/*
 * Contract for an ad client that takes an AdListener, loads items, exposes the item list and
 * current item, shows one item by index, and cancels.
 */
package com.draratro.songpal.adsdkfunctions.itu;

import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;

import java.util.List;

public interface ItuClient {
    void setListener(AdListener listener);

    AdRequestMode getRequestMode();

    List<AdItemData> getItemList();

    AdItemData getCurrentItem();

    void load();

    void showItem(int index);

    void cancel();
}
