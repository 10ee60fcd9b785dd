/*
 * Wraps an inflated play_laptime_layout whose root is a LinearLayout and which holds six TextViews
 * found by id. A caller either goes through inflate, which inflates the layout and hands the new
 * root to bind, or passes an existing root straight to bind. bind looks up each view in turn and
 * then either builds the binding or throws a NullPointerException that names the first id it could
 * not find.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PlayLaptimeLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView textView1;

  public final TextView textView2;

  public final TextView textView3;

  public final TextView textView4;

  public final TextView textView5;

  public final TextView textView6;

  /**
   * The fields are final and set only here, so a binding keeps the views from one bind call for
   * its whole life.
   */
  private PlayLaptimeLayoutBinding(LinearLayout rootView, TextView textView1,
      TextView textView2, TextView textView3, TextView textView4,
      TextView textView5, TextView textView6) {
    this.rootView = rootView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the returned root has no
   * parent and gets no layout params from one.
   */
  public static PlayLaptimeLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayLaptimeLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater uses parent only to build layout params, and the attach is
    // done by addView below. That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.play_laptime_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The views are the lap-time texts that TimeViewHolder and UsbFullPlayerFragment look up
   * (the digits E, D, C, the separator s2, the digits W, V), checked in that order; only the
   * first missing one is named in the NullPointerException.
   */
  public static PlayLaptimeLayoutBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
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

      id = R.id.C;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.s2;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.W;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.V;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout. Any other view type throws
      // ClassCastException here, even after all six lookups succeed.
      return new PlayLaptimeLayoutBinding((LinearLayout) rootView, textView1, textView2, textView3,
          textView4, textView5, textView6);
    }
    // id still holds the value set just before the failed lookup. If R.id.C is missing, for
    // example, the message ends in a resource name of the form package:id/C.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
