/*
 * Binds a layout whose root is itself a VoiceRecogMicView. There are no child lookups: bind only
 * checks the root for null and casts it. inflate loads R.layout.recognation_mic unattached, adds
 * it to the parent only on request, and passes the root to bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.draratro.songpal.app.widget.VoiceRecogMicView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;

/**
 * The microphone of the voice recognition dialog.
 */
public final class RecognationMicBinding implements ViewBinding {
  @NonNull
  private final VoiceRecogMicView rootView;

  private RecognationMicBinding(@NonNull VoiceRecogMicView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public VoiceRecogMicView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognationMicBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout params are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognationMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the mic view itself comes back as root. addView needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recognation_mic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognationMicBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null argument is caught here with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new RecognationMicBinding((VoiceRecogMicView) rootView);
  }
}
