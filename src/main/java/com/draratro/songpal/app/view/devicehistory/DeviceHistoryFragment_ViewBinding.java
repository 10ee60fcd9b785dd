/*
 * Looks up five views of a DeviceHistoryFragment in the given root, stores them in its fields, and
 * nulls them all on unbind so the fragment stops holding views after its layout is gone. Each
 * lookup throws if its id is absent.
 */
package com.draratro.songpal.app.view.devicehistory;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceHistoryFragment_ViewBinding implements Unbinder {
  private DeviceHistoryFragment target;

  public DeviceHistoryFragment_ViewBinding(DeviceHistoryFragment target, View source) {
    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, 2131296639, "field 'mDescription'", TextView.class);
    // The empty-state text and the list use framework ids, so the layout must declare
    // android.R.id.empty and android.R.id.list rather than app ids.
    target.mEmptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyText'", TextView.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, 2131297340, "field 'mDeleteButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, 2131296521, "field 'mCancelButton'", Button.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviceHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescription = null;
    target.mEmptyText = null;
    target.mDeleteButton = null;
    target.mCancelButton = null;
    target.mRecyclerView = null;
  }
}
