/*
 * Wraps the progress dialog layout R.layout.v, a LinearLayout root holding a message TextView and
 * a ProgressBar. inflate creates the tree and bind looks up both children by id. Both are
 * required, so neither field is ever null on a returned object.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaProgressDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  private AlexaProgressDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageText, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handed to the inflater as false and applied by the explicit addView, so
    // the root is added to parent at most once.
    View root = inflater.inflate(R.layout.v, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaProgressDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The message text is checked before the progress bar, so when both are missing the error
      // names u8.
      id = R.id.u8;
      TextView _messageText = ViewBindings.findChildViewById(rootView, id);
      if (_messageText == null) {
        break missingId;
      }

      id = R.id.Da;
      ProgressBar _progressBar = ViewBindings.findChildViewById(rootView, id);
      if (_progressBar == null) {
        break missingId;
      }

      return new AlexaProgressDialogLayoutBinding((LinearLayout) rootView, _messageText,
          _progressBar);
    }
    // getResourceName turns the int id into its resource name for the message. The exception type
    // is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
