/*
 * Binds a RelativeLayout dialog root that holds four image views, a linear container and two text
 * views. bind looks up all seven children in order and throws, naming the first one missing. When
 * all are found it passes them to the private constructor, whose parameter order follows the
 * lookup order rather than the field order. The inflate overloads inflate R.layout.m5 and then
 * bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class SwapSpeakerDialogLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final LinearLayout container;

  public final ImageView firstImage;

  public final ImageView fourthImage;

  public final TextView messageText;

  public final ImageView secondImage;

  public final ImageView thirdImage;

  public final TextView titleText;

  /**
   * Parameters arrive in lookup order, and each is assigned to the field of the same name, so any
   * reordering must be made both in this parameter list and in the call inside bind.
   */
  private SwapSpeakerDialogLayoutBinding(RelativeLayout rootView,
      ImageView firstImage, ImageView secondImage,
      ImageView thirdImage, ImageView fourthImage,
      LinearLayout container, TextView titleText,
      TextView messageText) {
    this.rootView = rootView;
    this.container = container;
    this.firstImage = firstImage;
    this.fourthImage = fourthImage;
    this.messageText = messageText;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.titleText = titleText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SwapSpeakerDialogLayoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // This is the first id checked, so if every view is missing the message names R.id.J3.
      id = R.id.J3;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.Q3;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.c6;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.e6;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = R.id.g6;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.wd;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor call means all seven views were
      // found.
      id = R.id.zd;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new SwapSpeakerDialogLayoutBinding((RelativeLayout) rootView, firstImage, secondImage,
          thirdImage, fourthImage, container, titleText, messageText);
    }
    // This runs only after a break, with id set to the id of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SwapSpeakerDialogLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; the root is added to it before binding,
   * so bind works on the attached view.
   */
  public static SwapSpeakerDialogLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
