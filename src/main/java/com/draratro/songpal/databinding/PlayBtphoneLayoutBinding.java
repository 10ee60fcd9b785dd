/*
 * Gives typed access to the views of play_btphone_layout: two frames, three row layouts, two
 * labels and three values. bind checks ten required children in declaration order and throws a
 * NullPointerException naming the first one that is absent, so it never returns a partly filled
 * binding. No field is nullable. The root must be a RelativeLayout, and it serves both as getRoot
 * and as footerLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PlayBtphoneLayoutBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  @NonNull public final FrameLayout primaryFrame;

  @NonNull public final FrameLayout secondaryFrame;

  @NonNull public final TextView firstLabel;

  @NonNull public final TextView firstValue;

  @NonNull public final RelativeLayout firstRow;

  @NonNull public final TextView secondLabel;

  @NonNull public final TextView secondValue;

  @NonNull public final RelativeLayout secondRow;

  @NonNull public final RelativeLayout thirdRow;

  @NonNull public final TextView thirdValue;

  /**
   * Not a child view: bind assigns the root itself here, so footerLayout and getRoot() are the
   * same object.
   */
  @NonNull public final RelativeLayout footerLayout;

  private PlayBtphoneLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout primaryFrame, @NonNull FrameLayout secondaryFrame,
      @NonNull TextView firstLabel, @NonNull TextView firstValue,
      @NonNull RelativeLayout firstRow, @NonNull TextView secondLabel,
      @NonNull TextView secondValue, @NonNull RelativeLayout secondRow,
      @NonNull RelativeLayout thirdRow, @NonNull TextView thirdValue,
      @NonNull RelativeLayout footerLayout) {
    this.rootView = rootView;
    this.primaryFrame = primaryFrame;
    this.secondaryFrame = secondaryFrame;
    this.firstLabel = firstLabel;
    this.firstValue = firstValue;
    this.firstRow = firstRow;
    this.secondLabel = secondLabel;
    this.secondValue = secondValue;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.thirdValue = thirdValue;
    this.footerLayout = footerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayBtphoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayBtphoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses the parent for layout params; attaching happens separately, so the
    // returned root is the layout's own root.
    View root = inflater.inflate(R.layout.play_btphone_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayBtphoneLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: every lookup sets id first, and any null breaks straight to the throw with
    // that id still stored.
    missingId: {
      // ViewBindings.findChildViewById searches only beneath this root, so an id such as
      // R.id.content_frame that other layouts also use resolves within this layout.
      id = R.id.content_frame;
      FrameLayout primaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (primaryFrame == null) {
        break missingId;
      }

      id = R.id.secondary_frame;
      FrameLayout secondaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondaryFrame == null) {
        break missingId;
      }

      id = R.id.first_label;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.first_value;
      TextView firstValue = ViewBindings.findChildViewById(rootView, id);
      if (firstValue == null) {
        break missingId;
      }

      id = R.id.first_row;
      RelativeLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.second_label;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.second_value;
      TextView secondValue = ViewBindings.findChildViewById(rootView, id);
      if (secondValue == null) {
        break missingId;
      }

      id = R.id.second_row;
      RelativeLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      // thirdRow is looked up before thirdValue, so when both are missing the message names
      // third_row.
      id = R.id.third_row;
      RelativeLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.third_value;
      TextView thirdValue = ViewBindings.findChildViewById(rootView, id);
      if (thirdValue == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of another class throws ClassCastException at this
      // point.
      RelativeLayout footerLayout = (RelativeLayout) rootView;

      return new PlayBtphoneLayoutBinding((RelativeLayout) rootView, primaryFrame, secondaryFrame,
          firstLabel, firstValue, firstRow, secondLabel, secondValue, secondRow, thirdRow,
          thirdValue, footerLayout);
    }
    // Example: a layout lacking second_label fails after the two frames and the first row's three
    // views are found, and the message names second_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
