/*
 * Connects ReadNotificationFragment to its inflated layout: the constructor looks up the header
 * image, the list and the title by id, stores them in the fragment's fields and routes list taps
 * to the fragment. Unbind undoes this once.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

/**
 * ButterKnife view binding class for Read Notification View
 */
public class ReadNotificationFragment_ViewBinding implements Unbinder {
    private ReadNotificationFragment target;

    public ReadNotificationFragment_ViewBinding(final ReadNotificationFragment target, View source) {
        this.target = target;



        // find the required views and bind them to the fields
        target.mImgvSettingsImg = Utils.castView((View) Utils.findRequiredView(source, R.id.imgv_settings_img,
                "field 'mImgvSettingsImg'"), R.id.imgv_settings_img, "field 'mImgvSettingsImg'", ImageView.class);

        // The list is fetched once as a plain View so the same reference can be cast into
        // mListView and also receive the click listener; the description names both uses for the
        // failure message when the id is missing.
        View view = (View) Utils.findRequiredView(source, R.id.lsv_settings,
                "field 'mListView' and method 'onListItemClicked'");

        target.mListView = Utils.castView(view, R.id.lsv_settings, "field 'mListView'", ListView.class);
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the tapped position is forwarded; parent, row view and row id are dropped.
                target.onListItemClicked(position);
            }
        });

        target.mTxtvTitle = Utils.castView((View) Utils.findRequiredView(source, R.id.txtv_title,
                "field 'mTxtvTitle'"), R.id.txtv_title, "field 'mTxtvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ReadNotificationFragment target = this.target;
        // A second unbind throws, because the line below clears target after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind the fragment holds no references to these views.
        target.mImgvSettingsImg = null;
        target.mListView = null;
        target.mTxtvTitle = null;
    }
}
