/*
 * Binds SmartExtrasFragment's header image, list and header title from the layout by id and sends
 * list taps to the fragment. Unbind clears those fields and can succeed only once.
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

public class SmartExtrasFragment_ViewBinding implements Unbinder {
  private SmartExtrasFragment target;

  public SmartExtrasFragment_ViewBinding(final SmartExtrasFragment target, View source) {
    this.target = target;


    // One local is reused for each lookup in turn; each cast must follow its own find before the
    // variable is overwritten.
    View view;
    view = Utils.findRequiredView(source, R.id.setting_list_view_header_img_view, "field 'mSettingsImageView'");
    target.mSettingsImageView = Utils.castView(view, R.id.setting_list_view_header_img_view, "field 'mSettingsImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // The fragment receives only the position of the tapped row.
          target.onListItemClicked(position);
        }
      });
    view = Utils.findRequiredView(source, R.id.setting_list_view_header_text_view, "field 'mTitleTextView'");
    target.mTitleTextView = Utils.castView(view, R.id.setting_list_view_header_text_view, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SmartExtrasFragment target = this.target;
    // Target is nulled just below, so a repeated unbind fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The three fields set in the constructor are cleared, so the fragment keeps no views after
    // unbinding.
    target.mSettingsImageView = null;
    target.mListView = null;
    target.mTitleTextView = null;
  }
}
