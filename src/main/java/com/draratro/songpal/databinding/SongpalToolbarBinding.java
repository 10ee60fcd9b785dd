/*
 * Binds the songpal_toolbar layout, whose root is the toolbar itself. bind looks up no child views
 * and stores the root in both fields, so getRoot and songPalToolbar return the same object.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

/**
 * The app's toolbar, the root itself.
 */
public final class SongpalToolbarBinding implements ViewBinding {
  @NonNull
  private final SongPalToolbar rootView;

  @NonNull
  public final SongPalToolbar songPalToolbar;

  private SongpalToolbarBinding(@NonNull SongPalToolbar rootView, @NonNull SongPalToolbar songPalToolbar) {
    this.rootView = rootView;
    this.songPalToolbar = songPalToolbar;
  }

  @Override
  @NonNull
  public SongPalToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SongpalToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SongpalToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.songpal_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SongpalToolbarBinding bind(@NonNull View rootView) {
    // rootView is checked by hand despite the annotation, because casting null would succeed and
    // leave a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new SongpalToolbarBinding((SongPalToolbar) rootView, (SongPalToolbar) rootView);
  }
}
