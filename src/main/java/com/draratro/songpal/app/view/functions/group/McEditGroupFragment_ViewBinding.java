/*
 * Binds an edit-group screen by looking up a settings image, a title text and a list view in the
 * root view and storing them in the McEditGroupFragment. List item clicks are forwarded to
 * onListItemClicked with only the item's position. unbind clears the three fields and the item
 * click listener, and may run once per binding.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McEditGroupFragment_ViewBinding implements Unbinder {
    private McEditGroupFragment target;

    /**
     * Held so unbind can detach the item listener after mListView is nulled.
     */
    private View listView;

    public McEditGroupFragment_ViewBinding(final McEditGroupFragment target, View source) {
        this.target = target;

        View view;
        target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.imgv_settings_img, "field 'mImgvSettingsImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.lstv_main, "field 'mListView' and method 'onListItemClicked'");
        target.mListView = Utils.castView(view, R.id.lstv_main, "field 'mListView'", ListView.class);
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only position is passed on; the clicked row view and row id are dropped, so the
            // fragment must map the position to its own adapter data.
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onListItemClicked(position);
            }
        });
        target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.txtv_title, "field 'mTxtvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        final McEditGroupFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgvSettingsImg = null;
        target.mListView = null;
        target.mTxtvTitle = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;
    }
}
