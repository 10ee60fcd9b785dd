/*
 * Inflates or binds the playlist name dialog and exposes its single text input; with only one
 * required view, bind checks it directly without a labeled block.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BrowseEditPlaylistNameDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText nameInput;

  private BrowseEditPlaylistNameDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText nameInput) {
    this.rootView = rootView;
    this.nameInput = nameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseEditPlaylistNameDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment, leaving the root for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseEditPlaylistNameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached so the returned view is this layout's root rather than the parent.
    View root = inflater.inflate(R.layout.browse_edit_playlist_name_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseEditPlaylistNameDialogBinding bind(@NonNull View rootView) {
    // If name_input is absent, the exception names it via getResourceName.
    int id = R.id.name_input;
    EditText nameInput = ViewBindings.findChildViewById(rootView, id);
    if (nameInput == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Reached only with a found input; the cast requires a LinearLayout root.
    return new BrowseEditPlaylistNameDialogBinding((LinearLayout) rootView, nameInput);
  }
}
