/*
 * Binds layout R.layout.v2, which holds a header and a ListView. bind finds the header view by id,
 * wraps it in its own GroupStereoBigHeaderBinding, and then finds the list. The binding is built
 * only when both are present; otherwise an exception names the id that was missing.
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

public final class GroupStereoCreationPlayerSelectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * A nested binding rather than a raw view, so the header's own children are reached through this
   * object's fields.
   */
  @NonNull
  public final GroupStereoBigHeaderBinding header;

  @NonNull
  public final ListView playerList;

  private GroupStereoCreationPlayerSelectionBinding(@NonNull View rootView,
      @NonNull GroupStereoBigHeaderBinding header, @NonNull ListView playerList) {
    this.rootView = rootView;
    this.header = header;
    this.playerList = playerList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupStereoCreationPlayerSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupStereoCreationPlayerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens on the next line and only
    // on request, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupStereoCreationPlayerSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.V0;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is bound as soon as it is found and before the list is looked up. Anything
      // thrown while binding the header therefore surfaces ahead of a missing list.
      GroupStereoBigHeaderBinding bindingHeader = GroupStereoBigHeaderBinding.bind(header);

      id = R.id.Tc;
      ListView playerList = ViewBindings.findChildViewById(rootView, id);
      if (playerList == null) {
        break missingId;
      }

      return new GroupStereoCreationPlayerSelectionBinding(rootView, bindingHeader, playerList);
    }
    // id still holds the last id tried, which is the one whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
