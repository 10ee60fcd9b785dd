/*
 * Binds a RelativeLayout root that holds an inner RelativeLayout with id R.id.lc, either from an
 * existing view or after inflating R.layout.o5. A missing inner layout makes bind throw with that
 * id's resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class UpdateDeviceBarBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Looked up below the root by id; getRoot returns the root itself.
   */
  public final RelativeLayout barLayout;

  private UpdateDeviceBarBinding(RelativeLayout rootView,
      RelativeLayout barLayout) {
    this.rootView = rootView;
    this.barLayout = barLayout;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static UpdateDeviceBarBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.lc;
      RelativeLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      return new UpdateDeviceBarBinding((RelativeLayout) rootView, barLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only one id can be missing here, so the message always names R.id.lc.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static UpdateDeviceBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UpdateDeviceBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The returned view is the layout root rather than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.o5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
