/*
 * Wraps the inflated Bluetooth card, which has no required child views, so the binding holds only
 * its LinearLayout root. The inflate overloads build the tree, and bind checks the root and casts
 * it.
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
 * The card that leads to the Bluetooth setup.
 */
public final class GhaCardBBtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private GhaCardBBtBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GhaCardBBtBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GhaCardBBtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, and attaching is done by hand afterwards, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.gha_card_b_bt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GhaCardBBtBinding bind(@NonNull View rootView) {
    // With no child lookups there is no id to report, so a null root is rejected by hand with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting throws ClassCastException if the layout's root is not a LinearLayout.
    return new GhaCardBBtBinding((LinearLayout) rootView);
  }
}
