/*
 * Binds two text views and the left and right images of the speakers info dialog into the
 * fragment, and unbind nulls all four; no click handling is attached.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class GroupInfoSpeakersDialogFragment_ViewBinding implements Unbinder {
  private GroupInfoSpeakersDialogFragment target;

  public GroupInfoSpeakersDialogFragment_ViewBinding(GroupInfoSpeakersDialogFragment target,
      View source) {
    this.target = target;

    target.mTxt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'mTxt1'", TextView.class);
    target.mText2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'mText2'", TextView.class);
    // The two images are looked up by integer literals rather than R.id constants, so they must
    // match the ids assigned in the inflated layout; a missing view, or one that is not an
    // ImageView, raises an exception.
    target.mImageLeft = Utils.findRequiredViewAsType(source, 2131296662, "field 'mImageLeft'", ImageView.class);
    target.mImageRight = Utils.findRequiredViewAsType(source, 2131296669, "field 'mImageRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroupInfoSpeakersDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxt1 = null;
    target.mText2 = null;
    target.mImageLeft = null;
    target.mImageRight = null;
  }
}
