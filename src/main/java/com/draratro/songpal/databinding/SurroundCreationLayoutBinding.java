/*
 * Binds a RelativeLayout root inflated from R.layout.l5 and looks up the same three ids as the
 * stereo creation binding: a content layout, a fragment container and a buttons bar. A missing
 * fragment container makes bind throw, while a missing content layout or buttons bar just leaves
 * that field null. Callers get the binding from bind or from either inflate overload.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class SurroundCreationLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Built by the buttons bar binding's own bind, and only when the view exists, so that bind never
   * receives null.
   */
  public final GroupButtonsBackOkLayoutBinding buttonsBar;

  public final LinearLayout contentLayout;

  public final FrameLayout fragmentContainer;

  private SurroundCreationLayoutBinding(RelativeLayout rootView,
      GroupButtonsBackOkLayoutBinding buttonsBar,
      LinearLayout contentLayout, FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.buttonsBar = buttonsBar;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SurroundCreationLayoutBinding bind(View rootView) {
    // Only the fragment container is required; the other views may be absent.
    int id;
    missingId: {
      id = R.id.S1;
      // The result is a view or null, and a null here is passed through to the field unchanged.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.t5;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.v5;
      View buttonsBar = ViewBindings.findChildViewById(rootView, id);
      GroupButtonsBackOkLayoutBinding binding_buttonsBar;
      if (buttonsBar != null) {
        binding_buttonsBar = GroupButtonsBackOkLayoutBinding.bind(buttonsBar);
      } else {
        binding_buttonsBar = null;
      }

      // The root cast needs a RelativeLayout; any other root type fails with ClassCastException
      // even when every child was found.
      return new SurroundCreationLayoutBinding((RelativeLayout) rootView, binding_buttonsBar,
          contentLayout, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SurroundCreationLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SurroundCreationLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Here parent is used only for layout parameters; adding the view afterwards keeps the
    // returned view the layout root.
    View root = inflater.inflate(R.layout.l5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
