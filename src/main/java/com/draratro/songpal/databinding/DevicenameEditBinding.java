/*
 * Binds an editing layout: a RelativeLayout root with five required children, one of them an
 * include wrapped in its own CommonOkButtonLayoutBinding. bind looks up N1, b4, o4, J9 and Wb in
 * that order. It either returns a binding with all fields set or throws naming the first absent
 * id. N1 and b4 are the same ids ConnectNetworkWithNeverShowLayoutBinding binds, there as
 * contentLayout and connectFrame.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class DevicenameEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonOkButtonLayoutBinding okButtonLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final FrameLayout editFrame;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters are positional with the include's binding fifth, matching bind's lookup order
   * rather than the field declaration order.
   */
  private DevicenameEditBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull FrameLayout editFrame,
      @NonNull EditText nameEdit, @NonNull CommonOkButtonLayoutBinding okButtonLayout,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.editFrame = editFrame;
    this.nameEdit = nameEdit;
    this.okButtonLayout = okButtonLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevicenameEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevicenameEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but without attaching; the addView below attaches on
    // request and needs a non-null parent.
    View root = inflater.inflate(R.layout.t1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevicenameEditBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.N1;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.b4;
      FrameLayout editFrame = ViewBindings.findChildViewById(rootView, id);
      if (editFrame == null) {
        break missingId;
      }

      id = R.id.o4;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      // Only the include's root is checked for null here; wrapping it into a nested binding is
      // left to CommonOkButtonLayoutBinding.bind on the next line.
      id = R.id.J9;
      View okButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (okButtonLayout == null) {
        break missingId;
      }
      CommonOkButtonLayoutBinding _okButtonLayout = CommonOkButtonLayoutBinding.bind(okButtonLayout);

      id = R.id.Wb;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the RelativeLayout cast here throws
      // ClassCastException for a root of another type.
      return new DevicenameEditBinding((RelativeLayout) rootView, contentLayout, editFrame,
          nameEdit, _okButtonLayout, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
