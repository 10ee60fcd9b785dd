/*
 * Binds the overflow menu list item layout's views to typed fields, so callers can reach them
 * without repeated id lookups. Either inflate overload reads the layout resource and hands the new
 * root to bind. bind resolves four required children and throws a NullPointerException naming the
 * first one it cannot find. The root must be a LinearLayout, because bind casts it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class OverflowMenuListItemLayoutBinding implements ViewBinding {

  /**
   * Returned by getRoot; it is the same object that was passed to bind.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout container;

  @NonNull public final ImageView icon;

  @NonNull public final ImageView arrow;

  @NonNull public final TextView title;

  private OverflowMenuListItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ImageView icon, @NonNull ImageView arrow,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.icon = icon;
    this.arrow = arrow;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverflowMenuListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverflowMenuListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because inflate with attach set would return the
    // parent instead of the new root. Attaching is done here by addView, so bind always receives
    // the inflated root.
    View root = inflater.inflate(R.layout.overflow_menu_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverflowMenuListItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each required lookup stores its id before searching. A break therefore leaves
    // id holding the view that was missing, and control reaches the error path below only through
    // a break.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout.
      return new OverflowMenuListItemLayoutBinding((LinearLayout) rootView, container, icon, arrow,
          title);
    }
    // Example: if no child has R.id.icon, id still holds that value here, and getResourceName
    // turns it into a package:id/icon string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
