/*
 * Binds a fragment's mute button, minus and plus buttons and seek bar without any listeners. Only
 * the group-volume button gets a handler, a debounced click listener that calls onGroupVolumeClick
 * with the clicked view. The binding also holds the group-volume view so unbind can remove that
 * handler after nulling the fragment's fields, and calling unbind twice throws.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class VolumeControlFunctionFragment_ViewBinding implements Unbinder {
  private VolumeControlFunctionFragment target;

  /**
   * Kept separately because mGroupVolume is nulled in unbind before the click listener is removed.
   */
  private View groupVolumeView;

  public VolumeControlFunctionFragment_ViewBinding(final VolumeControlFunctionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mMute'", CheckableButton.class);
    target.mVolumeM = Utils.findRequiredViewAsType(source, R.id.volume_m, "field 'mVolumeM'", Button.class);
    target.mVolumeP = Utils.findRequiredViewAsType(source, R.id.volume_p, "field 'mVolumeP'", Button.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSeekbar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.group_volume, "field 'mGroupVolume' and method 'onGroupVolumeClick'");
    target.mGroupVolume = Utils.castView(view, R.id.group_volume, "field 'mGroupVolume'", Button.class);
    groupVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is passed on without castParam, so no type check runs on this path.
        target.onGroupVolumeClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VolumeControlFunctionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMute = null;
    target.mVolumeM = null;
    target.mVolumeP = null;
    target.mSeekbar = null;
    target.mGroupVolume = null;

    // Detaching the handler stops the button from keeping a reference to the fragment through the
    // anonymous listener.
    groupVolumeView.setOnClickListener(null);
    groupVolumeView = null;
  }
}
