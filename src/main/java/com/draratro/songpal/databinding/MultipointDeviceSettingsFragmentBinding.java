/*
 * Binds the multipoint device settings layout to typed fields. inflate creates the view tree from
 * the layout resource and hands its root to bind. bind resolves seven child views by ID, all of
 * them required, and stores them with the root in final fields. bind stops at the first missing ID
 * and throws. The root must be a RelativeLayout because it is cast before construction.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draratro.songpal.R;

public final class MultipointDeviceSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Typed as the Material FloatingActionButton, so the view under this ID must be that class or a
   * subclass. Otherwise the assignment from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final View divider;

  /**
   * Private, so the only route to an instance is through bind, after every lookup has succeeded.
   */
  private MultipointDeviceSettingsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout container, @NonNull FloatingActionButton floatingActionButton,
      @NonNull LinearLayout contentLayout, @NonNull TextView titleText,
      @NonNull LinearLayout footerLayout, @NonNull TextView descriptionText,
      @NonNull View divider) {
    this.rootView = rootView;
    this.container = container;
    this.floatingActionButton = floatingActionButton;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.footerLayout = footerLayout;
    this.descriptionText = descriptionText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultipointDeviceSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultipointDeviceSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root comes back instead of the parent.
    // The parent, when present, still provides layout params. Adding is done afterwards, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.multipoint_device_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipointDeviceSettingsFragmentBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so the failure path can report it by name.
    int id;
    missingId: {
      // Checks run in field order. The first null breaks out of the block with id still set to
      // that view's ID, and the later lookups are skipped.
      id = R.id.settings_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.floating_action_button;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.settings_content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.settings_footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.settings_description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Typed as plain View, so any view class carrying this ID satisfies the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind receives a root that is not a RelativeLayout,
      // for example a view not inflated from this layout.
      return new MultipointDeviceSettingsFragmentBinding((RelativeLayout) rootView, container,
          floatingActionButton, contentLayout, titleText, footerLayout, descriptionText, divider);
    }
    // Turns the numeric ID into its package:id/entry resource name for the message. For example, a
    // missing divider yields a name ending in :id/divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
