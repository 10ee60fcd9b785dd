/*
 * Binds TobVoiceSearchResultFragment. A ListView sends item clicks to onItemClick, and the
 * voice-search and clear buttons send debounced clicks to onOpenVoiceSearch and
 * onClearButtonClick. An EditText sends editor actions and focus changes to onEditorAction and
 * onFocusChange. Each view is stored both in a fragment field and in a field of this class, so
 * unbind can remove all five listeners it added before dropping its references.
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

public class TobVoiceSearchResultFragment_ViewBinding implements Unbinder {
  private TobVoiceSearchResultFragment target;

  /**
   * Holds the raw list view so unbind can clear its item-click listener after mListView is nulled.
   */
  private View listView;

  private View voiceSearchButtonView;

  private View clearTextButtonView;

  private View editTextView;

  public TobVoiceSearchResultFragment_ViewBinding(final TobVoiceSearchResultFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131297661, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, 2131297661, "field 'mListView'", ListView.class);
    // The view is cast to AdapterView because setOnItemClickListener is declared there, not on
    // View; item clicks are not debounced, so rapid taps each reach onItemClick.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, 2131297658, "field 'mVoiceSearchButton' and method 'onOpenVoiceSearch'");
    target.mVoiceSearchButton = Utils.castView(view, 2131297658, "field 'mVoiceSearchButton'", Button.class);
    voiceSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The view is passed uncast, so onOpenVoiceSearch receives a plain View.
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
    // This single view carries two listeners, so the description names the field and both methods.
    view = Utils.findRequiredView(source, 2131297663, "field 'mEditText', method 'onEditorAction', and method 'onFocusChange'");
    target.mEditText = Utils.castView(view, 2131297663, "field 'mEditText'", EditText.class);
    editTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The fragment's boolean goes straight back to TextView; true marks the editor action as
        // consumed.
        return target.onEditorAction(v, actionId, event);
      }
    });
    // Focus changes are delivered directly, without debouncing.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    TobVoiceSearchResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    // Both listeners on the edit text are removed, the editor-action one above through a TextView
    // cast, before the reference is dropped.
    editTextView.setOnFocusChangeListener(null);
    editTextView = null;
  }
}
