/*
 * Binds the volume control area: three buttons, one CheckableButton and a SeekBarGestureControl
 * slider, all required. inflate reads play_common_volume_control_area_layout and passes the root
 * to bind. bind looks up each child in turn and throws a NullPointerException naming the first id
 * it does not find. The binding keeps only these final references and adds no behavior of its own.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SeekBarGestureControl;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public final class PlayCommonVolumeControlAreaLayoutBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  @NonNull public final Button firstButton;

  /**
   * The lookup returns an unchecked generic type that is assigned to CheckableButton. A view of a
   * different class under that id therefore throws ClassCastException in bind.
   */
  @NonNull public final CheckableButton checkableButton;

  @NonNull public final Button secondButton;

  @NonNull public final Button thirdButton;

  @NonNull public final SeekBarGestureControl volumeSeekBar;

  private PlayCommonVolumeControlAreaLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button firstButton, @NonNull CheckableButton checkableButton,
      @NonNull Button secondButton, @NonNull Button thirdButton,
      @NonNull SeekBarGestureControl volumeSeekBar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.checkableButton = checkableButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayCommonVolumeControlAreaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the root for the caller to add to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayCommonVolumeControlAreaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below rather than by the inflater, so bind always gets the
    // inflated root.
    View root = inflater.inflate(R.layout.play_common_volume_control_area_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayCommonVolumeControlAreaLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup stores its id before searching; a failed lookup breaks out with that id
    // kept for the error message.
    missingId: {
      id = R.id.first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.checkable_button;
      CheckableButton checkableButton = ViewBindings.findChildViewById(rootView, id);
      if (checkableButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      // This is the last required check. Only after all five lookups succeed is the root cast to
      // RelativeLayout in the constructor call.
      id = R.id.volume_seek_bar;
      SeekBarGestureControl volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      return new PlayCommonVolumeControlAreaLayoutBinding((RelativeLayout) rootView, firstButton,
          checkableButton, secondButton, thirdButton, volumeSeekBar);
    }
    // Example: if second_button is missing, first_button and checkable_button were found, id was
    // then set to R.id.second_button, and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
