/*
 * Binds a LinearLayout root that holds a list, an image, a text view and two divider views, and
 * wraps each divider in its own divider binding. bind looks the children up in a fixed order and
 * builds the binding only when all five are found; otherwise it throws and names the first missing
 * id. The inflate overloads inflate R.layout.d5 and then call bind, so they fail the same way.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class SpeakerActionControlLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Both divider fields are bindings of the same divider type, built from the views found under
   * R.id.h1 and R.id.Jd.
   */
  public final SpeakerActionControlFaceListDividerLayoutBinding bottomDivider;

  public final ListView listView;

  public final ImageView speakerImage;

  public final TextView speakerTextView;

  public final SpeakerActionControlFaceListDividerLayoutBinding topDivider;

  private SpeakerActionControlLayoutBinding(LinearLayout rootView,
      SpeakerActionControlFaceListDividerLayoutBinding bottomDivider,
      ListView listView, ImageView speakerImage,
      TextView speakerTextView,
      SpeakerActionControlFaceListDividerLayoutBinding topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.listView = listView;
    this.speakerImage = speakerImage;
    this.speakerTextView = speakerTextView;
    this.topDivider = topDivider;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SpeakerActionControlLayoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup first stores its id in id, so breaking out of the labeled block leaves the id of
    // the view that was not found. For example, if both R.id.M4 and R.id.Jd are missing, the
    // message names R.id.M4 because it is checked first.
    missingId: {
      id = R.id.h1;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }
      SpeakerActionControlFaceListDividerLayoutBinding binding_bottomDivider = SpeakerActionControlFaceListDividerLayoutBinding.bind(bottomDivider);

      id = R.id.M4;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.a6;
      ImageView speakerImage = ViewBindings.findChildViewById(rootView, id);
      if (speakerImage == null) {
        break missingId;
      }

      id = R.id.Ba;
      TextView speakerTextView = ViewBindings.findChildViewById(rootView, id);
      if (speakerTextView == null) {
        break missingId;
      }

      id = R.id.Jd;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }
      SpeakerActionControlFaceListDividerLayoutBinding binding_topDivider = SpeakerActionControlFaceListDividerLayoutBinding.bind(topDivider);

      // The cast needs the root itself to be a LinearLayout; any other root type throws
      // ClassCastException instead.
      return new SpeakerActionControlLayoutBinding((LinearLayout) rootView, binding_bottomDivider,
          listView, speakerImage, speakerTextView, binding_topDivider);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SpeakerActionControlLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpeakerActionControlLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.d5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
