/*
 * Binds six views of an AdditionalAlexaFeaturesFragment and wires three clickable views to its
 * onClickLearnModeLink, onAlexaAppClick and onClickDoneButton handlers. The fragment holds no
 * field for those clickable views, so the constructor keeps each one in a private field here.
 * Unbind needs those references to detach the listeners. After unbind, the fragment's fields are
 * null and the clickable views no longer call back into it.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public class AdditionalAlexaFeaturesFragment_ViewBinding implements Unbinder {
  private AdditionalAlexaFeaturesFragment target;

  /**
   * Kept only so unbind can remove the listener; the fragment has no field for this view.
   */
  private View learnModeLinkView;

  private View alexaAppView;

  private View doneButtonView;

  public AdditionalAlexaFeaturesFragment_ViewBinding(
      final AdditionalAlexaFeaturesFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    target.mContentsAreaDivider = Utils.findRequiredView(source, 2131296598, "field 'mContentsAreaDivider'");
    target.mMRMTitleTextView = Utils.findRequiredViewAsType(source, 2131297145, "field 'mMRMTitleTextView'", TextView.class);
    target.mMRMDescTextView = Utils.findRequiredViewAsType(source, 2131297144, "field 'mMRMDescTextView'", TextView.class);
    target.mPreferredCallOutLayout = Utils.findRequiredViewAsType(source, 2131297279, "field 'mPreferredCallOutLayout'", AlexaCallOutLayout.class);
    target.mMRMCallOutLayout = Utils.findRequiredViewAsType(source, 2131297143, "field 'mMRMCallOutLayout'", AlexaCallOutLayout.class);
    view = Utils.findRequiredView(source, 2131296934, "method 'onClickLearnModeLink'");
    learnModeLinkView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick, so each
    // handler runs once per burst. The anonymous listener captures target, which is why it must be
    // removed in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLearnModeLink();
      }
    });
    view = Utils.findRequiredView(source, 2131296413, "method 'onAlexaAppClick'");
    alexaAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlexaAppClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296695, "method 'onClickDoneButton'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDoneButton();
      }
    });
  }

  @Override
  public void unbind() {
    AdditionalAlexaFeaturesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mContentsAreaDivider = null;
    target.mMRMTitleTextView = null;
    target.mMRMDescTextView = null;
    target.mPreferredCallOutLayout = null;
    target.mMRMCallOutLayout = null;

    // Detaching each listener breaks the link from view to fragment that the captured target
    // creates. Without it, a view outliving the fragment would keep the fragment reachable and
    // could still call its handlers.
    learnModeLinkView.setOnClickListener(null);
    learnModeLinkView = null;
    alexaAppView.setOnClickListener(null);
    alexaAppView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
