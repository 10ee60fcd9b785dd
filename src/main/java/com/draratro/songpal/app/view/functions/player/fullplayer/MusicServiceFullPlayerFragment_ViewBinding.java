/*
 * Fills seventeen view fields of a MusicServiceFullPlayerFragment by id from an inflated view and
 * clears them again in unbind; no clicks are handled. The constructor must run before the fragment
 * uses any of these fields. unbind works only once, after which the binding is spent.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;

public class MusicServiceFullPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value is the only record that unbind has
   * already run.
   */
  private MusicServiceFullPlayerFragment target;

  public MusicServiceFullPlayerFragment_ViewBinding(MusicServiceFullPlayerFragment target,
      View source) {
    this.target = target;

    // Required lookups throw when source has no view with the id or the view found is not of the
    // requested class. A layout missing any of these views therefore fails at bind time.
    target.mImgServiceIcon = Utils.findRequiredViewAsType(source, 2131297412, "field 'mImgServiceIcon'", ImageView.class);
    target.mTxtvAssetName = Utils.findRequiredViewAsType(source, 2131296436, "field 'mTxtvAssetName'", TextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, 2131296409, "field 'mTxtvAlbum'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", TextView.class);
    target.mTxtvTotalTimeDivider = Utils.findRequiredViewAsType(source, 2131296328, "field 'mTxtvTotalTimeDivider'", TextView.class);
    target.mImgvPlayIcon = Utils.findRequiredViewAsType(source, 2131297264, "field 'mImgvPlayIcon'", ImageView.class);
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, 2131296916, "field 'mImgvThumbnail'", ImageView.class);
    target.mRadikoAd = Utils.findRequiredViewAsType(source, 2131297304, "field 'mRadikoAd'", ImageView.class);
    // Bound as plain View with no type check, as are mTotaltime, mLoadingView and mPlayerView.
    target.mVLapTime = Utils.findRequiredView(source, 2131296267, "field 'mVLapTime'");
    target.mTotaltime = Utils.findRequiredView(source, 2131297587, "field 'mTotaltime'");
    target.mBtnBivlOption = Utils.findRequiredViewAsType(source, 2131296461, "field 'mBtnBivlOption'", Button.class);
    // The view in the layout must be a PlayControlView or a subclass of it; anything else throws
    // here.
    target.mPlayControlView = Utils.findRequiredViewAsType(source, 2131296303, "field 'mPlayControlView'", PlayControlView.class);
    target.mSbProgress = Utils.findRequiredViewAsType(source, 2131296596, "field 'mSbProgress'", SeekBar.class);
    target.mLoadingView = Utils.findRequiredView(source, 2131297297, "field 'mLoadingView'");
    // Typed only as ViewGroup, so any container at this id passes the cast.
    target.mPopupContainer = Utils.findRequiredViewAsType(source, 2131297175, "field 'mPopupContainer'", ViewGroup.class);
    target.mPlayerView = Utils.findRequiredView(source, 2131297174, "field 'mPlayerView'");
  }

  @Override
  public void unbind() {
    MusicServiceFullPlayerFragment target = this.target;
    // A second unbind ends here, because the first call nulled target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the fragment's references to the old view tree. No listeners were
    // set, so nothing else needs detaching.
    target.mImgServiceIcon = null;
    target.mTxtvAssetName = null;
    target.mTxtvArtist = null;
    target.mTxtvAlbum = null;
    target.mTxtvTrack = null;
    target.mTxtvTotalTimeDivider = null;
    target.mImgvPlayIcon = null;
    target.mImgvThumbnail = null;
    target.mRadikoAd = null;
    target.mVLapTime = null;
    target.mTotaltime = null;
    target.mBtnBivlOption = null;
    target.mPlayControlView = null;
    target.mSbProgress = null;
    target.mLoadingView = null;
    target.mPopupContainer = null;
    target.mPlayerView = null;
  }
}
