/*
 * Assigns the time zone fragment's list view from the inflated layout and clears that field on
 * unbind.
 */
package com.draratro.songpal.app.view.functions.devicesetting.timezone;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class TimeZoneSettingFragment_ViewBinding implements Unbinder {
  private TimeZoneSettingFragment target;

  /**
   * The view at list_view is required, so a missing id or a widget that is not a ListView throws
   * here.
   */
  public TimeZoneSettingFragment_ViewBinding(TimeZoneSettingFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  /**
   * A repeated call throws, since the first call already set target to null.
   */
  @Override
  public void unbind() {
    TimeZoneSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
