/*
 * Binds a create-group fragment's scroll view, divider and next button, and sends debounced
 * next-button clicks to the fragment's onClick.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaMRMCreateGroupFragment_ViewBinding implements Unbinder {
  private AlexaMRMCreateGroupFragment target;

  private View nextButtonView;

  public AlexaMRMCreateGroupFragment_ViewBinding(final AlexaMRMCreateGroupFragment target, View source) {
    this.target = target;

    // Both the scroll view and the divider are optional. findOptionalViewAsType and findViewById
    // return null when the layout has no view with that id, so the fragment must tolerate these
    // fields being null.
    target.mScrollView = Utils.findOptionalViewAsType(source, 2131297352, "field 'mScrollView'", ScrollView.class);
    target.mDivider = source.findViewById(2131296688);
    // The next button is required and serves as both the mNextButton field and the source of
    // clicks.
    View view = Utils.findRequiredView(source, 2131297196, "field 'mNextButton' and method 'onClick'");
    target.mNextButton = Utils.castView(view, 2131297196, "field 'mNextButton'", Button.class);
    this.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaMRMCreateGroupFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mScrollView = null;
    target.mDivider = null;
    target.mNextButton = null;
    this.nextButtonView.setOnClickListener(null);
    this.nextButtonView = null;
  }
}
