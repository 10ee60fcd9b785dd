/*
 * Binds a debug layout whose ScrollView root holds one required TextView, capabilityText, under id
 * a2. The inflate overloads pass the inflated root to bind, which returns the binding once a2 is
 * found and otherwise throws naming that id.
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

public final class DebugTandemCapabilityFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView capabilityText;

  private DebugTandemCapabilityFragmentBinding(@NonNull ScrollView rootView,
      @NonNull TextView capabilityText) {
    this.rootView = rootView;
    this.capabilityText = capabilityText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugTandemCapabilityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugTandemCapabilityFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent and false gives the root layout params suited to parent without adding
    // it; addView below attaches only when asked.
    View root = inflater.inflate(R.layout.g1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugTandemCapabilityFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.a2;
      TextView capabilityText = ViewBindings.findChildViewById(rootView, id);
      if (capabilityText == null) {
        break missingId;
      }

      return new DebugTandemCapabilityFragmentBinding((ScrollView) rootView, capabilityText);
    }
    // Reached only by the break, with id still a2; the failure is a NullPointerException rather
    // than a null return, so callers get either a full binding or an exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
