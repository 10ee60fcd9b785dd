/*
 * Collects the views of a layout with a RelativeLayout root: a FrameLayout, four Buttons and three
 * RelativeLayouts found as children. bind checks eight child ids in a fixed order and exits to one
 * shared exception on the first absent one. The root is cast partway through that sequence and
 * stored twice, once as rootView and once as rootContainer. The inflate overloads only create the
 * root view and delegate to bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class MiniplayerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  /**
   * Not looked up by id: it is the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final RelativeLayout firstLayout;

  @NonNull
  public final RelativeLayout secondLayout;

  private MiniplayerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout containerFrame, @NonNull RelativeLayout contentView,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull Button thirdButton,
      @NonNull RelativeLayout rootContainer, @NonNull Button fourthButton,
      @NonNull RelativeLayout firstLayout, @NonNull RelativeLayout secondLayout) {
    this.rootView = rootView;
    this.containerFrame = containerFrame;
    this.contentView = contentView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.rootContainer = rootContainer;
    this.fourthButton = fourthButton;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the new root instead of parent, which is the view
    // bind must receive.
    View root = inflater.inflate(R.layout.z3, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so a bind failure still leaves the root inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id tracks the current lookup so the shared exception can name it; lookups run V7, F8, N8,
      // O8, P8, R8, Y8, Z8, and the first null ends the block.
      id = R.id.V7;
      FrameLayout containerFrame = ViewBindings.findChildViewById(rootView, id);
      if (containerFrame == null) {
        break missingId;
      }

      id = R.id.F8;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.N8;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.O8;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.P8;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      // This cast sits between the P8 and R8 lookups: a root that is not a RelativeLayout throws
      // ClassCastException only after the first five children were found, and before R8 is
      // checked.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.R8;
      Button fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.Y8;
      RelativeLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.Z8;
      RelativeLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      // rootContainer is passed twice, once as the private root and once as the public field of
      // the same name.
      return new MiniplayerLayoutBinding(rootContainer, containerFrame, contentView, firstButton,
          secondButton, thirdButton, rootContainer, fourthButton, firstLayout, secondLayout);
    }
    // Only reachable through a break; getResourceName converts id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
