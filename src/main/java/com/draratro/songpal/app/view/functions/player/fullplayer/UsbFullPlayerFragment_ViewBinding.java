/*
 * Fills the USB full-player fragment's view fields from the inflated layout by resource id, using
 * ButterKnife's Unbinder pattern. The fragment gets no listeners from this binding, so its only
 * state is the target reference. The constructor must run before the fragment touches any of these
 * fields. unbind must run at most once, and it nulls them all.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public class UsbFullPlayerFragment_ViewBinding implements Unbinder {
  private UsbFullPlayerFragment target;

  /**
   * Binds fields only and attaches no listeners. For that reason this class keeps no view
   * references of its own, and unbind has nothing to detach.
   */
  public UsbFullPlayerFragment_ViewBinding(UsbFullPlayerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view has the wrong class, so a
    // layout missing any of these views fails at bind time.
    target.mTxtvInformation = Utils.findRequiredViewAsType(source, 2131297258, "field 'mTxtvInformation'", TextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, 2131296409, "field 'mTxtvAlbum'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", TextView.class);
    target.mTxtvTotalTimeDivider = Utils.findRequiredViewAsType(source, 2131297571, "field 'mTxtvTotalTimeDivider'", TextView.class);
    target.mImgvPlayIcon = Utils.findRequiredViewAsType(source, 2131297260, "field 'mImgvPlayIcon'", ImageView.class);
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, 2131296916, "field 'mImgvThumbnail'", ImageView.class);
    target.mPbThumbnail = Utils.findRequiredViewAsType(source, 2131296863, "field 'mPbThumbnail'", ProgressBar.class);
    // Both are fetched as plain View, with no type check.
    target.mVLapTime = Utils.findRequiredView(source, 2131296929, "field 'mVLapTime'");
    target.mTotaltime = Utils.findRequiredView(source, 2131297586, "field 'mTotaltime'");
    target.mRepeatMode = Utils.findRequiredViewAsType(source, 2131297324, "field 'mRepeatMode'", ImageButton.class);
    target.mUniquePlaymode = Utils.findRequiredViewAsType(source, 2131297632, "field 'mUniquePlaymode'", ImageButton.class);
    target.mPlayControlView = Utils.findRequiredViewAsType(source, 2131296303, "field 'mPlayControlView'", PlayControlView.class);
    target.mSbProgress = Utils.findRequiredViewAsType(source, 2131296593, "field 'mSbProgress'", SeekBar.class);
    target.mNotSupportedDiscText = Utils.findRequiredViewAsType(source, 2131297209, "field 'mNotSupportedDiscText'", TextView.class);
    target.mConciergeLink = Utils.findRequiredViewAsType(source, 2131296576, "field 'mConciergeLink'", TextView.class);
    // The container is checked against RlPassTouchView, so the layout's view at this id must be of
    // that class.
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, 2131297261, "field 'mPlayerContainer'", RlPassTouchView.class);
  }

  @Override
  public void unbind() {
    UsbFullPlayerFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is cleared before the fields, so even a partial teardown counts as
    // unbound.
    this.target = null;

    target.mTxtvInformation = null;
    target.mTxtvArtist = null;
    target.mTxtvAlbum = null;
    target.mTxtvTrack = null;
    target.mTxtvTotalTimeDivider = null;
    target.mImgvPlayIcon = null;
    target.mImgvThumbnail = null;
    target.mPbThumbnail = null;
    target.mVLapTime = null;
    target.mTotaltime = null;
    target.mRepeatMode = null;
    target.mUniquePlaymode = null;
    target.mPlayControlView = null;
    target.mSbProgress = null;
    target.mNotSupportedDiscText = null;
    target.mConciergeLink = null;
    target.mPlayerContainer = null;
  }
}
