/*
 * Binds the Alexa setup notice fragment's text, checkbox, image and caution views, along with
 * dividers and scroll views that only some layouts contain. It routes the cancel and setup buttons
 * to handlers that take no arguments. Required views throw when missing, while the optional ones
 * are simply left null, so fragment code that reads mDivider, mScrollView or the left and right
 * variants must check for null. unbind clears every field, including optional ones that were never
 * found, and detaches both button listeners.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AlexaInitialSetupEnabledNotificationFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupEnabledNotificationFragment target;

  private View cancelButton;

  private View setupButton;

  public AlexaInitialSetupEnabledNotificationFragment_ViewBinding(
          final AlexaInitialSetupEnabledNotificationFragment target, View source) {
    this.target = target;

    View view;
    target.mExplanationTextView = Utils.findRequiredViewAsType(source, R.id.explanation_text_view, "field 'mExplanationTextView'", TextView.class);
    target.mDisplayCheckBox = Utils.findRequiredViewAsType(source, R.id.display_checkbox, "field 'mDisplayCheckBox'", CheckBox.class);
    // Dividers and scroll views depend on the layout variant, so they may be absent
    target.mDivider = source.findViewById(R.id.divider);
    // findOptionalViewAsType returns null when scroll is absent, but it still casts when the view
    // is present, so a widget with this id that is not a ScrollView throws.
    target.mScrollView = Utils.findOptionalViewAsType(source, R.id.scroll, "field 'mScrollView'", ScrollView.class);
    // Plain findViewById returns null without raising an error, unlike the required lookups above.
    target.mDividerLeft = source.findViewById(R.id.divider_left);
    target.mDividerRight = source.findViewById(R.id.divider_right);
    target.mScrollLeft = Utils.findOptionalViewAsType(source, R.id.scroll_left, "field 'mScrollLeft'", ScrollView.class);
    target.mScrollRight = Utils.findOptionalViewAsType(source, R.id.scroll_right, "field 'mScrollRight'", ScrollView.class);
    target.mAlexaSetupNotifyImage = Utils.findRequiredViewAsType(source, R.id.alexa_setup_notify_image, "field 'mAlexaSetupNotifyImage'", ImageView.class);
    target.mCaution = Utils.findRequiredViewAsType(source, R.id.caution, "field 'mCaution'", TextView.class);
    // The handler is called with no view argument, so the widget type of cancel_button is never
    // checked.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClick'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_button, "method 'onSetupClick'");
    setupButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This listener is debounced like the cancel button, so a second tap that arrives before
        // the debounce resets is dropped.
        target.onSetupClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupEnabledNotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExplanationTextView = null;
    target.mDisplayCheckBox = null;
    target.mDivider = null;
    target.mScrollView = null;
    target.mDividerLeft = null;
    target.mDividerRight = null;
    target.mScrollLeft = null;
    target.mScrollRight = null;
    target.mAlexaSetupNotifyImage = null;
    target.mCaution = null;

    // The listeners are removed through the views stored in this binding, since the fragment has
    // no field for either button.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    setupButton.setOnClickListener(null);
    setupButton = null;
  }
}
