/*
 * Wraps a RelativeLayout whose only required child is a DashboardHeaderView found under the header
 * id. Inflating or binding yields the binding, or throws a NullPointerException naming that id
 * when it is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;

/**
 * The progress page of a group creation, under the group header.
 */
public final class GroupCreationGroupingProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The lookup's result is cast to this type on assignment, so a view of another class under this
   * id fails with ClassCastException rather than null.
   */
  @NonNull
  public final DashboardHeaderView header;

  private GroupCreationGroupingProgressBinding(@NonNull RelativeLayout rootView, @NonNull DashboardHeaderView header) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupCreationGroupingProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupCreationGroupingProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate(inflater) lands here with a null parent, so the root then carries no container
    // layout params.
    View root = inflater.inflate(R.layout.group_creation_grouping_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupCreationGroupingProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.header;
      DashboardHeaderView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new GroupCreationGroupingProgressBinding((RelativeLayout) rootView, header);
    }
    // Only reached through break, so id still holds R.id.header, the one lookup that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
