/*
 * Binds a debug layout with a RelativeLayout root and one required ListView, queriesList, under id
 * D7. Every inflate path ends in bind, which returns a binding holding both views or throws a
 * NullPointerException carrying D7's resource name.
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

public final class DebugIntentActionQueriesLaunchFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView queriesList;

  private DebugIntentActionQueriesLaunchFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView queriesList) {
    this.rootView = rootView;
    this.queriesList = queriesList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugIntentActionQueriesLaunchFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root has no container layout params
    // and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugIntentActionQueriesLaunchFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.c1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugIntentActionQueriesLaunchFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // D7 is also the list id bound by DebugMenuFragmentBinding and
      // DebugTandemCommunicationLogListFragmentBinding; assigning the generic result to ListView
      // throws ClassCastException if the view under D7 is of another type.
      id = R.id.D7;
      ListView queriesList = ViewBindings.findChildViewById(rootView, id);
      if (queriesList == null) {
        break missingId;
      }

      return new DebugIntentActionQueriesLaunchFragmentBinding((RelativeLayout) rootView,
          queriesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
