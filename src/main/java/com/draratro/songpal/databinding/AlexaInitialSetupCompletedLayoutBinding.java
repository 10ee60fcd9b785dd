/*
 * Inflates or wraps the alexa_initial_setup_completed_layout layout and hands back a binding
 * holding its RelativeLayout root and five required children. Both inflate overloads funnel into
 * bind, which searches for the children in declared order. It either returns a fully filled
 * binding or throws, so no half-built binding reaches a caller.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

/**
 * The last page of the Alexa setup: call-outs in a scroll view and two buttons.
 */
public final class AlexaInitialSetupCompletedLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AlexaCallOutLayout callOutLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button nextButton;

  private AlexaInitialSetupCompletedLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ScrollView scrollView, @NonNull AlexaCallOutLayout callOutLayout, @NonNull View divider, @NonNull Button cancelButton, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.callOutLayout = callOutLayout;
    this.divider = divider;
    this.cancelButton = cancelButton;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupCompletedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupCompletedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the inflater from adding the root itself, while
    // the parent still supplies layout params. The explicit addView below runs only on request and
    // needs parent non-null.
    View root = inflater.inflate(R.layout.alexa_initial_setup_completed_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupCompletedLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.scroll_view;
      // A view found under scroll_view that is not a ScrollView fails with ClassCastException at
      // this assignment, not with the missing-view error.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.call_out_layout;
      AlexaCallOutLayout callOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (callOutLayout == null) {
        break missingId;
      }

      // divider is kept as plain View, so its lookup checks presence only, not widget type.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // cancel_button and next_button are checked last. When both are missing, the exception names
      // cancel_button, because the block is left at the first null.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a RelativeLayout.
      return new AlexaInitialSetupCompletedLayoutBinding((RelativeLayout) rootView, scrollView, callOutLayout, divider, cancelButton, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
