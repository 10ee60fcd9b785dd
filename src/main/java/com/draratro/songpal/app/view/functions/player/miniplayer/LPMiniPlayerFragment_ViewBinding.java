/*
 * Binds the local-player mini player's views and sends five clicks to separate fragment handlers,
 * using ButterKnife's Unbinder pattern. The constructor looks up each view by resource id and
 * stores the typed field. For the clickable views it also attaches a debounced listener and keeps
 * the view in a field of its own. unbind nulls the fragment fields first and then detaches the
 * five listeners through those stored views, and it may run only once.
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

import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.localplayer.widget.MPPlayPauseButton;

public class LPMiniPlayerFragment_ViewBinding implements Unbinder {
  private LPMiniPlayerFragment target;

  /**
   * These five views each carry a listener that captures the fragment, so unbind uses these
   * references to remove them.
   */
  private View viewPlayPause;

  private View viewPrevious;

  private View viewNext;

  private View viewVolumeDialog;

  private View viewMiniplayerArea;

  public LPMiniPlayerFragment_ViewBinding(final LPMiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, 2131296593, "field 'mPlayProgressBar'", ProgressBar.class);
    // Looked up once as a View, which is then cast for the field and reused for the listener, so
    // both refer to the same button.
    view = Utils.findRequiredView(source, 2131297063, "field 'mBtnPlayPause' and method 'onPlayPauseButtonClick'");
    target.mBtnPlayPause = Utils.castView(view, 2131297063, "field 'mBtnPlayPause'", MPPlayPauseButton.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This handler takes the clicked view as a plain View, so no parameter cast is needed.
        target.onPlayPauseButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297062, "field 'mBtnContentPrevious' and method 'onPreviousButtonClick'");
    target.mBtnContentPrevious = Utils.castView(view, 2131297062, "field 'mBtnContentPrevious'", Button.class);
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked View to Button to match the handler's parameter type, and it
        // throws if the view is not a Button.
        target.onPreviousButtonClick(Utils.castParam(v, "doClick", 0, "onPreviousButtonClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131297061, "field 'mBtnContentNext' and method 'onNextButtonClick'");
    target.mBtnContentNext = Utils.castView(view, 2131297061, "field 'mBtnContentNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(Utils.castParam(v, "doClick", 0, "onNextButtonClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131297066, "field 'mBtnVolumeDialog' and method 'onVolumeButtonClick'");
    target.mBtnVolumeDialog = Utils.castView(view, 2131297066, "field 'mBtnVolumeDialog'", Button.class);
    viewVolumeDialog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVolumeButtonClick(Utils.castParam(v, "doClick", 0, "onVolumeButtonClick", 0, Button.class));
      }
    });
    target.mJacketImgSwitcher = Utils.findRequiredViewAsType(source, 2131297070, "field 'mJacketImgSwitcher'", LPImageSwitcher.class);
    target.mTxtswArtist = Utils.findRequiredViewAsType(source, 2131297060, "field 'mTxtswArtist'", TextSwitcher.class);
    target.mTxtswTrack = Utils.findRequiredViewAsType(source, 2131297076, "field 'mTxtswTrack'", TextSwitcher.class);
    // A click anywhere in the mini player area goes to its own handler, apart from the three
    // transport buttons and the volume button.
    view = Utils.findRequiredView(source, 2131297059, "field 'mMiniplayerArea' and method 'onMiniPlayerAreaClick'");
    target.mMiniplayerArea = Utils.castView(view, 2131297059, "field 'mMiniplayerArea'", RelativeLayout.class);
    viewMiniplayerArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMiniPlayerAreaClick(v);
      }
    });
    // Stored as a plain View, with no listener and no type check.
    target.mTrackInfo = Utils.findRequiredView(source, 2131297075, "field 'mTrackInfo'");
  }

  @Override
  public void unbind() {
    LPMiniPlayerFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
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

    // Dropping each listener releases its hold on the fragment, which the anonymous classes keep
    // through the captured target.
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewVolumeDialog.setOnClickListener(null);
    viewVolumeDialog = null;
    viewMiniplayerArea.setOnClickListener(null);
    viewMiniplayerArea = null;
  }
}
