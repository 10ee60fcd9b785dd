/*
 * Binds TobSpeechRecognitionActivity to a view tree. The root, a retry Button, a mic widget, a
 * title area, four title TextViews and an icon are stored in the activity. The help and cancel
 * buttons forward debounced taps to onClickHelpButton and onClickCancelButton, and the help button
 * is also stored as an ImageButton field. unbind clears the ten fields and both listeners, and a
 * second call throws IllegalStateException.
 */
package com.draratro.songpal.app.view.speech;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.widget.VoiceRecogMicView;

public class TobSpeechRecognitionActivity_ViewBinding implements Unbinder {
  private TobSpeechRecognitionActivity target;

  private View cancelButtonView;

  private View helpButtonView;

  public TobSpeechRecognitionActivity_ViewBinding(final TobSpeechRecognitionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredView(source, 2131296332, "field 'mRootView'");
    // mRetryButton is only stored; no listener is attached to it here.
    target.mRetryButton = Utils.findRequiredViewAsType(source, 2131297657, "field 'mRetryButton'", Button.class);
    view = Utils.findRequiredView(source, 2131296307, "field 'mRecognitionHelpButton' and method 'onClickHelpButton'");
    // castView checks that the view already found is an ImageButton and throws with this
    // description if it is not; the uncast view is kept separately for unbinding.
    target.mRecognitionHelpButton = Utils.castView(view, 2131296307, "field 'mRecognitionHelpButton'", ImageButton.class);
    helpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHelpButton();
      }
    });
    // The app's VoiceRecogMicView is looked up and type-checked the same way as the platform
    // widgets.
    target.mSpeechRecognitionMicView = Utils.findRequiredViewAsType(source, 2131297055, "field 'mSpeechRecognitionMicView'", VoiceRecogMicView.class);
    target.mRecognitionTitleArea = Utils.findRequiredView(source, 2131296306, "field 'mRecognitionTitleArea'");
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296331, "field 'mTitle'", TextView.class);
    target.mTitle1 = Utils.findRequiredViewAsType(source, 2131296330, "field 'mTitle1'", TextView.class);
    target.mTitle2 = Utils.findRequiredViewAsType(source, 2131296318, "field 'mTitle2'", TextView.class);
    target.mLineTitle = Utils.findRequiredViewAsType(source, 2131296262, "field 'mLineTitle'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, 2131296329, "field 'mIcon'", ImageView.class);
    // The cancel button is held only in cancelButtonView, not in the activity, so the activity
    // sees it only through the callback.
    view = Utils.findRequiredView(source, 2131297656, "method 'onClickCancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    TobSpeechRecognitionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind fails the check above instead of touching views
    // again.
    this.target = null;

    target.mRootView = null;
    target.mRetryButton = null;
    target.mRecognitionHelpButton = null;
    target.mSpeechRecognitionMicView = null;
    target.mRecognitionTitleArea = null;
    target.mTitle = null;
    target.mTitle1 = null;
    target.mTitle2 = null;
    target.mLineTitle = null;
    target.mIcon = null;

    // Each listener is removed through its own stored view, so the field nulling above does not
    // affect this step.
    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
