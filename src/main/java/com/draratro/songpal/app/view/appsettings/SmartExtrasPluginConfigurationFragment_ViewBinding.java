/*
 * Connects SmartExtrasPluginConfigurationFragment to its layout. It stores the settings image, the
 * list and the main title views in the fragment's fields, and it routes list item clicks to
 * onListItemClicked with the clicked position. unbind clears the three fields and the target, and
 * it may be called only once.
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

public class SmartExtrasPluginConfigurationFragment_ViewBinding implements Unbinder {
    private SmartExtrasPluginConfigurationFragment target;

    public SmartExtrasPluginConfigurationFragment_ViewBinding(final SmartExtrasPluginConfigurationFragment smartExtrasPluginConfigurationFragment, View source) {
        this.target = smartExtrasPluginConfigurationFragment;

        smartExtrasPluginConfigurationFragment.mSettingsImageView = (ImageView)

                Utils.castView((View) Utils.findRequiredView(source, R.id.settings_img, "field 'mSettingsImageView'"),

                R.id.settings_img, "field 'mSettingsImageView'", ImageView.class);

        // The list view is looked up once and serves both as the field and as the view that gets
        // the item click listener, so the lookup description names both.
        View view = (View) Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onListItemClicked'");

        smartExtrasPluginConfigurationFragment.mListView = (ListView) Utils.castView(view,

                R.id.list_view, "field 'mListView'", ListView.class);

        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Only the position is passed on; the clicked row view and the row id are dropped.
                smartExtrasPluginConfigurationFragment.onListItemClicked(i);
            }
        });

        smartExtrasPluginConfigurationFragment.mTitleTextView = (TextView)

                Utils.castView((View) Utils.findRequiredView(source, R.id.title_txt_main, "field 'mTitleTextView'"),

                R.id.title_txt_main, "field 'mTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SmartExtrasPluginConfigurationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSettingsImageView = null;
        target.mListView = null;
        target.mTitleTextView = null;
    }
}
