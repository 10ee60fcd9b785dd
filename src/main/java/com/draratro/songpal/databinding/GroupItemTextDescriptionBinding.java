/*
 * Binds a LinearLayout row holding a single required TextView, the description text. inflate
 * always goes through bind, which either returns the binding or throws a NullPointerException
 * carrying the resource name of description_text.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A description row of the player list.
 */
public final class GroupItemTextDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and non-null once construction succeeds, since bind never passes a null view to the
   * constructor.
   */
  @NonNull
  public final TextView descriptionText;

  private GroupItemTextDescriptionBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemTextDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupItemTextDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is fixed for this class; the parent only supplies layout params, because
    // attachment is left to the addView call below.
    View root = inflater.inflate(R.layout.group_item_text_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemTextDescriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; the TextView was searched among the root's descendants,
      // not the root itself.
      return new GroupItemTextDescriptionBinding((LinearLayout) rootView, descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
