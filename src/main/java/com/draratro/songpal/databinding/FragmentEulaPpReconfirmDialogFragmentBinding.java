/*
 * Binds the layout R.layout.E1 to a holder with eleven non-null child references under a
 * RelativeLayout root. Every lookup is required: bind checks them in a fixed order from R.id.c1 to
 * R.id.We and throws a NullPointerException naming the first id that is absent. Four of the
 * children, under R.id.d1, R.id.e1, R.id.B5 and R.id.C5, are typed as plain View, so any widget
 * under those ids will do. The others must match their declared types. Both inflate overloads
 * inflate the layout detached and end in bind, adding the root to the parent only when asked.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.DividerScrollView;

public final class FragmentEulaPpReconfirmDialogFragmentBinding implements ViewBinding {
  /**
   * The same object the caller passed to bind, narrowed to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final View firstView;

  @NonNull
  public final View secondView;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final View thirdView;

  @NonNull
  public final View fourthView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView thirdTextView;

  /**
   * Must really be a DividerScrollView, since bind assigns the lookup result to that type and any
   * other view under R.id.Id throws ClassCastException.
   */
  @NonNull
  public final DividerScrollView dividerScrollView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Private so that only bind can build a holder, after it has verified that every reference is
   * non-null.
   */
  private FragmentEulaPpReconfirmDialogFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout relativeLayout, @NonNull View firstView, @NonNull View secondView,
      @NonNull TextView firstTextView, @NonNull View thirdView, @NonNull View fourthView,
      @NonNull TextView secondTextView, @NonNull ProgressBar progressBar,
      @NonNull TextView thirdTextView, @NonNull DividerScrollView dividerScrollView,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.relativeLayout = relativeLayout;
    this.firstView = firstView;
    this.secondView = secondView;
    this.firstTextView = firstTextView;
    this.thirdView = thirdView;
    this.fourthView = fourthView;
    this.secondTextView = secondTextView;
    this.progressBar = progressBar;
    this.thirdTextView = thirdTextView;
    this.dividerScrollView = dividerScrollView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaPpReconfirmDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root stays detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaPpReconfirmDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; the view is attached after inflation so
    // that bind receives the inflated root.
    View root = inflater.inflate(R.layout.E1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEulaPpReconfirmDialogFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.c1;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.d1;
      // A plain View lookup fails only when nothing has id R.id.d1; the type of the view found is
      // not checked.
      View firstView = ViewBindings.findChildViewById(rootView, id);
      if (firstView == null) {
        break missingId;
      }

      id = R.id.e1;
      View secondView = ViewBindings.findChildViewById(rootView, id);
      if (secondView == null) {
        break missingId;
      }

      id = R.id.z4;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.B5;
      View thirdView = ViewBindings.findChildViewById(rootView, id);
      if (thirdView == null) {
        break missingId;
      }

      id = R.id.C5;
      View fourthView = ViewBindings.findChildViewById(rootView, id);
      if (fourthView == null) {
        break missingId;
      }

      id = R.id.t8;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // R.id.Da is also the ProgressBar id looked up in FragmentEciaPrivacyPolicyBinding, so the
      // same resource id is resolved in both layouts.
      id = R.id.Da;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.ad;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = R.id.Id;
      DividerScrollView dividerScrollView = ViewBindings.findChildViewById(rootView, id);
      if (dividerScrollView == null) {
        break missingId;
      }

      id = R.id.We;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the cast fails with ClassCastException if the root is not a
      // RelativeLayout.
      return new FragmentEulaPpReconfirmDialogFragmentBinding((RelativeLayout) rootView,
          relativeLayout, firstView, secondView, firstTextView, thirdView, fourthView,
          secondTextView, progressBar, thirdTextView, dividerScrollView, frameLayout);
    }
    // If only R.id.t8 is absent, the six earlier lookups succeed, id holds R.id.t8, and its
    // resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
