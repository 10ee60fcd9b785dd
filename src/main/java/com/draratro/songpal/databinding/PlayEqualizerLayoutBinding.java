/*
 * Binds play_equalizer_layout's views: an EqSliderPanelView, its label and a footer view, all
 * required, plus an optional header LinearLayout. Unlike the other bindings in this package, the
 * root is kept as a plain View, so bind accepts a root of any class without a cast. bind throws a
 * NullPointerException naming the first required id it cannot find.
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
import com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer.EqSliderPanelView;

public final class PlayEqualizerLayoutBinding implements ViewBinding {

  /**
   * A plain View, so getRoot returns View and no root cast can fail.
   */
  @NonNull private final View rootView;

  /**
   * Null when no R.id.header_layout child exists; bind still succeeds.
   */
  @Nullable public final LinearLayout headerLayout;

  @NonNull public final EqSliderPanelView equalizerPanel;

  @NonNull public final TextView equalizerLabel;

  @NonNull public final View footerView;

  private PlayEqualizerLayoutBinding(@NonNull View rootView, @Nullable LinearLayout headerLayout,
      @NonNull EqSliderPanelView equalizerPanel, @NonNull TextView equalizerLabel,
      @NonNull View footerView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.equalizerPanel = equalizerPanel;
    this.equalizerLabel = equalizerLabel;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayEqualizerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayEqualizerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching is done below so that bind gets the
    // inflated root.
    View root = inflater.inflate(R.layout.play_equalizer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayEqualizerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looked up before id is first set. As an optional child, it never breaks out of the block.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);

      id = R.id.equalizer_panel;
      EqSliderPanelView equalizerPanel = ViewBindings.findChildViewById(rootView, id);
      if (equalizerPanel == null) {
        break missingId;
      }

      id = R.id.equalizer_label;
      TextView equalizerLabel = ViewBindings.findChildViewById(rootView, id);
      if (equalizerLabel == null) {
        break missingId;
      }

      id = R.id.footer_view;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // rootView is passed on as it is, with no cast.
      return new PlayEqualizerLayoutBinding(rootView, headerLayout, equalizerPanel, equalizerLabel,
          footerView);
    }
    // Example: if equalizer_label is missing, the panel lookup succeeded and id holds
    // R.id.equalizer_label, which getResourceName turns into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
