/*
 * Callbacks for selecting a card by position and for a click, which also passes the clicked view.
 */
package com.draratro.songpal.app.view.overview.adapter;

import android.view.View;

public interface DeviceCardClickListener {
    void onCardSelected(int itemPosition);

    void onCardClicked(View v, int position);
}
