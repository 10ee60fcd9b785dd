/*
 * Inflates or binds the browse screen, exposing its header, list, progress bar and a container
 * that is the root itself. bind looks up header_layout, list_view and progress_bar in order and
 * throws at the first missing one; the container takes no lookup and so can never be reported
 * missing.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BrowseLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ListView listView;

  /**
   * Same object as rootView, cast rather than searched for.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ProgressBar progressBar;

  private BrowseLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull ListView listView,
      @NonNull RelativeLayout containerLayout, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.listView = listView;
    this.containerLayout = containerLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; placement is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached so the returned view is the layout root, not the parent.
    View root = inflater.inflate(R.layout.browse_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root is reused as the container without a null check; id keeps list_view here, so the
      // next assignment is what a later break would report.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // rootView is cast a second time, so both the private root and containerLayout refer to the
      // same RelativeLayout.
      return new BrowseLayoutBinding((RelativeLayout) rootView, headerLayout, listView,
          containerLayout, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
