/*
 * Fills the full-player fragment's view fields from the inflated layout and routes three clicks to
 * its single onClick handler, using ButterKnife's Unbinder pattern. The constructor runs once per
 * inflated layout and looks up each view by resource id. Three views get debounced click
 * listeners, and this binding keeps its own reference to each of them. unbind is the only
 * teardown. It nulls every fragment field and then detaches those listeners, and it may run only
 * once.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.player.widget.LocalPlayerControlView;

public class TobLPFullPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected.
   */
  private TobLPFullPlayerFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still reach the view and drop its listener
   * after the fragment fields are cleared.
   */
  private View viewFavoriteIcon;

  private View viewMenuIcon;

  /**
   * The view behind this listener has no fragment field, so this reference is the only way unbind
   * can remove the listener.
   */
  private View viewClick;

  public TobLPFullPlayerFragment_ViewBinding(final TobLPFullPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent under source or the view is not of the given
    // class, so the layout must contain every view listed here.
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, 2131297261, "field 'mPlayerContainer'", RelativeLayout.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, 2131296409, "field 'mTxtvAlbum'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", TextView.class);
    target.mThumbnailSwitcher = Utils.findRequiredViewAsType(source, 2131296916, "field 'mThumbnailSwitcher'", LPImageSwitcher.class);
    target.mHiResIcon = Utils.findRequiredViewAsType(source, 2131296833, "field 'mHiResIcon'", ImageView.class);
    // Looked up once as a plain View, so the same reference serves the typed field, the stored
    // listener reference and the listener itself.
    view = Utils.findRequiredView(source, 2131296756, "field 'mFavoriteIcon' and method 'onClick'");
    target.mFavoriteIcon = Utils.castView(view, 2131296756, "field 'mFavoriteIcon'", ImageButton.class);
    viewFavoriteIcon = view;
    // The debouncing listener drops a repeat click that arrives before ButterKnife re-enables
    // clicks. All three listeners here call the same onClick, so the fragment has to tell them
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSongNumber = Utils.findRequiredViewAsType(source, 2131297448, "field 'mSongNumber'", TextView.class);
    // These three are stored as plain View, with no type check on the lookup.
    target.mVLapTime = Utils.findRequiredView(source, 2131296267, "field 'mVLapTime'");
    target.mTotaltime = Utils.findRequiredView(source, 2131297587, "field 'mTotaltime'");
    target.mSeektime = Utils.findRequiredView(source, 2131297395, "field 'mSeektime'");
    target.mPlaySeekBar = Utils.findRequiredViewAsType(source, 2131296596, "field 'mPlaySeekBar'", SeekBar.class);
    target.mPlayControlView = Utils.findRequiredViewAsType(source, 2131296303, "field 'mPlayControlView'", LocalPlayerControlView.class);
    target.mOutputFormat = Utils.findRequiredViewAsType(source, 2131296631, "field 'mOutputFormat'", TextView.class);
    target.mMiniPlayerJacketPosition = Utils.findRequiredView(source, 2131297089, "field 'mMiniPlayerJacketPosition'");
    target.mMetaArea = Utils.findRequiredView(source, 2131297054, "field 'mMetaArea'");
    view = Utils.findRequiredView(source, 2131297040, "field 'mMenuIcon' and method 'onClick'");
    target.mMenuIcon = view;
    viewMenuIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mJumpArea = Utils.findRequiredViewAsType(source, 2131296920, "field 'mJumpArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, 2131296757, "method 'onClick'");
    viewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TobLPFullPlayerFragment target = this.target;
    // The first call nulls target, so any later call fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerContainer = null;
    target.mTxtvArtist = null;
    target.mTxtvAlbum = null;
    target.mTxtvTrack = null;
    target.mThumbnailSwitcher = null;
    target.mHiResIcon = null;
    target.mFavoriteIcon = null;
    target.mSongNumber = null;
    target.mVLapTime = null;
    target.mTotaltime = null;
    target.mSeektime = null;
    target.mPlaySeekBar = null;
    target.mPlayControlView = null;
    target.mOutputFormat = null;
    target.mMiniPlayerJacketPosition = null;
    target.mMetaArea = null;
    target.mMenuIcon = null;
    target.mJumpArea = null;

    // Removing the listeners releases the anonymous listeners, which hold the fragment through the
    // captured target parameter.
    viewFavoriteIcon.setOnClickListener(null);
    viewFavoriteIcon = null;
    viewMenuIcon.setOnClickListener(null);
    viewMenuIcon = null;
    viewClick.setOnClickListener(null);
    viewClick = null;
  }
}
