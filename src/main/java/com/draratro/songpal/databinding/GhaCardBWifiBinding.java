/*
 * Wraps the inflated Wi-Fi card, which has no required child views, so the binding holds only its
 * LinearLayout root. The inflate overloads build the tree, and bind checks the root and casts it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;

/**
 * The card that leads to the Wi-Fi setup.
 */
public final class GhaCardBWifiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private GhaCardBWifiBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GhaCardBWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the root has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GhaCardBWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, and attaching is done by hand afterwards, so attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.gha_card_b_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GhaCardBWifiBinding bind(@NonNull View rootView) {
    // No child lookup would catch a null root here, so it is rejected by hand with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root is of another type.
    return new GhaCardBWifiBinding((LinearLayout) rootView);
  }
}
