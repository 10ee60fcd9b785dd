/*
 * Binds an AlexaInitialSetupFriendlyNameSelectionFragment and connects five kinds of callbacks:
 * list item clicks, debounced clicks on the next and back buttons, focus changes on the edit text,
 * checked changes on the edit radio button, and touches on the contents area. Each view that gets
 * a listener is kept in a private field so unbind can detach it after the fragment's own fields
 * are nulled. Every lookup is required, so a missing id makes the constructor throw.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupFriendlyNameSelectionFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupFriendlyNameSelectionFragment target;

  private View friendlyNameListView;

  private View nextButtonView;

  private View editTextView;

  private View editRadioButtonView;

  private View contentsAreaView;

  private View backButtonView;

  /**
   * The lint suppression covers the OnTouchListener set below, which handles touches without
   * calling performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public AlexaInitialSetupFriendlyNameSelectionFragment_ViewBinding(
      final AlexaInitialSetupFriendlyNameSelectionFragment target, View source) {
    this.target = target;

    View view;
    // The item listener forwards all four arguments unchanged; it is a plain listener, so unlike
    // the button handlers it is not debounced.
    view = Utils.findRequiredView(source, 2131296787, "field 'mFriendlyNameListView' and method 'onListItemClick'");
    target.mFriendlyNameListView = Utils.castView(view, 2131296787, "field 'mFriendlyNameListView'", ListView.class);
    // The cast to AdapterView is needed because view is typed as View; castView above has already
    // confirmed that it is a ListView.
    friendlyNameListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, 2131297195, "field 'mNextBtn' and method 'onClickNextButton'");
    target.mNextBtn = Utils.castView(view, 2131297195, "field 'mNextBtn'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextButton();
      }
    });
    target.mButtonDividerView = Utils.findRequiredView(source, 2131296510, "field 'mButtonDividerView'");
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // Focus changes pass the view and the new state straight through, so the handler fires both on
    // gaining and on losing focus.
    view = Utils.findRequiredView(source, 2131296719, "field 'mEditText' and method 'onEditTextFocusChange'");
    target.mEditText = Utils.castView(view, 2131296719, "field 'mEditText'", EditText.class);
    editTextView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEditTextFocusChange(v, hasFocus);
      }
    });
    // Checked-change callbacks fire whenever the radio state changes, including when code calls
    // setChecked, not just on taps.
    view = Utils.findRequiredView(source, 2131297309, "field 'mEditRadioBtn' and method 'onEditRadioCheckedChanged'");
    target.mEditRadioBtn = Utils.castView(view, 2131297309, "field 'mEditRadioBtn'", RadioButton.class);
    editRadioButtonView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onEditRadioCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, 2131296597, "field 'mContentsAreaLayout' and method 'onTouch'");
    target.mContentsAreaLayout = Utils.castView(view, 2131296597, "field 'mContentsAreaLayout'", LinearLayout.class);
    contentsAreaView = view;
    // The boolean returned by target.onTouch() decides whether the touch is consumed; true stops
    // the layout from handling the event further. The MotionEvent is not passed on, so onTouch
    // cannot tell a down event from an up event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch();
      }
    });
    // The back button has no field in the fragment, only a click handler, so this saved view is
    // its sole reference.
    view = Utils.findRequiredView(source, 2131296442, "method 'onClickBackButton'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupFriendlyNameSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first. Listeners are then removed through the saved views with the
    // matching setter, and the casts mirror those in the constructor because the saved fields are
    // typed as View.
    target.mFriendlyNameListView = null;
    target.mNextBtn = null;
    target.mButtonDividerView = null;
    target.mScrollView = null;
    target.mEditText = null;
    target.mEditRadioBtn = null;
    target.mContentsAreaLayout = null;

    ((AdapterView<?>) friendlyNameListView).setOnItemClickListener(null);
    friendlyNameListView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    editTextView.setOnFocusChangeListener(null);
    editTextView = null;
    ((CompoundButton) editRadioButtonView).setOnCheckedChangeListener(null);
    editRadioButtonView = null;
    contentsAreaView.setOnTouchListener(null);
    contentsAreaView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
