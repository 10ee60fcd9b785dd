/*
 * Binds a LinearLayout-rooted screen frame made of a RelativeLayout content area and an included
 * toolbar. bind finds the content area and the toolbar's root view, then wraps the toolbar view in
 * its own SongpalToolbarBinding. The toolbar's children are therefore looked up by that binding's
 * bind rather than here.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * Nested binding for the included toolbar, built from the view found under R.id.pc.
   */
  @NonNull
  public final SongpalToolbarBinding toolbar;

  private AlexaInitialSetupLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull SongpalToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root; the manual addView below does the attaching.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      id = R.id.Q2;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.pc;
      // Typed as plain View because only its existence is checked here; typed access to its
      // children comes from the nested binding.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so the toolbar binding never receives null; any exception
      // its bind throws passes straight out of this bind.
      SongpalToolbarBinding binding_toolbar = SongpalToolbarBinding.bind(toolbar);

      return new AlexaInitialSetupLayoutBinding((LinearLayout) rootView, contentLayout,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
