/*
 * Binds the out-of-box completion layout, whose only bound child is an included done button. bind
 * finds the include's root by ID, wraps it in that include's binding, and stores it with the
 * RelativeLayout root. If the include is missing, bind throws a NullPointerException with its
 * resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class OobeCompletionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding for the included layout, not a raw view. The button's own views are reached
   * through it.
   */
  @NonNull
  public final CommonButtonDoneBottomBinding doneButton;

  private OobeCompletionBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonButtonDoneBottomBinding doneButton) {
    this.rootView = rootView;
    this.doneButton = doneButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OobeCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OobeCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root. The addView that follows, when
    // requested, needs a non-null parent.
    View root = inflater.inflate(R.layout.oobe_completion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OobeCompletionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.done_button;
      // The include's root is found and null-checked before the nested bind runs. A missing
      // include therefore reports done_button instead of failing inside the nested binding.
      View doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }
      CommonButtonDoneBottomBinding binding_doneButton = CommonButtonDoneBottomBinding.bind(doneButton);

      // The root cast throws ClassCastException if the root is not a RelativeLayout.
      return new OobeCompletionBinding((RelativeLayout) rootView, binding_doneButton);
    }
    // Only one ID can be missing here, so the message always names done_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
