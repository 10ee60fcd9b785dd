/*
 * Binds the layout R.layout.r4, rooted at a RelativeLayout, to a FrameLayout, a TextView and a
 * SeekBar. Both inflate overloads create the view tree and delegate to bind. bind looks the three
 * views up in the order m4, t8, Db and stops at the first one missing, throwing a
 * NullPointerException that names its resource.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PreferenceHorizontalseekbarDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView textView;

  /**
   * The argument order here (frame, text, seek bar) differs from the field order, and the call in
   * bind must keep to it.
   */
  private PreferenceHorizontalseekbarDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull TextView textView, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.seekBar = seekBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceHorizontalseekbarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceHorizontalseekbarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView; inflating unattached first lets
    // bind receive the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.r4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceHorizontalseekbarDialogBinding bind(@NonNull View rootView) {
    int id;
    // If m4 is found but t8 is not, id is left as R.id.t8 when the break happens, and that is the
    // name reported below.
    missingId: {
      id = R.id.m4;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.t8;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.Db;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // This cast throws ClassCastException if rootView is not a RelativeLayout.
      return new PreferenceHorizontalseekbarDialogBinding((RelativeLayout) rootView, frameLayout,
          textView, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
