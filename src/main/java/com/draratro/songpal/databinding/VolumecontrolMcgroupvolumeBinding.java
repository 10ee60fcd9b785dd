/*
 * Binds a LinearLayout root with a title, a checkable toggle button, a layout, decrease and
 * increase buttons and a seek bar. bind looks up these six children in order and throws, naming
 * the first one missing; otherwise the constructor assigns them to the fields of the same names.
 * The inflate overloads inflate R.layout.r5 and then bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public final class VolumecontrolMcgroupvolumeBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button decreaseButton;

  public final LinearLayout groupButtonsLayout;

  public final Button increaseButton;

  public final TextView titleText;

  /**
   * Typed as CheckableButton; the generic lookup is cast to that type on assignment, so a view of
   * another class under R.id.m9 fails with ClassCastException.
   */
  public final CheckableButton toggleButton;

  public final SeekBar volumeSeekBar;

  private VolumecontrolMcgroupvolumeBinding(LinearLayout rootView,
      TextView titleText, CheckableButton toggleButton,
      LinearLayout groupButtonsLayout, Button decreaseButton,
      Button increaseButton, SeekBar volumeSeekBar) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.toggleButton = toggleButton;
    this.groupButtonsLayout = groupButtonsLayout;
    this.decreaseButton = decreaseButton;
    this.increaseButton = increaseButton;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static VolumecontrolMcgroupvolumeBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The title is checked first, so its id is the one the message names when the layout has
      // none of these views.
      id = R.id.u5;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.m9;
      CheckableButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.Se;
      LinearLayout groupButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupButtonsLayout == null) {
        break missingId;
      }

      id = R.id.Qe;
      Button decreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (decreaseButton == null) {
        break missingId;
      }

      id = R.id.Re;
      Button increaseButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseButton == null) {
        break missingId;
      }

      // This is the last lookup; if only the seek bar is missing, id is R.id.Te when the block is
      // left.
      id = R.id.Te;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      return new VolumecontrolMcgroupvolumeBinding((LinearLayout) rootView, titleText, toggleButton,
          groupButtonsLayout, decreaseButton, increaseButton, volumeSeekBar);
    }
    // id keeps the value set just before the failed lookup, and that gives the message its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static VolumecontrolMcgroupvolumeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VolumecontrolMcgroupvolumeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The returned root, not parent, goes to bind, which checks it; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.r5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
