package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SmartExtrasPluginConfigurationFragment$$ViewBinder<T extends SmartExtrasPluginConfigurationFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T smartExtrasPluginConfigurationFragment, Object source) {
        // findRequiredView throws if the view is absent from the layout; the quoted text names the
        // field in that error.
        smartExtrasPluginConfigurationFragment.mSettingsImageView = (ImageView)

                finder.castView((View) finder.findRequiredView(source, 2131689659, "field 'mSettingsImageView'"),

                2131689659, "field 'mSettingsImageView'");

        View view = (View) finder.findRequiredView(source, 2131689662, "field 'mListView' and method 'onListItemClicked'");

        smartExtrasPluginConfigurationFragment.mListView = (ListView) finder.castView(view,

                2131689662, "field 'mListView'");

        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Only the clicked position is forwarded; the row view and row id are ignored.
                smartExtrasPluginConfigurationFragment.onListItemClicked(i);
            }
        });

        smartExtrasPluginConfigurationFragment.mTitleTextView = (TextView)

                finder.castView((View) finder.findRequiredView(source, 2131689661, "field 'mTitleTextView'"),

                2131689661, "field 'mTitleTextView'");
    }

    @Override
    public void unbind(T target) {
        // After this the fragment must not touch these views, since the fields are null.
        target.mSettingsImageView = null;
        target.mListView = null;
        target.mTitleTextView = null;
    }
}
