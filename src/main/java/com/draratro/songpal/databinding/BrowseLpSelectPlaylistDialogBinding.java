/*
 * Wraps the inflated playlist choice layout so callers reach its list directly instead of looking
 * it up themselves. Both inflate overloads build the view tree and pass it to bind. bind checks
 * that the required list is present, casts the root to LinearLayout and returns a binding holding
 * both views. If the list is absent, bind throws a NullPointerException that names the missing id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The playlist choice dialog: one list.
 */
public final class BrowseLpSelectPlaylistDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView playlistList;

  private BrowseLpSelectPlaylistDialogBinding(@NonNull LinearLayout rootView, @NonNull ListView playlistList) {
    this.rootView = rootView;
    this.playlistList = playlistList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseLpSelectPlaylistDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is attached to
    // nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseLpSelectPlaylistDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so a given parent only supplies layout params.
    // Attaching happens by hand next, which means attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.browse_lp_select_playlist_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseLpSelectPlaylistDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.playlist_list;
      ListView playlistList = ViewBindings.findChildViewById(rootView, id);
      if (playlistList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new BrowseLpSelectPlaylistDialogBinding((LinearLayout) rootView, playlistList);
    }
    // getResourceName gives the package:type/entry form, so a missing list yields a message ending
    // in ":id/playlist_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
