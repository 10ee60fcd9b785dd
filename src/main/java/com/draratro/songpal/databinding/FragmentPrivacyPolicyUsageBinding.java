/*
 * Wraps a consent-style screen with a ConstraintLayout root, two buttons, a LinearLayout, three
 * text views and one optional Guideline. bind looks up the required views in order and stops at
 * the first missing one. The id of that view is then reported in a NullPointerException. The
 * optional guideline is stored as null when absent. Both inflate overloads end in bind.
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

public final class FragmentPrivacyPolicyUsageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final LinearLayout linksLayout;

  /**
   * The only nullable field. It stays null when the layout has no R.id.j2 view.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  /**
   * Called only from bind once all six required views are found.
   */
  private FragmentPrivacyPolicyUsageBinding(@NonNull ConstraintLayout root,
      @NonNull Button acceptButton, @NonNull LinearLayout linksLayout,
      @Nullable Guideline guideline, @NonNull Button declineButton, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull TextView thirdText) {
    this.root = root;
    this.acceptButton = acceptButton;
    this.linksLayout = linksLayout;
    this.guideline = guideline;
    this.declineButton = declineButton;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentPrivacyPolicyUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyPolicyUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and attaches afterwards. This requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.L1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyPolicyUsageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each required lookup, so after a break it names the view that was not
    // found. For example, if R.id.r0 and R.id.O1 resolve but R.id.Y3 does not, the message names
    // Y3.
    missingId: {
      id = R.id.r0;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.O1;
      LinearLayout linksLayout = ViewBindings.findChildViewById(rootView, id);
      if (linksLayout == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.j2);

      // The optional guideline lookup above leaves id untouched, so id must be reassigned here
      // before this required lookup.
      id = R.id.Y3;
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.pa;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.qa;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.ra;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPrivacyPolicyUsageBinding((ConstraintLayout) rootView, acceptButton,
          linksLayout, guideline, declineButton, firstText, secondText, thirdText);
    }
    // Reached only through a break. The message uses the resource name of the last id assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
