/*
 * Binds the single choice list layout to one RecyclerView reference. inflate loads
 * R.layout.selectdialog_singlechoice_layout unattached, adds it to the parent only on request, and
 * then calls bind. bind requires the child recycler_view, throws NullPointerException naming it if
 * it is absent, and otherwise casts the root to LinearLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A single choice list.
 */
public final class SelectdialogSinglechoiceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under id recycler_view; non-null whenever bind returns.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so only bind creates instances, after the lookup has succeeded.
   */
  private SelectdialogSinglechoiceLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectdialogSinglechoiceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectdialogSinglechoiceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the LinearLayout root comes back for bind. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.selectdialog_singlechoice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectdialogSinglechoiceLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // With one lookup, recycler_view is the only id the error path can report.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root of another type throws ClassCastException rather
      // than the missing-view exception.
      return new SelectdialogSinglechoiceLayoutBinding((LinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
