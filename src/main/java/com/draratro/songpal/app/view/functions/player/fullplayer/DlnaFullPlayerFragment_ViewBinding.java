/*
 * Binds a DLNA full-player fragment's track text views, playing-state icon, jacket thumbnail with
 * its progress bar, lap and total time views, play mode button, play control view, progress seek
 * bar and player container. No click handlers are wired here, and unbind only nulls the fourteen
 * fields.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;

public class DlnaFullPlayerFragment_ViewBinding implements Unbinder {
  private DlnaFullPlayerFragment target;

  public DlnaFullPlayerFragment_ViewBinding(DlnaFullPlayerFragment target, View source) {
    this.target = target;

    target.mTxtvInformation = Utils.findRequiredViewAsType(source, 2131297258, "field 'mTxtvInformation'", TextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, R.id.txtv_artist, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, R.id.txtv_album, "field 'mTxtvAlbum'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, R.id.txtv_track, "field 'mTxtvTrack'", TextView.class);
    target.mTxtvTotalTimeDivider = Utils.findRequiredViewAsType(source, R.id.txtv_total_timme_divider, "field 'mTxtvTotalTimeDivider'", TextView.class);
    target.mImgvPlayIcon = Utils.findRequiredViewAsType(source, R.id.imgv_playing_state, "field 'mImgvPlayIcon'", ImageView.class);
    // mImgvThumbnail is bound to the imgv_jacket id, not to a thumbnail id.
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvThumbnail'", ImageView.class);
    target.mPbThumbnail = Utils.findRequiredViewAsType(source, R.id.pb_thumbnail, "field 'mPbThumbnail'", ProgressBar.class);
    // These two use findRequiredView without a type, so the fields get plain Views and no cast
    // check runs.
    target.mVLapTime = Utils.findRequiredView(source, R.id.v_laptime, "field 'mVLapTime'");
    target.mTotaltime = Utils.findRequiredView(source, R.id.txtv_totaltime, "field 'mTotaltime'");
    target.mBtnRSPlaymode = Utils.findRequiredViewAsType(source, R.id.btn_rspmode, "field 'mBtnRSPlaymode'", ImageButton.class);
    target.mPlayControlView = Utils.findRequiredViewAsType(source, R.id.playcontrol_view, "field 'mPlayControlView'", PlayControlView.class);
    // Like every lookup here, this throws an IllegalStateException naming the field if the id is
    // absent from the layout.
    target.mSbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'mSbProgress'", SeekBar.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DlnaFullPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second call throw instead of nulling the fields again.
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
    target.mBtnRSPlaymode = null;
    target.mPlayControlView = null;
    target.mSbProgress = null;
    target.mPlayerContainer = null;
  }
}
