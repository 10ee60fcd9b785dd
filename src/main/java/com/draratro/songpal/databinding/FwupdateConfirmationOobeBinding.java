/*
 * Gives typed access to a layout rooted at a RelativeLayout that holds a LinearLayout, a
 * FrameLayout, a message TextView and one included OK button layout wrapped in a nested binding.
 * inflate builds the tree and calls bind, which checks R.id.N1, g5, i5 and J9 in turn and throws
 * on the first one missing. No field can be null in a returned binding.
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
 * Only bind creates instances; the constructor is private.
 */
public final class FwupdateConfirmationOobeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView messageText;

  /**
   * A nested binding for the included OK button view found under R.id.J9.
   */
  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  private FwupdateConfirmationOobeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView messageText, @NonNull CommonOkButtonLayoutBinding okButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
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
  public static FwupdateConfirmationOobeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent LayoutParams are applied and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwupdateConfirmationOobeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the root; attaching is left to the check
    // below.
    View root = inflater.inflate(R.layout.X1, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwupdateConfirmationOobeBinding bind(@NonNull View rootView) {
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

      id = R.id.J9;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always gets an existing view.
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      return new FwupdateConfirmationOobeBinding((RelativeLayout) rootView, linearLayout,
          frameLayout, messageText, binding_okButton);
    }
    // id is the missing ID, because every break happens right after assigning it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
