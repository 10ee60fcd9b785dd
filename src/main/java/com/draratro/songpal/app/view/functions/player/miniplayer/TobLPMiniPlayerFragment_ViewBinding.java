/*
 * Connects a TobLPMiniPlayerFragment to its layout: a progress bar, play/pause, previous, next and
 * volume buttons, a jacket image switcher, artist and track text switchers, a clickable mini
 * player area and a track info view. Five of these views get debounced click listeners calling the
 * fragment's handlers; the rest are only stored in fields. The constructor must run on the
 * inflated view before the fragment reads those fields, and unbind undoes all of it once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.localplayer.widget.MPPlayPauseButton;

public class TobLPMiniPlayerFragment_ViewBinding implements Unbinder {
  private TobLPMiniPlayerFragment target;

  /**
   * The five listened views are held here so unbind can detach their listeners after nulling the
   * fragment's fields.
   */
  private View viewPlayPause;

  private View viewContentPrevious;

  private View viewContentNext;

  private View viewVolumeDialog;

  private View viewMiniplayerArea;

  public TobLPMiniPlayerFragment_ViewBinding(final TobLPMiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Display-only; bound by type and never given a listener.
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.play_progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_play_pause, "field 'mBtnPlayPause' and method 'onPlayPauseButtonClick'");
    // The view must be an MPPlayPauseButton; castView throws IllegalStateException otherwise.
    target.mBtnPlayPause = Utils.castView(view, R.id.btn_play_pause, "field 'mBtnPlayPause'", MPPlayPauseButton.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The raw View is passed on, so no castParam check applies to this handler.
        target.onPlayPauseButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_content_previous, "field 'mBtnContentPrevious' and method 'onPreviousButtonClick'");
    target.mBtnContentPrevious = Utils.castView(view, R.id.btn_content_previous, "field 'mBtnContentPrevious'", Button.class);
    viewContentPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam turns the clicked View into a Button for onPreviousButtonClick, throwing
        // IllegalStateException on a type mismatch.
        target.onPreviousButtonClick(Utils.castParam(v, "doClick", 0, "onPreviousButtonClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_content_next, "field 'mBtnContentNext' and method 'onNextButtonClick'");
    target.mBtnContentNext = Utils.castView(view, R.id.btn_content_next, "field 'mBtnContentNext'", Button.class);
    viewContentNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(Utils.castParam(v, "doClick", 0, "onNextButtonClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_volume_dialog, "field 'mBtnVolumeDialog' and method 'onVolumeButtonClick'");
    target.mBtnVolumeDialog = Utils.castView(view, R.id.btn_volume_dialog, "field 'mBtnVolumeDialog'", Button.class);
    viewVolumeDialog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVolumeButtonClick(Utils.castParam(v, "doClick", 0, "onVolumeButtonClick", 0, Button.class));
      }
    });
    // In this layout imgv_jacket must be an LPImageSwitcher and txtv_artist a TextSwitcher, unlike
    // the ImageView and TextView bound to the same ids by other mini player bindings.
    target.mJacketImgSwitcher = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mJacketImgSwitcher'", LPImageSwitcher.class);
    target.mTxtswArtist = Utils.findRequiredViewAsType(source, R.id.txtv_artist, "field 'mTxtswArtist'", TextSwitcher.class);
    target.mTxtswTrack = Utils.findRequiredViewAsType(source, R.id.txtsw_track, "field 'mTxtswTrack'", TextSwitcher.class);
    // The mini player area is both stored as a RelativeLayout and made clickable.
    view = Utils.findRequiredView(source, R.id.miniplayer_area, "field 'mMiniplayerArea' and method 'onMiniPlayerAreaClick'");
    target.mMiniplayerArea = Utils.castView(view, R.id.miniplayer_area, "field 'mMiniplayerArea'", RelativeLayout.class);
    viewMiniplayerArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMiniPlayerAreaClick(v);
      }
    });
    // Stored as a plain View, so no type check applies.
    target.mTrackInfo = Utils.findRequiredView(source, R.id.txtv_track_info, "field 'mTrackInfo'");
  }

  @Override
  public void unbind() {
    TobLPMiniPlayerFragment target = this.target;
    // The null check makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayProgressBar = null;
    target.mBtnPlayPause = null;
    target.mBtnContentPrevious = null;
    target.mBtnContentNext = null;
    target.mBtnVolumeDialog = null;
    target.mJacketImgSwitcher = null;
    target.mTxtswArtist = null;
    target.mTxtswTrack = null;
    target.mMiniplayerArea = null;
    target.mTrackInfo = null;

    // Each removed listener was an anonymous class holding the fragment; clearing them lets the
    // fragment be released while the views live on.
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewContentPrevious.setOnClickListener(null);
    viewContentPrevious = null;
    viewContentNext.setOnClickListener(null);
    viewContentNext = null;
    viewVolumeDialog.setOnClickListener(null);
    viewVolumeDialog = null;
    viewMiniplayerArea.setOnClickListener(null);
    viewMiniplayerArea = null;
  }
}
