/*
 * Binds a UsbBrowseFragment's content list, empty-state view and loading bar from a root view, and
 * forwards list item taps to onListItemClicked with the position only. contentListView keeps the
 * list so unbind can remove the listener. Unbind nulls the three fragment fields, then detaches
 * and forgets the list, and throws if called twice.
 */
package com.draratro.songpal.app.view.functions.usb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class UsbBrowseFragment_ViewBinding implements Unbinder {
  private UsbBrowseFragment target;

  private View contentListView;

  public UsbBrowseFragment_ViewBinding(final UsbBrowseFragment target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a missing lv_main_content id
    // reports both uses.
    view = Utils.findRequiredView(source, R.id.lv_main_content, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, R.id.lv_main_content, "field 'mListView'", ListView.class);
    contentListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    // mNoContentView is bound as a plain View with no type check, so any view type may carry this
    // id.
    target.mNoContentView = Utils.findRequiredView(source, R.id.no_content_view, "field 'mNoContentView'");
    target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.pb_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UsbBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoContentView = null;
    target.mPbLoad = null;

    ((AdapterView<?>) contentListView).setOnItemClickListener(null);
    contentListView = null;
  }
}
