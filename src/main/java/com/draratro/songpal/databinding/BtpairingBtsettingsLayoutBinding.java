/*
 * Wraps the inflated Bluetooth settings guide, with a RelativeLayout root, two texts, an image and
 * an included button layout. bind looks up the three plain views, then finds the include by id and
 * wraps it in CommonBtSettingButtonLayoutBinding, so callers reach the included layout through
 * that nested binding. The first view it cannot find ends the process with a NullPointerException
 * naming that id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The guide to the phone's Bluetooth settings, with its settings button.
 */
public final class BtpairingBtsettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView textView3;

  /**
   * Holds the binding of the included button layout, not the raw view, so callers reach that
   * layout through this nested binding.
   */
  @NonNull
  public final CommonBtSettingButtonLayoutBinding buttonLayout;

  private BtpairingBtsettingsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView textView1, @NonNull ImageView imageView2, @NonNull TextView textView3, @NonNull CommonBtSettingButtonLayoutBinding buttonLayout) {
    this.rootView = rootView;
    this.textView1 = textView1;
    this.imageView2 = imageView2;
    this.textView3 = textView3;
    this.buttonLayout = buttonLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtpairingBtsettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtpairingBtsettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the parent only supplies layout params. Attaching is
    // done next, by hand, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.btpairing_btsettings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtpairingBtsettingsLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.text_view_1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.image_view_2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.text_view_3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.button_layout;
      // The include is found as a plain View by its id, since its content type is decided by the
      // nested binding.
      View buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }
      // The nested bind runs only after the include is found, so a missing include is reported
      // here by its own id, button_layout.
      CommonBtSettingButtonLayoutBinding binding_buttonLayout = CommonBtSettingButtonLayoutBinding.bind(buttonLayout);

      // Casting the root to RelativeLayout throws ClassCastException if the layout's root is of
      // another type.
      return new BtpairingBtsettingsLayoutBinding((RelativeLayout) rootView, textView1, imageView2, textView3, binding_buttonLayout);
    }
    // A missing include gives a message ending in ":id/button_layout", because the name has the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
