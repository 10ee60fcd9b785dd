/*
 * Binds a SoundFieldAdapter row holder to its views. The constructor finds the background image
 * and the title inside the row and casts them into the holder. unbind clears both fields and the
 * stored target, so a second unbind throws.
 */
package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.view.View;

import com.draratro.songpal.R;

import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SoundFieldAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SoundFieldAdapter.ViewHolder target;

  public SoundFieldAdapter$ViewHolder_ViewBinding(final SoundFieldAdapter.ViewHolder target, View source) {
    this.target = target;


    View view;
    // findRequiredView throws when the id is absent from the row, naming the field in the message.
    view = Utils.findRequiredView(source, R.id.imgv_bg, "field 'mImgvBg'");
    target.mImgvBg = Utils.castView(view, R.id.imgv_bg, "field 'mImgvBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txtv_title, "field 'mTxtvTitle'");
    target.mTxtvTitle = Utils.castView(view, R.id.txtv_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SoundFieldAdapter.ViewHolder target = this.target;
    // The target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvBg = null;
    target.mTxtvTitle = null;
  }
}
