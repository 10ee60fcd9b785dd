/*
 * Fills twenty view fields of a BatteryInfoDetailDialogFragment from one root view and clears them
 * on unbind. The views form three parallel groups, single, left and right. Each group has a
 * container layout, a level text, a DialogBatteryView, a message text and a Cd group layout. A
 * scroll view, the stamina and guidance views and a divider complete the set. Every lookup is
 * required, so the layout must contain all three groups even when the fragment shows only some of
 * them.
 */
package com.draratro.songpal.app.view.functions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.view.DialogBatteryView;

public class BatteryInfoDetailDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards marks the binding as cleared.
   */
  private BatteryInfoDetailDialogFragment target;

  public BatteryInfoDetailDialogFragment_ViewBinding(BatteryInfoDetailDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing or the view has another type, so a layout change fails at bind time rather than as a
    // later null pointer.
    target.mSingleBatteryLayout = Utils.findRequiredViewAsType(source, 2131297429, "field 'mSingleBatteryLayout'", LinearLayout.class);
    target.mSingleBatteryLevelView = Utils.findRequiredViewAsType(source, 2131297432, "field 'mSingleBatteryLevelView'", TextView.class);
    target.mSingleDialogBatteryView = Utils.findRequiredViewAsType(source, 2131297431, "field 'mSingleDialogBatteryView'", DialogBatteryView.class);
    target.mSingleBatteryMessageView = Utils.findRequiredViewAsType(source, 2131297433, "field 'mSingleBatteryMessageView'", TextView.class);
    target.mSingleBatteryCdGroupLayout = Utils.findRequiredViewAsType(source, 2131297430, "field 'mSingleBatteryCdGroupLayout'", LinearLayout.class);
    // The left group repeats the single group's five roles with its own ids; the right group below
    // does the same.
    target.mLeftBatteryLayout = Utils.findRequiredViewAsType(source, 2131296937, "field 'mLeftBatteryLayout'", LinearLayout.class);
    target.mLeftBatteryLevelView = Utils.findRequiredViewAsType(source, 2131296940, "field 'mLeftBatteryLevelView'", TextView.class);
    target.mLeftDialogBatteryView = Utils.findRequiredViewAsType(source, 2131296939, "field 'mLeftDialogBatteryView'", DialogBatteryView.class);
    target.mLeftBatteryMessageView = Utils.findRequiredViewAsType(source, 2131296941, "field 'mLeftBatteryMessageView'", TextView.class);
    target.mLeftBatteryCdGroupLayout = Utils.findRequiredViewAsType(source, 2131296938, "field 'mLeftBatteryCdGroupLayout'", LinearLayout.class);
    target.mRightBatteryLayout = Utils.findRequiredViewAsType(source, 2131297328, "field 'mRightBatteryLayout'", LinearLayout.class);
    target.mRightBatteryLevelView = Utils.findRequiredViewAsType(source, 2131297331, "field 'mRightBatteryLevelView'", TextView.class);
    target.mRightDialogBatteryView = Utils.findRequiredViewAsType(source, 2131297330, "field 'mRightDialogBatteryView'", DialogBatteryView.class);
    target.mRightBatteryMessageView = Utils.findRequiredViewAsType(source, 2131297332, "field 'mRightBatteryMessageView'", TextView.class);
    target.mRightBatteryCdGroupLayout = Utils.findRequiredViewAsType(source, 2131297329, "field 'mRightBatteryCdGroupLayout'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    target.mStaminaModeView = Utils.findRequiredViewAsType(source, 2131297477, "field 'mStaminaModeView'", TextView.class);
    target.mGuidanceView = Utils.findRequiredViewAsType(source, 2131296816, "field 'mGuidanceView'", TextView.class);
    target.mStaminaGuidanceCdGroupLayout = Utils.findRequiredViewAsType(source, 2131297476, "field 'mStaminaGuidanceCdGroupLayout'", LinearLayout.class);
    // mDivider is fetched without a type check because the field is a plain View.
    target.mDivider = Utils.findRequiredView(source, 2131296510, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    BatteryInfoDetailDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind hit the check above instead of
    // nulling everything twice.
    this.target = null;

    // Nulling every field drops the fragment's references to the dialog's views, so they can be
    // collected once that view is destroyed; the order mirrors the constructor.
    target.mSingleBatteryLayout = null;
    target.mSingleBatteryLevelView = null;
    target.mSingleDialogBatteryView = null;
    target.mSingleBatteryMessageView = null;
    target.mSingleBatteryCdGroupLayout = null;
    target.mLeftBatteryLayout = null;
    target.mLeftBatteryLevelView = null;
    target.mLeftDialogBatteryView = null;
    target.mLeftBatteryMessageView = null;
    target.mLeftBatteryCdGroupLayout = null;
    target.mRightBatteryLayout = null;
    target.mRightBatteryLevelView = null;
    target.mRightDialogBatteryView = null;
    target.mRightBatteryMessageView = null;
    target.mRightBatteryCdGroupLayout = null;
    target.mScrollView = null;
    target.mStaminaModeView = null;
    target.mGuidanceView = null;
    target.mStaminaGuidanceCdGroupLayout = null;
    target.mDivider = null;
  }
}
