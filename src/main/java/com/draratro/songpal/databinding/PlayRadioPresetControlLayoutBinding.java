/*
 * Wraps an inflated play_radio_preset_control_layout with a RelativeLayout root, exposing a preset
 * text, two buttons and a LinearLayout. A caller gets one through inflate, which inflates the
 * layout and then binds it, or through bind on an existing root. bind requires all four views and
 * checks them in a fixed order.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PlayRadioPresetControlLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button button1;

  public final Button button2;

  public final LinearLayout layout;

  public final TextView textView;

  /**
   * The parameters are in bind's lookup order (text, the two buttons, then the layout), not in
   * field order.
   */
  private PlayRadioPresetControlLayoutBinding(RelativeLayout rootView,
      TextView textView, Button button1, Button button2,
      LinearLayout layout) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.layout = layout;
    this.textView = textView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PlayRadioPresetControlLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayRadioPresetControlLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params during inflation. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.play_radio_preset_control_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayRadioPresetControlLayoutBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      // All four views are required. The first null ends the block, and id then names that view.
      id = R.id.preset_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.button_1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.preset_layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws after all four lookups have passed.
      return new PlayRadioPresetControlLayoutBinding((RelativeLayout) rootView, textView, button1,
          button2, layout);
    }
    // With both buttons missing, only button_1 is reported, because the block exits at the first
    // failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
