/*
 * Binds a direct-input full player's jacket image, its FrameLayout background, the function name
 * label and the player container from the source view, and clears them all in unbind. Any missing
 * or wrongly typed view throws during binding.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class DirectInputFullPlayer_ViewBinding implements Unbinder {
  private DirectInputFullPlayer target;

  public DirectInputFullPlayer_ViewBinding(DirectInputFullPlayer target, View source) {
    this.target = target;

    target.mImgvJacket = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvJacket'", ImageView.class);
    // This lookup is typed as FrameLayout, so the view at imgv_jacket_bg must be a FrameLayout or
    // a subclass, or binding throws.
    target.mImgvJacketBg = Utils.findRequiredViewAsType(source, R.id.imgv_jacket_bg, "field 'mImgvJacketBg'", FrameLayout.class);
    target.mTxtvFunctionName = Utils.findRequiredViewAsType(source, R.id.txtv_function_name, "field 'mTxtvFunctionName'", TextView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DirectInputFullPlayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvJacket = null;
    target.mImgvJacketBg = null;
    target.mTxtvFunctionName = null;
    target.mPlayerContainer = null;
  }
}
