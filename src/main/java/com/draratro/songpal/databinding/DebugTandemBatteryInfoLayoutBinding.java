/*
 * Binds a debug layout with a ScrollView root and one required TextView, batteryInfoText, under id
 * T0. Both inflate overloads build the tree and delegate to bind, which either returns the binding
 * or throws a NullPointerException naming T0.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class DebugTandemBatteryInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView batteryInfoText;

  private DebugTandemBatteryInfoLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView batteryInfoText) {
    this.rootView = rootView;
    this.batteryInfoText = batteryInfoText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugTandemBatteryInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugTandemBatteryInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it directly
    // after inflating with attachment disabled.
    View root = inflater.inflate(R.layout.f1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugTandemBatteryInfoLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The generic lookup is cast to TextView on assignment, so a view of another type under T0
      // throws ClassCastException before the null check is reached.
      id = R.id.T0;
      TextView batteryInfoText = ViewBindings.findChildViewById(rootView, id);
      if (batteryInfoText == null) {
        break missingId;
      }

      return new DebugTandemBatteryInfoLayoutBinding((ScrollView) rootView, batteryInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
