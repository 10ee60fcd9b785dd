/*
 * Ties VoiceSearchResultFragment to its view tree. The list, voice-search button, clear button and
 * edit text are looked up as required views and stored in fragment fields. Item clicks, debounced
 * button clicks, editor actions and focus changes are each forwarded to a matching fragment
 * method. The raw views are also held here so that unbind can strip every listener and clear the
 * fragment's fields, and a second unbind throws.
 */
package com.draratro.songpal.app.view.speech;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VoiceSearchResultFragment_ViewBinding implements Unbinder {
  private VoiceSearchResultFragment target;

  private View listView;

  private View voiceSearchButtonView;

  private View clearTextButtonView;

  /**
   * One field serves two listeners, the editor-action and the focus-change ones.
   */
  private View editTextView;

  public VoiceSearchResultFragment_ViewBinding(final VoiceSearchResultFragment target, View source) {
    this.target = target;

    View view;
    // castView then checks that this view is a ListView, throwing with the quoted description if
    // it is not.
    view = Utils.findRequiredView(source, 2131297661, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, 2131297661, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Forwards all four arguments unchanged; the listener is not debounced.
        target.onItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, 2131297658, "field 'mVoiceSearchButton' and method 'onOpenVoiceSearch'");
    target.mVoiceSearchButton = Utils.castView(view, 2131297658, "field 'mVoiceSearchButton'", Button.class);
    voiceSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is handed over as a plain View with no castParam check.
        target.onOpenVoiceSearch(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297659, "field 'mClearTextButton' and method 'onClearButtonClick'");
    target.mClearTextButton = Utils.castView(view, 2131297659, "field 'mClearTextButton'", Button.class);
    clearTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearButtonClick(v);
      }
    });
    // The description lists the field and both methods because one lookup backs all three
    // bindings.
    view = Utils.findRequiredView(source, 2131297663, "field 'mEditText', method 'onEditorAction', and method 'onFocusChange'");
    target.mEditText = Utils.castView(view, 2131297663, "field 'mEditText'", EditText.class);
    editTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true from the fragment tells the TextView the action was handled.
        return target.onEditorAction(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    VoiceSearchResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The null check above guards this assignment, so unbind runs at most once per binding.
    this.target = null;

    target.mListView = null;
    target.mVoiceSearchButton = null;
    target.mClearTextButton = null;
    target.mEditText = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    voiceSearchButtonView.setOnClickListener(null);
    voiceSearchButtonView = null;
    clearTextButtonView.setOnClickListener(null);
    clearTextButtonView = null;
    ((TextView) editTextView).setOnEditorActionListener(null);
    // Both listeners on the edit text are gone before its reference is dropped.
    editTextView.setOnFocusChangeListener(null);
    editTextView = null;
  }
}
