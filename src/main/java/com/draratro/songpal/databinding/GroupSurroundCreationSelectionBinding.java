/*
 * Binds layout R.layout.y2 to a header, bound through GroupSurroundCreationBigheaderBinding, and a
 * ListView. bind checks for the header view, hands its children to that class's bind, and then
 * checks for the list. Because the nested bind throws when its own required children are missing,
 * a header lacking any of its nine required views also stops this bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class GroupSurroundCreationSelectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * A nested binding whose divider field may be null, while its other fields are always set.
   */
  @NonNull
  public final GroupSurroundCreationBigheaderBinding header;

  @NonNull
  public final ListView surroundList;

  private GroupSurroundCreationSelectionBinding(@NonNull View rootView,
      @NonNull GroupSurroundCreationBigheaderBinding header, @NonNull ListView surroundList) {
    this.rootView = rootView;
    this.header = header;
    this.surroundList = surroundList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupSurroundCreationSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupSurroundCreationSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters; adding the root to it happens below, and only when
    // asked.
    View root = inflater.inflate(R.layout.y2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSurroundCreationSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.V0;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Besides checking the nine required children, the nested bind casts the header view to
      // RelativeLayout, so a header of another type fails there.
      GroupSurroundCreationBigheaderBinding bindingHeader = GroupSurroundCreationBigheaderBinding.bind(header);

      id = R.id.bd;
      ListView surroundList = ViewBindings.findChildViewById(rootView, id);
      if (surroundList == null) {
        break missingId;
      }

      return new GroupSurroundCreationSelectionBinding(rootView, bindingHeader, surroundList);
    }
    // Names the id of the lookup that returned null, either the header or the list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
