/*
 * Binds the group info dialog's device icon, device name, two message texts and progress bar into
 * the dialog's fields, and clears them on unbind. The icon must be a DeviceImageView, so the
 * layout has to declare that custom view at group_add_slave_icon. No listeners are attached, so
 * unbind only nulls fields.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceImageView;

public class GroupInfoDialog_ViewBinding implements Unbinder {
  private GroupInfoDialog target;

  public GroupInfoDialog_ViewBinding(GroupInfoDialog target, View source) {
    this.target = target;

    target.deviceIcon = Utils.findRequiredViewAsType(source, R.id.group_add_slave_icon, "field 'deviceIcon'", DeviceImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.group_add_slave_text, "field 'deviceName'", TextView.class);
    target.message1 = Utils.findRequiredViewAsType(source, R.id.group_add_slave_message1, "field 'message1'", TextView.class);
    target.message2 = Utils.findRequiredViewAsType(source, R.id.group_add_slave_message2, "field 'message2'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.group_info_progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before the fields makes a repeated unbind throw.
    GroupInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceIcon = null;
    target.deviceName = null;
    target.message1 = null;
    target.message2 = null;
    target.progress = null;
  }
}
