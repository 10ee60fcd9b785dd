/*
 * Fills the two message TextViews of a DeviceNameChangeNoticeDialogFragment from the dialog's root
 * view and nulls them on unbind. Both lookups are required and type-checked, so the layout must
 * hold both ids as TextViews. Unbind can run only once; a null target marks that it already ran.
 */
package com.draratro.songpal.app.view.information;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class DeviceNameChangeNoticeDialogFragment_ViewBinding implements Unbinder {
  private DeviceNameChangeNoticeDialogFragment target;

  public DeviceNameChangeNoticeDialogFragment_ViewBinding(DeviceNameChangeNoticeDialogFragment target,
      View source) {
    this.target = target;

    target.mMessage1TextView = Utils.findRequiredViewAsType(source, R.id.device_name_change_notice_message_1_text_view, "field 'mMessage1TextView'", TextView.class);
    target.mMessage2TextView = Utils.findRequiredViewAsType(source, R.id.device_name_change_notice_message_2_text_view, "field 'mMessage2TextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceNameChangeNoticeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessage1TextView = null;
    target.mMessage2TextView = null;
  }
}
