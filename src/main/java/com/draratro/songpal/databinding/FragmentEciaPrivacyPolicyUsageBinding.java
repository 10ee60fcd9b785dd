/*
 * Binds the layout R.layout.D1 with a ConstraintLayout root. It holds six required views and three
 * optional Guidelines under R.id.j2, R.id.Ce and R.id.De, the same guideline ids that
 * FragmentEciaPrivacyPolicyBinding looks up. Entry is through either inflate method or directly
 * through bind. bind looks the views up in declaration order and leaves an optional view null when
 * it is absent. It throws a NullPointerException naming the first missing required id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class FragmentEciaPrivacyPolicyUsageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Null when the layout has no R.id.j2 guideline; secondGuideline and thirdGuideline are likewise
   * null without R.id.Ce and R.id.De.
   */
  @Nullable
  public final Guideline firstGuideline;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  @Nullable
  public final Guideline secondGuideline;

  @Nullable
  public final Guideline thirdGuideline;

  private FragmentEciaPrivacyPolicyUsageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button firstButton, @NonNull LinearLayout linearLayout,
      @Nullable Guideline firstGuideline, @NonNull Button secondButton,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView,
      @NonNull TextView thirdTextView, @Nullable Guideline secondGuideline,
      @Nullable Guideline thirdGuideline) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.linearLayout = linearLayout;
    this.firstGuideline = firstGuideline;
    this.secondButton = secondButton;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout parameters; the explicit addView afterwards keeps
    // bind working on the inflated root, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.D1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEciaPrivacyPolicyUsageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing;
    // the guidelines are optional.
    int id;
    missingId: {
      id = R.id.r0;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.O1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // An absent guideline does not stop binding: id still holds R.id.O1 and there is no break,
      // and the next required lookup overwrites id.
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, R.id.j2);

      id = R.id.Y3;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // If pa is present but qa is missing, id holds R.id.qa when the block is left, so the
      // message names qa and ra is never checked.
      id = R.id.pa;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.qa;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.ra;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      // These last two lookups can only add nulls, so once ra is found the binding succeeds unless
      // the root cast below fails.
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, R.id.Ce);

      Guideline thirdGuideline = ViewBindings.findChildViewById(rootView, R.id.De);

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentEciaPrivacyPolicyUsageBinding((ConstraintLayout) rootView, firstButton,
          linearLayout, firstGuideline, secondButton, firstTextView, secondTextView, thirdTextView,
          secondGuideline, thirdGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
