/*
 * Binds two divider views, a presets text view and a list of a SpeakerActionControlFragment's
 * layout into its fields. Nothing here sets listeners, so unbind only nulls those four fields,
 * once.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SpeakerActionControlFragment_ViewBinding implements Unbinder {
  private SpeakerActionControlFragment target;

  public SpeakerActionControlFragment_ViewBinding(SpeakerActionControlFragment target,
      View source) {
    this.target = target;

    // The dividers are taken as plain View with no type check, while the text view and list
    // lookups also check their class.
    target.mTopListDivider = Utils.findRequiredView(source, 2131297583, "field 'mTopListDivider'");
    target.mBottomListDivider = Utils.findRequiredView(source, 2131296470, "field 'mBottomListDivider'");
    target.mPresetsTextView = Utils.findRequiredViewAsType(source, 2131297289, "field 'mPresetsTextView'", TextView.class);
    target.mFaceList = Utils.findRequiredViewAsType(source, 2131296749, "field 'mFaceList'", ListView.class);
  }

  @Override
  public void unbind() {
    SpeakerActionControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopListDivider = null;
    target.mBottomListDivider = null;
    target.mPresetsTextView = null;
    target.mFaceList = null;
  }
}
