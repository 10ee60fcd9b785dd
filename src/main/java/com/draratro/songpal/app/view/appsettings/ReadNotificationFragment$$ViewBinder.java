package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draratro.songpal.R;

/**
 * ButterKnife view binding class for Read Notification View
 */
public class ReadNotificationFragment$$ViewBinder<T extends ReadNotificationFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // find the required views and bind them to the fields
        target.mImgvSettingsImg = finder.castView((View) finder.findRequiredView(source, R.id.imgv_settings_img,
                "field 'mImgvSettingsImg'"), R.id.imgv_settings_img, "field 'mImgvSettingsImg'");

        View view = (View) finder.findRequiredView(source, R.id.lsv_settings,
                "field 'mListView' and method 'onListItemClicked'");

        target.mListView = finder.castView(view, R.id.lsv_settings, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onListItemClicked(position);
            }
        });

        target.mTxtvTitle = finder.castView((View) finder.findRequiredView(source, R.id.txtv_title,
                "field 'mTxtvTitle'"), R.id.txtv_title, "field 'mTxtvTitle'");
    }

    @Override
    public void unbind(T target) {
        // Clears the fields. The list's click listener stays set.
        target.mImgvSettingsImg = null;
        target.mListView = null;
        target.mTxtvTitle = null;
    }
}
