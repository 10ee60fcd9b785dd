/*
 * Binds a LinearLayout bar made of five included button layouts, each wrapped in its own nested
 * binding rather than exposed as a plain view. bind finds each include by id in a fixed order
 * (back, cancel, confirm, create, next) and hands the found view to the matching nested bind. It
 * builds this binding only after all five succeed. A missing id ends the labeled block and is
 * reported by resource name in a NullPointerException.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The bar of the grouping screens: back, cancel, confirm, create and next, each shown as the screen needs.
 */
public final class GroupButtonsCancelOkLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonPrevButtonLayoutBinding backButton;

  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButton;

  @NonNull
  public final CommonOkButtonLayoutBinding confirmButton;

  /**
   * Same nested binding type as confirmButton; the two are told apart only by the ids they were
   * found under.
   */
  @NonNull
  public final CommonOkButtonLayoutBinding createButton;

  @NonNull
  public final CommonNextButtonLayoutBinding nextButton;

  private GroupButtonsCancelOkLayoutBinding(@NonNull LinearLayout rootView, @NonNull CommonPrevButtonLayoutBinding backButton, @NonNull CommonCancelButtonLayoutBinding cancelButton, @NonNull CommonOkButtonLayoutBinding confirmButton, @NonNull CommonOkButtonLayoutBinding createButton, @NonNull CommonNextButtonLayoutBinding nextButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.createButton = createButton;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupButtonsCancelOkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupButtonsCancelOkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attachToParent is applied with addView below,
    // so the root gets the parent's layout params but is added only on request.
    View root = inflater.inflate(R.layout.group_buttons_cancel_ok_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupButtonsCancelOkLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_button;
      // The include is typed as a plain View because its own binding class, not this one, resolves
      // what is inside it.
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      // Binding right after each lookup means an exception from a nested bind leaves this method
      // before any later id is searched.
      CommonPrevButtonLayoutBinding binding_backButton = CommonPrevButtonLayoutBinding.bind(backButton);

      id = R.id.cancel_button;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      CommonCancelButtonLayoutBinding binding_cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButton);

      id = R.id.confirm_button;
      View confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }
      CommonOkButtonLayoutBinding binding_confirmButton = CommonOkButtonLayoutBinding.bind(confirmButton);

      id = R.id.create_button;
      View createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }
      CommonOkButtonLayoutBinding binding_createButton = CommonOkButtonLayoutBinding.bind(createButton);

      id = R.id.next_button;
      View nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }
      CommonNextButtonLayoutBinding binding_nextButton = CommonNextButtonLayoutBinding.bind(nextButton);

      // The order of the checks fixes which id is reported: with both cancel_button and
      // next_button absent, the message names cancel_button, since it is checked second and
      // next_button fifth.
      return new GroupButtonsCancelOkLayoutBinding((LinearLayout) rootView, binding_backButton, binding_cancelButton, binding_confirmButton, binding_createButton, binding_nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
