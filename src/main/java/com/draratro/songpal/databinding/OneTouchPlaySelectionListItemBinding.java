/*
 * Binds one selectable row of the one-touch play list. inflate creates the row from its layout
 * resource and passes it to bind. bind requires a title text, a subtitle text and a radio button,
 * and throws naming the first one it cannot find. The root is kept as a RelativeLayoutCheckable
 * and returned by getRoot.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.RelativeLayoutCheckable;

public final class OneTouchPlaySelectionListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayoutCheckable rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * An AppCompatRadioButton, so the view under radio_button must be that class or a subclass.
   * Otherwise the assignment throws ClassCastException.
   */
  @NonNull
  public final AppCompatRadioButton radioButton;

  private OneTouchPlaySelectionListItemBinding(@NonNull RelativeLayoutCheckable rootView,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull AppCompatRadioButton radioButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public RelativeLayoutCheckable getRoot() {
    return rootView;
  }

  @NonNull
  public static OneTouchPlaySelectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneTouchPlaySelectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the row's own root rather than the list container.
    // The container still supplies layout params. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.one_touch_play_selection_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneTouchPlaySelectionListItemBinding bind(@NonNull View rootView) {
    // Records the ID under test so a failure can be reported by resource name.
    int id;
    missingId: {
      id = R.id.item_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.item_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.radio_button;
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // Casts the root to RelativeLayoutCheckable. Any other root type throws ClassCastException.
      return new OneTouchPlaySelectionListItemBinding((RelativeLayoutCheckable) rootView, titleText,
          subtitleText, radioButton);
    }
    // Reports only the first missing ID. For example, if item_subtitle_text is absent, the radio
    // button is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
