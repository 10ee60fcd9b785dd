/*
 * Wraps the inflated pairing-mode guide: a RelativeLayout root, one text and two included button
 * layouts. bind looks up the text, then each include in turn, wrapping each include in its own
 * Common binding. The first view that cannot be found stops the process with a
 * NullPointerException naming its id. The outer binding is built only after every lookup has
 * succeeded.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The guide to put the device in pairing mode, with back and next buttons.
 */
public final class BtpairingDeviceparingmodeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final CommonPrevButtonLayoutBinding prevButtonLayout;

  @NonNull
  public final CommonNextButtonLayoutBinding nextButtonLayout;

  private BtpairingDeviceparingmodeLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView textView1, @NonNull CommonPrevButtonLayoutBinding prevButtonLayout, @NonNull CommonNextButtonLayoutBinding nextButtonLayout) {
    this.rootView = rootView;
    this.textView1 = textView1;
    // The previous and next buttons are kept as nested bindings, so callers reach their views
    // through those bindings rather than through raw Views.
    this.prevButtonLayout = prevButtonLayout;
    this.nextButtonLayout = nextButtonLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtpairingDeviceparingmodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtpairingDeviceparingmodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, with the parent only supplying layout params. Attaching is done by hand
    // next, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.btpairing_deviceparingmode_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtpairingDeviceparingmodeLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.text_view_1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.prev_button_layout;
      View prevButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (prevButtonLayout == null) {
        break missingId;
      }
      // The previous-button binding is created before the next include is searched, so if
      // next_button_layout is missing this nested bind has already run when the exception for
      // next_button_layout is thrown.
      CommonPrevButtonLayoutBinding binding_prevButtonLayout = CommonPrevButtonLayoutBinding.bind(prevButtonLayout);

      id = R.id.next_button_layout;
      View nextButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonLayout == null) {
        break missingId;
      }
      CommonNextButtonLayoutBinding binding_nextButtonLayout = CommonNextButtonLayoutBinding.bind(nextButtonLayout);

      // Casting the root to RelativeLayout throws ClassCastException if the layout's root is of
      // another type.
      return new BtpairingDeviceparingmodeLayoutBinding((RelativeLayout) rootView, textView1, binding_prevButtonLayout, binding_nextButtonLayout);
    }
    // A missing previous include gives a message ending in ":id/prev_button_layout", since names
    // come back as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
