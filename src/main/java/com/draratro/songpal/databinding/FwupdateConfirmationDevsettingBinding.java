/*
 * Gives typed access to a layout rooted at a RelativeLayout that holds a LinearLayout, a
 * FrameLayout, a message TextView, and included cancel and OK button layouts wrapped in nested
 * bindings. inflate builds the tree and calls bind, which checks R.id.N1, Z1, g5, i5 and J9 in
 * that order and throws naming the first missing ID. All fields are required.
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
 * Instances come only from bind, because the constructor is private.
 */
public final class FwupdateConfirmationDevsettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * A nested binding built from the R.id.Z1 view once bind has confirmed that the view exists.
   */
  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  private FwupdateConfirmationDevsettingBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull CommonCancelButtonLayoutBinding cancelButton,
      @NonNull FrameLayout frameLayout, @NonNull TextView messageText,
      @NonNull CommonOkButtonLayoutBinding okButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.cancelButton = cancelButton;
    this.frameLayout = frameLayout;
    this.messageText = messageText;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwupdateConfirmationDevsettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent LayoutParams for the root and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwupdateConfirmationDevsettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; parent, if given, only decides which LayoutParams the root
    // receives.
    View root = inflater.inflate(R.layout.W1, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwupdateConfirmationDevsettingBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.N1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.Z1;
      // The cancel button is checked second, so if it and the frame are both missing, R.id.Z1 is
      // the one reported.
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      // Created only after the null check, so the nested bind is never handed null.
      CommonCancelButtonLayoutBinding binding_cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButton);

      id = R.id.g5;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.i5;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.J9;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      // Built last; an earlier failure stops bind before this nested bind runs.
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      return new FwupdateConfirmationDevsettingBinding((RelativeLayout) rootView, linearLayout,
          binding_cancelButton, frameLayout, messageText, binding_okButton);
    }
    // id holds the ID whose lookup returned null, converted to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
