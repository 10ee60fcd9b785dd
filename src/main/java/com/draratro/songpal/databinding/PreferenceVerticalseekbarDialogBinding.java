/*
 * Binds the vertical slider dialog layout to its value text and SliderPanelView. inflate loads
 * R.layout.preference_verticalseekbar_dialog unattached, adds it to the parent only on request,
 * and calls bind. bind looks up value_text first and slider_panel second. The first one missing is
 * named in a NullPointerException; otherwise the root is cast to LinearLayout and both views are
 * stored.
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
import com.draratro.songpal.app.view.functions.devicesetting.widget.SliderPanelView;

/**
 * The dialog with one vertical slider and its value.
 */
public final class PreferenceVerticalseekbarDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView valueText;

  /**
   * Typed as SliderPanelView, so the view under slider_panel must be that class or a subclass, or
   * the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SliderPanelView sliderPanel;

  /**
   * Private, so only bind creates instances, after both lookups have succeeded.
   */
  private PreferenceVerticalseekbarDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView valueText, @NonNull SliderPanelView sliderPanel) {
    this.rootView = rootView;
    this.valueText = valueText;
    this.sliderPanel = sliderPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceVerticalseekbarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceVerticalseekbarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root comes back for bind. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.preference_verticalseekbar_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceVerticalseekbarDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A failed lookup breaks out with id still naming that view.
    missingId: {
      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Checked only after value_text is found. If both are missing, only value_text is reported.
      id = R.id.slider_panel;
      SliderPanelView sliderPanel = ViewBindings.findChildViewById(rootView, id);
      if (sliderPanel == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout throws ClassCastException
      // only when both children exist.
      return new PreferenceVerticalseekbarDialogBinding((LinearLayout) rootView, valueText, sliderPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
