/*
 * Wraps layout R.layout.u, a LinearLayout root, in final fields for its title, buttons, dividers
 * and scroll views. Both inflate overloads end in bind, which finds each child by id. titleText,
 * doneButton and actionButton are required, and the first one missing aborts with a
 * NullPointerException naming its resource. The two dividers and two scroll views are looked up
 * without a check and may be null.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.CenteredTextDrawableButton;

public final class AlexaMrmCreateGroupSetupCompletedLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CenteredTextDrawableButton actionButton;

  /**
   * May be null; yb is looked up with no check. contentScrollView (xb) is handled the same way.
   */
  @Nullable
  public final ScrollView bottomScrollView;

  @Nullable
  public final ScrollView contentScrollView;

  @NonNull
  public final Button doneButton;

  /**
   * Null when the layout lacks c4; secondDividerView behaves the same for d4.
   */
  @Nullable
  public final View firstDividerView;

  @Nullable
  public final View secondDividerView;

  @NonNull
  public final TextView titleText;

  private AlexaMrmCreateGroupSetupCompletedLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CenteredTextDrawableButton actionButton, @Nullable ScrollView bottomScrollView,
      @Nullable ScrollView contentScrollView, @NonNull Button doneButton,
      @Nullable View firstDividerView, @Nullable View secondDividerView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bottomScrollView = bottomScrollView;
    this.contentScrollView = contentScrollView;
    this.doneButton = doneButton;
    this.firstDividerView = firstDividerView;
    this.secondDividerView = secondDividerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaMrmCreateGroupSetupCompletedLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaMrmCreateGroupSetupCompletedLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.u, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaMrmCreateGroupSetupCompletedLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The required views are checked in the order title, done, action, so if more than one is
      // absent the exception names the first of these.
      id = R.id.r3;
      TextView _titleText = ViewBindings.findChildViewById(rootView, id);
      if (_titleText == null) {
        break missingId;
      }

      View _firstDividerView = ViewBindings.findChildViewById(rootView, R.id.c4);

      View _secondDividerView = ViewBindings.findChildViewById(rootView, R.id.d4);

      // u9 is also the create button's id in AlexaMrmCreateGroupLayoutBinding. Lookups run only
      // within this rootView, so the shared id does not clash.
      id = R.id.u9;
      Button _doneButton = ViewBindings.findChildViewById(rootView, id);
      if (_doneButton == null) {
        break missingId;
      }

      id = R.id.N9;
      CenteredTextDrawableButton _actionButton = ViewBindings.findChildViewById(rootView, id);
      if (_actionButton == null) {
        break missingId;
      }

      // These optional lookups come after all required checks, so a missing required view throws
      // before they run.
      ScrollView _contentScrollView = ViewBindings.findChildViewById(rootView, R.id.xb);

      ScrollView _bottomScrollView = ViewBindings.findChildViewById(rootView, R.id.yb);

      // The arguments follow the constructor's order, not the lookup order. Views of the same
      // type, such as the two ScrollViews, must not be swapped, because a swap would still
      // compile.
      return new AlexaMrmCreateGroupSetupCompletedLayoutBinding((LinearLayout) rootView,
          _actionButton, _bottomScrollView, _contentScrollView, _doneButton, _firstDividerView,
          _secondDividerView, _titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
