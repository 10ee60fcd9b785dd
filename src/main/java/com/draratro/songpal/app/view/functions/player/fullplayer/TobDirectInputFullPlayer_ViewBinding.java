/*
 * Binds four views of a TobDirectInputFullPlayer by id: the jacket image, its FrameLayout
 * background, a function-name TextView and the player container. unbind clears all four.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TobDirectInputFullPlayer_ViewBinding implements Unbinder {
  private TobDirectInputFullPlayer target;

  public TobDirectInputFullPlayer_ViewBinding(TobDirectInputFullPlayer target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong class. The background must
    // be a FrameLayout or a subclass of it, not just any container.
    target.mImgvJacket = Utils.findRequiredViewAsType(source, 2131296916, "field 'mImgvJacket'", ImageView.class);
    target.mImgvJacketBg = Utils.findRequiredViewAsType(source, 2131296917, "field 'mImgvJacketBg'", FrameLayout.class);
    target.mTxtvFunctionName = Utils.findRequiredViewAsType(source, 2131297237, "field 'mTxtvFunctionName'", TextView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, 2131297261, "field 'mPlayerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TobDirectInputFullPlayer target = this.target;
    // Guards against unbinding twice, since target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners were set, so nulling the fields is all that unbind has to undo.
    target.mImgvJacket = null;
    target.mImgvJacketBg = null;
    target.mTxtvFunctionName = null;
    target.mPlayerContainer = null;
  }
}
