/*
 * Binds a language-selection fragment to its inflated layout. The constructor looks up the
 * description text view and the selected-language text view and stores them in the fragment's
 * fields. It also hooks click handlers on that text view and on back and next views, and each
 * handler calls the matching fragment method. The binding keeps its own references to the three
 * clickable views so that unbind can later detach their listeners and clear the fragment's fields,
 * and unbind works only once per binding.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupLanguageSelectionFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupLanguageSelectionFragment target;

  private View spinnerView;

  private View backButtonView;

  private View nextButtonView;

  public AlexaInitialSetupLanguageSelectionFragment_ViewBinding(final AlexaInitialSetupLanguageSelectionFragment target, View source) {
    this.target = target;

    target.mSelectLanguageDescription = Utils.findRequiredViewAsType(source, 2131296745, "field 'mSelectLanguageDescription'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler. findRequiredView throws
    // IllegalStateException, with this description in the message, if the layout lacks the id, and
    // castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, 2131297464, "field 'mSelectedLanguageTextView' and method 'onClickSpinner'");
    target.mSelectedLanguageTextView = Utils.castView(view, 2131297464, "field 'mSelectedLanguageTextView'", TextView.class);
    this.spinnerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSpinner();
      }
    });
    view = Utils.findRequiredView(source, 2131296442, "method 'onClickBackButton'");
    this.backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackButton();
      }
    });
    view = Utils.findRequiredView(source, 2131297195, "method 'onClickNextButton'");
    this.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextButton();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupLanguageSelectionFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    // Clearing target before anything else means a second unbind call reaches the exception above
    // instead of clearing fields again.
    this.target = null;
    target.mSelectLanguageDescription = null;
    target.mSelectedLanguageTextView = null;
    this.spinnerView.setOnClickListener(null);
    this.spinnerView = null;
    this.backButtonView.setOnClickListener(null);
    this.backButtonView = null;
    this.nextButtonView.setOnClickListener(null);
    this.nextButtonView = null;
  }
}
