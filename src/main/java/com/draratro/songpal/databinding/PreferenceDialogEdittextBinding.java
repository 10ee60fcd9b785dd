/*
 * Wraps an inflated preference_dialog_edittext layout whose root is a ScrollView, exposing an
 * inner LinearLayout, an EditText and a message TextView. bind checks the three views in order and
 * throws on the first one missing. inflate inflates the layout, attaches it only on request, and
 * then binds it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PreferenceDialogEdittextBinding implements ViewBinding {
  private final ScrollView rootView;

  public final EditText editText;

  public final TextView messageView;

  public final LinearLayout layout;

  /**
   * The parameters are in bind's lookup order (layout, edit text, message), not in field order.
   */
  private PreferenceDialogEdittextBinding(ScrollView rootView,
      LinearLayout layout, EditText editText, TextView messageView) {
    this.rootView = rootView;
    this.editText = editText;
    this.messageView = messageView;
    this.layout = layout;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static PreferenceDialogEdittextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceDialogEdittextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params. Attaching through addView needs a non-null parent.
    View root = inflater.inflate(R.layout.preference_dialog_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceDialogEdittextBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.edit_text_layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // This is the platform's android.R.id.message, not an app id, so getResourceName below
      // reports it in the form android:id/message.
      id = android.R.id.message;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // The root must be a ScrollView. layout is the edit_text_layout child, not the root.
      return new PreferenceDialogEdittextBinding((ScrollView) rootView, layout, editText,
          messageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
