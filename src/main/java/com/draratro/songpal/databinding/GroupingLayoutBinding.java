/*
 * Binds layout R.layout.B2, whose root is a FrameLayout, to seven children, among them a
 * RecyclerView, a text view and a button row. The button row is bound through
 * GroupButtonsCancelOkLayoutBinding. bind checks each child in a fixed order and builds that
 * nested binding as soon as its view is found. The first missing child ends the process with an
 * exception naming its id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class GroupingLayoutBinding implements ViewBinding {
  /**
   * Typed as FrameLayout so that getRoot can return the narrower type. This depends on the cast
   * made in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View topDivider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View bottomDivider;

  /**
   * A nested binding, so the buttons inside this row are reached through it rather than as fields
   * here.
   */
  @NonNull
  public final GroupButtonsCancelOkLayoutBinding buttons;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * An AndroidX RecyclerView, which needs an adapter and a layout manager set by the caller before
   * it shows items.
   */
  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final TextView emptyText;

  private GroupingLayoutBinding(@NonNull FrameLayout rootView, @NonNull View topDivider,
      @NonNull ImageView icon, @NonNull View bottomDivider,
      @NonNull GroupButtonsCancelOkLayoutBinding buttons, @NonNull FrameLayout contentFrame,
      @NonNull RecyclerView groupList, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.topDivider = topDivider;
    this.icon = icon;
    this.bottomDivider = bottomDivider;
    this.buttons = buttons;
    this.contentFrame = contentFrame;
    this.groupList = groupList;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters; the root is added to it on the next line, and only
    // if asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.B2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupingLayoutBinding bind(@NonNull View rootView) {
    // Records the id of the lookup in progress, so the message after the block names the first
    // missing child.
    int id;
    missingId: {
      id = R.id.V0;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.H3;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.b4;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.v5;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      // Bound right after its view is found, so an exception from the nested bind surfaces before
      // the remaining three lookups.
      GroupButtonsCancelOkLayoutBinding bindingButtons = GroupButtonsCancelOkLayoutBinding.bind(buttons);

      id = R.id.w5;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.D7;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.Ed;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException.
      return new GroupingLayoutBinding((FrameLayout) rootView, topDivider, icon, bottomDivider,
          bindingButtons, contentFrame, groupList, emptyText);
    }
    // Reached only when a lookup returned null; id then holds that view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
