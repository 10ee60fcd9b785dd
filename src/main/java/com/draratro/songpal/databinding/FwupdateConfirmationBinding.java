/*
 * Gives typed access to a layout rooted at a RelativeLayout that holds a LinearLayout, a
 * FrameLayout, a message TextView and two included button layouts, each wrapped in its own nested
 * binding. inflate builds the tree and calls bind, which checks R.id.N1, g5, i5, j7 and J9 in that
 * order and throws on the first one missing. Every field is required, so a returned binding has no
 * null fields.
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
 * The constructor is private, so instances are created only by bind.
 */
public final class FwupdateConfirmationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView messageText;

  /**
   * A nested binding made from the R.id.j7 view, after bind has checked that the view exists.
   */
  @NonNull
  public final CommonLaterButtonLayoutBinding laterButton;

  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  private FwupdateConfirmationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView messageText, @NonNull CommonLaterButtonLayoutBinding laterButton,
      @NonNull CommonOkButtonLayoutBinding okButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.frameLayout = frameLayout;
    this.messageText = messageText;
    this.laterButton = laterButton;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwupdateConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no parent LayoutParams are applied to the root, and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwupdateConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the returned view; parent, when given, only
    // supplies its LayoutParams type.
    View root = inflater.inflate(R.layout.V1, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwupdateConfirmationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.N1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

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

      id = R.id.j7;
      // Looked up as plain View because the nested binding, not this class, types the included
      // layout.
      View laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind never receives null.
      CommonLaterButtonLayoutBinding binding_laterButton = CommonLaterButtonLayoutBinding.bind(laterButton);

      id = R.id.J9;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      // If R.id.j7 exists but R.id.J9 does not, the later-button binding has already been built,
      // then discarded when bind throws.
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      return new FwupdateConfirmationBinding((RelativeLayout) rootView, linearLayout, frameLayout,
          messageText, binding_laterButton, binding_okButton);
    }
    // Reached only by a break; id is the ID that was missing, shown by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
