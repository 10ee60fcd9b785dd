/*
 * Looks up the description view's top label, bottom label and image into the target's fields, and
 * unbind clears them. All three ids are required, and a missing or mistyped view raises an
 * exception naming the field.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class DescriptionView_ViewBinding implements Unbinder {
  private DescriptionView target;

  public DescriptionView_ViewBinding(DescriptionView target, View source) {
    this.target = target;

    target.mTopLabel = Utils.findRequiredViewAsType(source, R.id.dlg_txtv_top_label, "field 'mTopLabel'", TextView.class);
    target.mBottomLabel = Utils.findRequiredViewAsType(source, R.id.dlg_txtv_bottom_label, "field 'mBottomLabel'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.dlg_image_view, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target first makes a second unbind throw instead of nulling the fields again.
    DescriptionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopLabel = null;
    target.mBottomLabel = null;
    target.mImage = null;
  }
}
