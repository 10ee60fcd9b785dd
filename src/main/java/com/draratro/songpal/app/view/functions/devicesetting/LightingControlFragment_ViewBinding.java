/*
 * Binds seven views of a LightingControlFragment's layout into its fields: a text view, the dial
 * images and indicator, an icon and two press images. No listeners are attached, so unbind only
 * has to null those fields, and it may be called only once.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.widget.LightingIndicator;

public class LightingControlFragment_ViewBinding implements Unbinder {
  private LightingControlFragment target;

  public LightingControlFragment_ViewBinding(LightingControlFragment target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing from source or has a different type, so a layout
    // that lacks any of these views fails at bind time rather than later with a null field.
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    target.mDial = Utils.findRequiredViewAsType(source, 2131296673, "field 'mDial'", ImageView.class);
    target.mDialBase = Utils.findRequiredViewAsType(source, 2131296674, "field 'mDialBase'", ImageView.class);
    target.mDialIndicator = Utils.findRequiredViewAsType(source, 2131296675, "field 'mDialIndicator'", LightingIndicator.class);
    target.mIcon = Utils.findRequiredViewAsType(source, 2131296948, "field 'mIcon'", ImageView.class);
    target.mDialPress = Utils.findRequiredViewAsType(source, 2131296676, "field 'mDialPress'", ImageView.class);
    target.mButtonPress = Utils.findRequiredViewAsType(source, 2131296511, "field 'mButtonPress'", ImageView.class);
  }

  @Override
  public void unbind() {
    LightingControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mDial = null;
    target.mDialBase = null;
    target.mDialIndicator = null;
    target.mIcon = null;
    target.mDialPress = null;
    target.mButtonPress = null;
  }
}
