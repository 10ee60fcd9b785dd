/*
 * Wraps a root view and looks up no children, so the binding holds only that root. bind rejects
 * null, and both inflate overloads inflate R.layout.c5 and hand the result to bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;

public final class SpeakerActionControlFaceListDividerLayoutBinding implements ViewBinding {
  private final View rootView;

  private SpeakerActionControlFaceListDividerLayoutBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SpeakerActionControlFaceListDividerLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpeakerActionControlFaceListDividerLayoutBinding(rootView);
  }

  public static SpeakerActionControlFaceListDividerLayoutBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpeakerActionControlFaceListDividerLayoutBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated view rather than parent, while parent still
    // supplies layout parameters; the next lines do the attaching.
    View root = inflater.inflate(R.layout.c5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
