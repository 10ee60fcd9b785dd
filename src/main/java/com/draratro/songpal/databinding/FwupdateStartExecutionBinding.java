/*
 * Gives typed access to a layout rooted at a RelativeLayout that holds a LinearLayout, a
 * FrameLayout, a title and a message TextView, and one included OK button layout wrapped in a
 * nested binding. inflate builds the tree and calls bind, which checks R.id.N1, h5, j5, k5 and J9
 * in that order and throws naming the first one missing. Every field is required.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The constructor is private, so bind is the only way to get an instance.
 */
public final class FwupdateStartExecutionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Read from R.id.h5, not the R.id.g5 used by the confirmation bindings, so the two layouts
   * cannot swap bindings.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  private FwupdateStartExecutionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull CommonOkButtonLayoutBinding okButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.frameLayout = frameLayout;
    this.titleText = titleText;
    this.messageText = messageText;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwupdateStartExecutionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwupdateStartExecutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back detached; parent, if given, only supplies its LayoutParams type.
    View root = inflater.inflate(R.layout.Y1, parent, false);
    // attachToParent true requires a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwupdateStartExecutionBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.N1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.h5;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The title is checked before the message, so if both are missing, R.id.j5 is the ID
      // reported.
      id = R.id.j5;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.k5;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.J9;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      // Built only after the null check above, so the nested bind never receives null.
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      return new FwupdateStartExecutionBinding((RelativeLayout) rootView, linearLayout, frameLayout,
          titleText, messageText, binding_okButton);
    }
    // Reached only by a break; id names the missing view in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
