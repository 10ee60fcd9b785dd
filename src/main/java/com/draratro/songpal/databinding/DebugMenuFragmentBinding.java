/*
 * Binds the debug menu layout: a RelativeLayout root with one required ListView, menuList, under
 * id D7. Every inflate path ends in bind, which returns a binding holding both views or throws
 * naming D7 when it is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class DebugMenuFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView menuList;

  private DebugMenuFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ListView menuList) {
    this.rootView = rootView;
    this.menuList = menuList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugMenuFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: no container layout params, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugMenuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.e1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugMenuFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.D7;
      ListView menuList = ViewBindings.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      // Runs only once menuList is found; the cast here throws ClassCastException if the root is
      // not a RelativeLayout, a case the missing-view message never covers.
      return new DebugMenuFragmentBinding((RelativeLayout) rootView, menuList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
