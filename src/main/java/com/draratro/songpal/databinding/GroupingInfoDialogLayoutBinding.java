/*
 * Binds layout R.layout.A2, whose root is a LinearLayout, to a device image, three text views and
 * a progress bar. Both inflate overloads pass the root to bind. bind resolves the five children in
 * a fixed order and stops at the first one missing, then throws with that id's resource name. Only
 * a binding whose five child fields are all non-null is ever returned.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceImageView;

public final class GroupingInfoDialogLayoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so that getRoot can return the narrower type. This depends on the cast
   * made in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DeviceImageView deviceImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private GroupingInfoDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull DeviceImageView deviceImage, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView statusText,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.deviceImage = deviceImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.statusText = statusText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupingInfoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupingInfoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters here. Attaching comes next
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.A2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupingInfoDialogLayoutBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after an early break it names the first child that was not
    // found.
    int id;
    missingId: {
      id = R.id.H3;
      // Looked up as the app's own DeviceImageView type rather than a plain ImageView.
      DeviceImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      id = R.id.K3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.u8;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.v8;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.Da;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with a ClassCastException rather than the
      // missing-view exception.
      return new GroupingInfoDialogLayoutBinding((LinearLayout) rootView, deviceImage, titleText,
          subtitleText, statusText, progressBar);
    }
    // The resource name of the failing id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
