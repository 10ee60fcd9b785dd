/*
 * Binds the sound_setting_eq_layout views. bind requires the frame layout and the text view and
 * throws a NullPointerException naming the first one absent. The slider panel with id Q5 and the
 * included undo button layout are also looked up, but they may be missing, and then their fields
 * stay null. When the undo layout is present, CommonUndobuttonLayoutBinding.bind builds its own
 * binding from it, so this binding holds a nested binding rather than a bare view.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer.EqSliderPanelView;

/**
 * The equalizer page: preset label, slider panel and undo button.
 */
public final class SoundSettingEqLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView textView;

  /**
   * Null when the layout in use has no Q5 view, so callers must check before use.
   */
  @Nullable
  public final EqSliderPanelView eqSliderPanel;

  @Nullable
  public final CommonUndobuttonLayoutBinding undoButtonLayout;

  private SoundSettingEqLayoutBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameLayout, @NonNull TextView textView, @Nullable EqSliderPanelView eqSliderPanel, @Nullable CommonUndobuttonLayoutBinding undoButtonLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.textView = textView;
    this.eqSliderPanel = eqSliderPanel;
    this.undoButtonLayout = undoButtonLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundSettingEqLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundSettingEqLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sound_setting_eq_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundSettingEqLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Optional: a missing Q5 view gives null and does not leave the block, so a missing id is
      // only ever reported for the two required views.
      id = R.id.Q5;
      EqSliderPanelView eqSliderPanel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.undo_button_layout;
      View undoButtonLayout = ViewBindings.findChildViewById(rootView, id);
      // Wraps the included view in its own binding only when it exists, so the field is null
      // rather than a binding around a null root.
      CommonUndobuttonLayoutBinding binding_undoButtonLayout = undoButtonLayout != null ? CommonUndobuttonLayoutBinding.bind(undoButtonLayout) : null;

      // The root must be a LinearLayout, or this cast throws.
      return new SoundSettingEqLayoutBinding((LinearLayout) rootView, frameLayout, textView, eqSliderPanel, binding_undoButtonLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
