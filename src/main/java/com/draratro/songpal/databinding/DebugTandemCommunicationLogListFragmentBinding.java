/*
 * Binds a debug layout made of a RelativeLayout root and one required ListView, logList, under id
 * D7. D7 is also the list id bound by DebugMenuFragmentBinding and
 * DebugIntentActionQueriesLaunchFragmentBinding. Both inflate overloads end in bind, which returns
 * the binding or throws when D7 is absent.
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

public final class DebugTandemCommunicationLogListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView logList;

  private DebugTandemCommunicationLogListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView logList) {
    this.rootView = rootView;
    this.logList = logList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugTandemCommunicationLogListFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Null parent and false: the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugTandemCommunicationLogListFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.h1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugTandemCommunicationLogListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.D7;
      ListView logList = ViewBindings.findChildViewById(rootView, id);
      if (logList == null) {
        break missingId;
      }

      // Runs only when logList is found; the RelativeLayout cast throws ClassCastException for any
      // other root type.
      return new DebugTandemCommunicationLogListFragmentBinding((RelativeLayout) rootView, logList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
