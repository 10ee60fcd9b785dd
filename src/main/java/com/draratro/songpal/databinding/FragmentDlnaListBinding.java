/*
 * Binds the layout R.layout.B1, whose RelativeLayout root holds five required views, one of which
 * is wrapped in a BrowseDlnaItemBinding. Each inflate method inflates the layout detached,
 * optionally adds it to a parent, and then hands the root to bind. bind resolves the five ids in a
 * fixed order. It either returns a holder whose fields are all non-null or throws a
 * NullPointerException carrying the resource name of the first id it did not find.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.dlna.browser.BreadcrumbListView;

public final class FragmentDlnaListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BreadcrumbListView breadcrumbListView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ViewAnimator viewAnimator;

  /**
   * Binding for the subtree under R.id.A9, created from that view during bind rather than looked
   * up field by field.
   */
  @NonNull
  public final BrowseDlnaItemBinding browseDlnaItem;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentDlnaListBinding(@NonNull RelativeLayout rootView,
      @NonNull BreadcrumbListView breadcrumbListView, @NonNull ListView listView,
      @NonNull ViewAnimator viewAnimator, @NonNull BrowseDlnaItemBinding browseDlnaItem,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.breadcrumbListView = breadcrumbListView;
    this.listView = listView;
    this.viewAnimator = viewAnimator;
    this.browseDlnaItem = browseDlnaItem;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDlnaListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the result is attached to nothing and its root has no
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDlnaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise parent.addView dereferences
    // it and throws.
    View root = inflater.inflate(R.layout.B1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDlnaListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run from j1 to Fa. If both R.id.S2 and R.id.Fa are absent, the block is left at
      // S2, so the message names S2 and Fa is never looked up.
      id = R.id.j1;
      BreadcrumbListView breadcrumbListView = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbListView == null) {
        break missingId;
      }

      id = R.id.S2;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.N7;
      ViewAnimator viewAnimator = ViewBindings.findChildViewById(rootView, id);
      if (viewAnimator == null) {
        break missingId;
      }

      id = R.id.A9;
      View browseDlnaItemView = ViewBindings.findChildViewById(rootView, id);
      if (browseDlnaItemView == null) {
        break missingId;
      }
      BrowseDlnaItemBinding browseDlnaItem = BrowseDlnaItemBinding.bind(browseDlnaItemView);

      id = R.id.Fa;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root cast fails with ClassCastException
      // if the layout root is not a RelativeLayout.
      return new FragmentDlnaListBinding((RelativeLayout) rootView, breadcrumbListView, listView,
          viewAnimator, browseDlnaItem, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
