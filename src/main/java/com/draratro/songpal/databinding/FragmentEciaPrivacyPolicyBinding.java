/*
 * Binds the layout R.layout.C1, whose root is a ConstraintLayout. Six of its ten child references
 * are required. The other four, the view under R.id.h1 and the guidelines under R.id.j2, R.id.Ce
 * and R.id.De, are optional. The optional ones are looked up without assigning id, so their
 * absence never reaches the exception and only leaves the matching field null. bind walks the ids
 * in a fixed order and throws a NullPointerException naming the first missing required view; both
 * inflate methods end in bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.DividerWebView;

public final class FragmentEciaPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the inflated layout has no view with id R.id.h1, so callers must check it before
   * use.
   */
  @Nullable
  public final View firstView;

  /**
   * Null when no guideline with id R.id.j2 is present; secondGuideline and thirdGuideline behave
   * the same way for R.id.Ce and R.id.De.
   */
  @Nullable
  public final Guideline firstGuideline;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final Button button;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as a plain View, so any view type under R.id.Jd satisfies the binding.
   */
  @NonNull
  public final View secondView;

  @Nullable
  public final Guideline secondGuideline;

  @Nullable
  public final Guideline thirdGuideline;

  @NonNull
  public final DividerWebView dividerWebView;

  private FragmentEciaPrivacyPolicyBinding(@NonNull ConstraintLayout rootView,
      @Nullable View firstView, @Nullable Guideline firstGuideline,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView, @NonNull Button button,
      @NonNull ProgressBar progressBar, @NonNull View secondView,
      @Nullable Guideline secondGuideline, @Nullable Guideline thirdGuideline,
      @NonNull DividerWebView dividerWebView) {
    this.rootView = rootView;
    this.firstView = firstView;
    this.firstGuideline = firstGuideline;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.button = button;
    this.progressBar = progressBar;
    this.secondView = secondView;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
    this.dividerWebView = dividerWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null; the root is added only after inflation so
    // that bind sees the layout root and not parent.
    View root = inflater.inflate(R.layout.C1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing;
    // the guidelines and the first view are optional.
    int id;
    missingId: {
      // No id assignment here: if this lookup returns null, execution continues and the null is
      // stored, unlike the required lookups, which leave the block.
      View firstView = ViewBindings.findChildViewById(rootView, R.id.h1);

      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, R.id.j2);

      id = R.id.B4;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.D5;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The generic result is assigned to a Button, so a view of another type under R.id.v9 in
      // this layout throws ClassCastException at this line rather than the NullPointerException
      // below.
      id = R.id.v9;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.Da;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.Jd;
      View secondView = ViewBindings.findChildViewById(rootView, id);
      if (secondView == null) {
        break missingId;
      }

      // As with the first guideline, a missing Ce or De guideline yields null without stopping the
      // binding; the required R.id.Ve lookup after these can still fail.
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, R.id.Ce);

      Guideline thirdGuideline = ViewBindings.findChildViewById(rootView, R.id.De);

      id = R.id.Ve;
      DividerWebView dividerWebView = ViewBindings.findChildViewById(rootView, id);
      if (dividerWebView == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, and firstView and the three guidelines are
      // passed through even when null.
      return new FragmentEciaPrivacyPolicyBinding((ConstraintLayout) rootView, firstView,
          firstGuideline, firstTextView, secondTextView, button, progressBar, secondView,
          secondGuideline, thirdGuideline, dividerWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
