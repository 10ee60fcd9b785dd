/*
 * Binds two FrameLayout containers and two ImageViews of an image-switching widget into its
 * fields, then clears all four on unbind. Each main id goes to a field numbered 1 and each sub id
 * to one numbered 2.
 */
package com.draratro.songpal.app.view.functions.localplayer.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPImageSwitcher_ViewBinding implements Unbinder {
  private LPImageSwitcher target;

  public LPImageSwitcher_ViewBinding(LPImageSwitcher target, View source) {
    this.target = target;

    // These lookups fix the pairing of numbered fields to ids: 1 takes the main view and 2 the sub
    // view.
    target.imageContainer1 = Utils.findRequiredViewAsType(source, R.id.image_container_main, "field 'imageContainer1'", FrameLayout.class);
    target.imageContainer2 = Utils.findRequiredViewAsType(source, R.id.image_container_sub, "field 'imageContainer2'", FrameLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.image_view_main, "field 'imageView1'", ImageView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.image_view_sub, "field 'imageView2'", ImageView.class);
  }

  @Override
  public void unbind() {
    LPImageSwitcher target = this.target;
    // Throws if unbind already ran; the fields below are only nulled once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageContainer1 = null;
    target.imageContainer2 = null;
    target.imageView1 = null;
    target.imageView2 = null;
  }
}
