/*
 * Binds layout R.layout.z2 to a header, bound through GroupSurroundCreationBigheaderBinding, and
 * an EditText. bind first finds the header and lets the nested bind check its children, then finds
 * the text field. The binding is constructed only when every lookup, including those inside the
 * header, has succeeded.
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

public final class GroupSurroundGroupNameBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GroupSurroundCreationBigheaderBinding header;

  /**
   * Typed as EditText, so callers can read and set its text without casting.
   */
  @NonNull
  public final EditText nameInput;

  private GroupSurroundGroupNameBinding(@NonNull View rootView,
      @NonNull GroupSurroundCreationBigheaderBinding header, @NonNull EditText nameInput) {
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
  public static GroupSurroundGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupSurroundGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done on the next line, so it needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.z2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSurroundGroupNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.V0;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind requires nine header children and a RelativeLayout header root. A failure
      // there throws before the text field is looked up.
      GroupSurroundCreationBigheaderBinding bindingHeader = GroupSurroundCreationBigheaderBinding.bind(header);

      id = R.id.u5;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      return new GroupSurroundGroupNameBinding(rootView, bindingHeader, nameInput);
    }
    // id still holds the id whose lookup failed in this method, which is either the header or the
    // text field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
