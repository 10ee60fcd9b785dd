/*
 * Binds layout R.layout.C2, whose root is a ScrollView, to five children: three text views, an
 * image and a RelativeLayout. Both inflate overloads hand the root to bind. bind resolves the
 * children one id at a time and returns a binding only when all five are present. A missing child
 * produces an exception naming its id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class HdmiNotconnectedMultiroomBinding implements ViewBinding {
  /**
   * Typed as ScrollView so that getRoot can return the narrower type. This depends on the cast
   * made in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  /**
   * Private, so every instance comes from bind with all fields checked as non-null.
   */
  private HdmiNotconnectedMultiroomBinding(@NonNull ScrollView rootView,
      @NonNull TextView messageText, @NonNull RelativeLayout container, @NonNull ImageView icon,
      @NonNull TextView titleText, @NonNull TextView detailText) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.container = container;
    this.icon = icon;
    this.titleText = titleText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HdmiNotconnectedMultiroomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HdmiNotconnectedMultiroomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout parameters only. Attaching is done next and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.C2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HdmiNotconnectedMultiroomBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after an early break it holds the id of the child that was not
    // found.
    int id;
    missingId: {
      id = R.id.F3;
      // findChildViewById searches the root's descendants, so views nested inside the ScrollView's
      // single child are still found.
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.b6;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.g8;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ud;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.vd;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails here with a ClassCastException instead of the
      // missing-view exception.
      return new HdmiNotconnectedMultiroomBinding((ScrollView) rootView, messageText, container,
          icon, titleText, detailText);
    }
    // id holds the child whose lookup came back null, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
