/*
 * Receives a click on a list row, with the clicked view and the row's adapter position.
 */
package com.draratro.songpal.app.view.functions.functionlist.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
