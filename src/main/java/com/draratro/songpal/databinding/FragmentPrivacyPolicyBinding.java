/*
 * Wraps a policy screen whose root is a ConstraintLayout, holding six required views and four
 * optional ones. The optional ones are three Guidelines and a divider. bind resolves the views in
 * a fixed order, and only required lookups set id and can break to the error path. The optional
 * fields stay null when their view is absent. Both inflate overloads end in bind, and the returned
 * binding never changes afterwards.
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

public final class FragmentPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Null when the layout has no view under R.id.h1. The same holds for the three nullable
   * Guideline fields.
   */
  @Nullable
  public final View divider;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final View separator;

  @Nullable
  public final Guideline startGuideline;

  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final DividerWebView policyWebView;

  /**
   * Only bind calls this, passing possibly null values for the four optional views.
   */
  private FragmentPrivacyPolicyBinding(@NonNull ConstraintLayout root, @Nullable View divider,
      @Nullable Guideline topGuideline, @NonNull TextView titleText, @NonNull TextView bodyText,
      @NonNull Button agreeButton, @NonNull ProgressBar loadingBar, @NonNull View separator,
      @Nullable Guideline startGuideline, @Nullable Guideline endGuideline,
      @NonNull DividerWebView policyWebView) {
    this.root = root;
    this.divider = divider;
    this.topGuideline = topGuideline;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.agreeButton = agreeButton;
    this.loadingBar = loadingBar;
    this.separator = separator;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.policyWebView = policyWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true, a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.K1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id set to the required view that was missing. Optional
    // lookups never break.
    missingId: {
      // Optional views: may be absent in some layout variants
      View divider = ViewBindings.findChildViewById(rootView, R.id.h1);

      Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.j2);

      // First assignment of id. The optional lookups before it cannot break, so id is always set
      // before any path reaches the throw.
      id = R.id.B4;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.D5;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.v9;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.Da;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.Jd;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Like the optional lookups at the top, this does not touch id. A missing R.id.Ve is still
      // reported correctly even though these two run just before it.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.Ce);

      Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.De);

      id = R.id.Ve;
      DividerWebView policyWebView = ViewBindings.findChildViewById(rootView, id);
      if (policyWebView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPrivacyPolicyBinding((ConstraintLayout) rootView, divider, topGuideline,
          titleText, bodyText, agreeButton, loadingBar, separator, startGuideline, endGuideline,
          policyWebView);
    }
    // Reached only via a break. getResourceName converts id into the resource name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
