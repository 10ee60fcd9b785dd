/*
 * Wraps the view tree of layout R.layout.t2 and gives typed access to nine of its child views, so
 * callers use fields instead of repeating lookups. Both inflate overloads build the tree and pass
 * its root to bind. bind looks up each child by id in a fixed order and constructs the binding
 * only once all nine are found. The first child that is missing ends the lookups and raises an
 * exception that names that id.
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

public final class GroupStereoCreationLrSelectionBinding implements ViewBinding {
  /**
   * The root is held as a plain View, so bind needs no cast and any root type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView checkFirst;

  @NonNull
  public final ImageView checkSecond;

  @NonNull
  public final ImageView checkThird;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final View divider;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private GroupStereoCreationLrSelectionBinding(@NonNull View rootView,
      @NonNull RelativeLayout container, @NonNull TextView label, @NonNull ImageView icon,
      @NonNull TextView subtitle, @NonNull ImageView checkFirst, @NonNull ImageView checkSecond,
      @NonNull ImageView checkThird, @NonNull ImageView iconFour, @NonNull View divider) {
    this.rootView = rootView;
    this.container = container;
    this.label = label;
    this.icon = icon;
    this.subtitle = subtitle;
    this.checkFirst = checkFirst;
    this.checkSecond = checkSecond;
    this.checkThird = checkThird;
    this.iconFour = iconFour;
    this.divider = divider;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the same root that bind received, whether it came from inflate or from a caller.
    return rootView;
  }

  @NonNull
  public static GroupStereoCreationLrSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the layout's root gets no layout parameters
    // from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupStereoCreationLrSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root, but attaching
    // is never left to the inflater. The returned view is therefore always the layout's own root.
    // Passing attachToParent as true with a null parent fails with a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.t2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupStereoCreationLrSelectionBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when the labeled block is left early it still holds
    // the id of the view that was not found. For example, if the first two lookups succeed and the
    // third returns null, id is R.id.Nb when control reaches the message.
    int id;
    missingId: {
      id = R.id.V0;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.Y7;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.Nb;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.Ob;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.Jc;
      ImageView checkFirst = ViewBindings.findChildViewById(rootView, id);
      if (checkFirst == null) {
        break missingId;
      }

      id = R.id.Kc;
      ImageView checkSecond = ViewBindings.findChildViewById(rootView, id);
      if (checkSecond == null) {
        break missingId;
      }

      id = R.id.Uc;
      ImageView checkThird = ViewBindings.findChildViewById(rootView, id);
      if (checkThird == null) {
        break missingId;
      }

      id = R.id.Vc;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.af;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null, so no field of the binding is ever
      // null.
      return new GroupStereoCreationLrSelectionBinding(rootView, container, label, icon, subtitle,
          checkFirst, checkSecond, checkThird, iconFour, divider);
    }
    // The id is turned into its resource name for the message, and the method throws instead of
    // returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
