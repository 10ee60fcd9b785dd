/*
 * Binds a things-to-try settings fragment to its layout. A scroll view, a description text view,
 * an Alexa app text view, a content divider and an AlexaCallOutLayout are stored in the fragment.
 * A close button and a troubleshooting view forward debounced clicks to onCloseBtnClick and
 * onTroubleshootingClick. The binding keeps those two clickable views so that unbind can detach
 * their listeners after clearing the five fields, and unbind refuses to run twice.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public class AlexaSettingThingsToTryFragment_ViewBinding implements Unbinder {
  private AlexaSettingThingsToTryFragment target;

  private View closeButtonView;

  private View troubleshootingView;

  public AlexaSettingThingsToTryFragment_ViewBinding(final AlexaSettingThingsToTryFragment target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, 2131296639, "field 'mDescription'", TextView.class);
    target.mAlexaAppTextView = Utils.findRequiredViewAsType(source, 2131296412, "field 'mAlexaAppTextView'", TextView.class);
    target.mContentsAreaDivider = Utils.findRequiredView(source, 2131296598, "field 'mContentsAreaDivider'");
    // The call-out is checked against AlexaCallOutLayout, so a layout that places a view of
    // another class under this id fails here with IllegalStateException.
    target.mCallOutLayout = Utils.findRequiredViewAsType(source, 2131296517, "field 'mCallOutLayout'", AlexaCallOutLayout.class);
    View view = Utils.findRequiredView(source, 2131296560, "method 'onCloseBtnClick'");
    this.closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseBtnClick();
      }
    });
    view = Utils.findRequiredView(source, 2131297601, "method 'onTroubleshootingClick'");
    this.troubleshootingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTroubleshootingClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaSettingThingsToTryFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mScrollView = null;
    target.mDescription = null;
    target.mAlexaAppTextView = null;
    target.mContentsAreaDivider = null;
    target.mCallOutLayout = null;
    // Each listener is removed from its view before the reference is dropped. The anonymous
    // listeners capture the fragment, so afterwards the view tree no longer reaches it through
    // them.
    this.closeButtonView.setOnClickListener(null);
    this.closeButtonView = null;
    this.troubleshootingView.setOnClickListener(null);
    this.troubleshootingView = null;
  }
}
