/*
 * Callbacks for clicking a card's view or selecting it, by position.
 */
package com.draratro.songpal.app.view.overview.adapter;

import android.view.View;

public interface CardClickListener {

    void onItemClick(View view, int position);
    void onItemSelected(int position);
}
