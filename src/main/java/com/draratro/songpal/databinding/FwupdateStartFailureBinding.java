/*
 * Wraps the inflated firmware-update start failure page: a RelativeLayout root, its text and an
 * included OK button layout. The inflate overloads build the tree and pass it to bind. bind finds
 * the text, then finds the include and wraps it in CommonOkButtonLayoutBinding. The first missing
 * view ends the process with a NullPointerException naming its id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The page shown when a firmware update could not start: a text and OK.
 */
public final class FwupdateStartFailureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView text;

  /**
   * Holds the nested binding of the included OK layout rather than the raw view.
   */
  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  private FwupdateStartFailureBinding(@NonNull RelativeLayout rootView, @NonNull TextView text, @NonNull CommonOkButtonLayoutBinding okButton) {
    this.rootView = rootView;
    this.text = text;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwupdateStartFailureBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwupdateStartFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching happens afterwards by
    // hand, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fwupdate_start_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwupdateStartFailureBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.ok_button;
      // The include is looked up as a plain View, and its nested binding is made only once the
      // include is known to exist.
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      // Casting throws ClassCastException if the layout's root is not a RelativeLayout.
      return new FwupdateStartFailureBinding((RelativeLayout) rootView, text, binding_okButton);
    }
    // If both the text and the include are absent, the text is checked first, so the message ends
    // in ":id/text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
