/*
 * Binds an RlPassTouchView root that contains a nested volume control area and wraps that area in
 * its own binding. bind needs the area view with id R.id.Pe and throws, naming it, when it is
 * absent. The inflate overloads inflate R.layout.q5 and bind the result.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public final class VolumeControlFragmentBinding implements ViewBinding {
  private final RlPassTouchView rootView;

  /**
   * The nested binding's bind runs inside this bind, so any check it makes that fails surfaces
   * from this bind.
   */
  public final PlayCommonVolumeControlAreaLayoutBinding volumeControlArea;

  private VolumeControlFragmentBinding(RlPassTouchView rootView,
      PlayCommonVolumeControlAreaLayoutBinding volumeControlArea) {
    this.rootView = rootView;
    this.volumeControlArea = volumeControlArea;
  }

  @Override
  public RlPassTouchView getRoot() {
    return rootView;
  }

  public static VolumeControlFragmentBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.Pe;
      View volumeControlArea = ViewBindings.findChildViewById(rootView, id);
      if (volumeControlArea == null) {
        break missingId;
      }
      // Called only after the null check, so the nested bind never receives null.
      PlayCommonVolumeControlAreaLayoutBinding binding_volumeControlArea = PlayCommonVolumeControlAreaLayoutBinding.bind(volumeControlArea);

      // The cast needs the root to be an RlPassTouchView.
      return new VolumeControlFragmentBinding((RlPassTouchView) rootView,
          binding_volumeControlArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static VolumeControlFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VolumeControlFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.q5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
