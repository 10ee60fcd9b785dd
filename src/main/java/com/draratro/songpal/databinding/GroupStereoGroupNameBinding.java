/*
 * Binds layout R.layout.w2 to a header, wrapped in GroupStereoBigHeaderBinding, and an EditText
 * for input. Both inflate overloads pass the new tree to bind. bind resolves the header, binds it,
 * then resolves the text field, and builds the binding only if both ids are found.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class GroupStereoGroupNameBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GroupStereoBigHeaderBinding header;

  /**
   * Typed as EditText, so callers can read and set its text without casting.
   */
  @NonNull
  public final EditText nameInput;

  private GroupStereoGroupNameBinding(@NonNull View rootView,
      @NonNull GroupStereoBigHeaderBinding header, @NonNull EditText nameInput) {
    this.rootView = rootView;
    this.header = header;
    this.nameInput = nameInput;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupStereoGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and false for attaching, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupStereoGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand on the next line rather than by the inflater, so the returned root
    // is the layout's own root in both cases.
    View root = inflater.inflate(R.layout.w2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupStereoGroupNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.V0;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Binds the header's children right away; the text field lookup runs only after this
      // returns.
      GroupStereoBigHeaderBinding bindingHeader = GroupStereoBigHeaderBinding.bind(header);

      id = R.id.u5;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      return new GroupStereoGroupNameBinding(rootView, bindingHeader, nameInput);
    }
    // The id from the lookup that failed is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
