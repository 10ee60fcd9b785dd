/*
 * Binds the Google Cast caution fragment's title and three help texts, and forwards the Close and
 * LaunchGoogleCast buttons to handlers that take no arguments. closeButton and
 * launchGoogleCastButton exist only so unbind can detach their listeners, since the fragment gets
 * no field for either button. Every lookup is required.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class GoogleCastAppCautionFragment_ViewBinding implements Unbinder {
  private GoogleCastAppCautionFragment target;

  private View closeButton;

  private View launchGoogleCastButton;

  public GoogleCastAppCautionFragment_ViewBinding(final GoogleCastAppCautionFragment target,
                                                  View source) {
    this.target = target;

    View view;
    // All four texts must be TextViews; a different widget at any of these ids throws, and the
    // error message carries the quoted field name.
    target.mHelpTitleTextView = Utils.findRequiredViewAsType(source, R.id.helpTitle, "field 'mHelpTitleTextView'", TextView.class);
    target.mHelpTextView1 = Utils.findRequiredViewAsType(source, R.id.helpText1, "field 'mHelpTextView1'", TextView.class);
    target.mHelpTextView2 = Utils.findRequiredViewAsType(source, R.id.helpText2, "field 'mHelpTextView2'", TextView.class);
    target.mHelpTextView3 = Utils.findRequiredViewAsType(source, R.id.helpText3, "field 'mHelpTextView3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.Close, "method 'onCloseButtonClick'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.LaunchGoogleCast, "method 'onLauchGoogleCastButtonClick'");
    launchGoogleCastButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Called once per debounced tap, even when the button is pressed twice in quick
        // succession.
        target.onLauchGoogleCastButtonClick();
      }
    });
  }

  /**
   * A second call throws. Otherwise the text fields are cleared first, then both button listeners
   * are removed.
   */
  @Override
  public void unbind() {
    GoogleCastAppCautionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelpTitleTextView = null;
    target.mHelpTextView1 = null;
    target.mHelpTextView2 = null;
    target.mHelpTextView3 = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
    launchGoogleCastButton.setOnClickListener(null);
    launchGoogleCastButton = null;
  }
}
