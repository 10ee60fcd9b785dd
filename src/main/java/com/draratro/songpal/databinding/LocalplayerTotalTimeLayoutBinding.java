/*
 * Turns the total time layout into five typed TextView references. inflate loads
 * R.layout.localplayer_total_time_layout unattached, adds it to the parent only on request, and
 * passes the root to bind. bind looks up ids E, D, C, W and V in that order and casts the root to
 * LinearLayout only once all five are found. A missing id stops the search and is named in a
 * NullPointerException.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The total time of the local player: the digit texts that TimeViewHolder looks up (E, D, C, W, V).
 */
public final class LocalplayerTotalTimeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * textView1 to textView5 hold the views found under ids E, D, C, W and V, in that order. The
   * field numbers follow lookup order, not id names.
   */
  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * Private, so only bind creates instances, after every id has resolved to a view.
   */
  private LocalplayerTotalTimeLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView textView1,
      @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull TextView textView5) {
    this.rootView = rootView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalplayerTotalTimeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalplayerTotalTimeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root comes back for bind. addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.localplayer_total_time_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalplayerTotalTimeLayoutBinding bind(@NonNull View rootView) {
    // The first view not found is named in the NullPointerException.
    int id;
    // A null lookup breaks out of the labeled block with id still holding that view's id.
    missingId: {
      id = R.id.E;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.D;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Example: with E and D present but C absent, id is R.id.C when the block exits, and the
      // message names C's resource.
      id = R.id.C;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.W;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.V;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a root that is not a LinearLayout throws
      // ClassCastException only when all five views exist.
      return new LocalplayerTotalTimeLayoutBinding((LinearLayout) rootView, textView1, textView2, textView3,
          textView4, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
