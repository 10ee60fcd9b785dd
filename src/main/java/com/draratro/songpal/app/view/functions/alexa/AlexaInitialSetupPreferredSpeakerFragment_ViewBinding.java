/*
 * Connects a preferred-speaker fragment to its layout by filling its scroll view and divider
 * fields. Clicks on three further views, a learn-mode link, an Alexa app entry and a close
 * control, go to the matching fragment methods. Each listener is a ButterKnife
 * DebouncingOnClickListener, so a click that arrives before a previous debounced click has been
 * handled is dropped. The binding holds the three clickable views itself so that unbind can detach
 * their listeners before dropping them.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupPreferredSpeakerFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupPreferredSpeakerFragment target;

  private View learnModeLinkView;

  private View alexaAppView;

  private View closeView;

  public AlexaInitialSetupPreferredSpeakerFragment_ViewBinding(final AlexaInitialSetupPreferredSpeakerFragment target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // The divider is bound as a plain View, so no type check is made and only its presence is
    // required.
    target.mContentsAreaDivider = Utils.findRequiredView(source, 2131296598, "field 'mContentsAreaDivider'");
    View view = Utils.findRequiredView(source, 2131296934, "method 'onClickLearnModeLink'");
    this.learnModeLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLearnModeLink();
      }
    });
    view = Utils.findRequiredView(source, 2131296413, "method 'onAlexaAppClick'");
    this.alexaAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlexaAppClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296561, "method 'onCloseClick'");
    this.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupPreferredSpeakerFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mScrollView = null;
    target.mContentsAreaDivider = null;
    this.learnModeLinkView.setOnClickListener(null);
    this.learnModeLinkView = null;
    this.alexaAppView.setOnClickListener(null);
    this.alexaAppView = null;
    this.closeView.setOnClickListener(null);
    this.closeView = null;
  }
}
