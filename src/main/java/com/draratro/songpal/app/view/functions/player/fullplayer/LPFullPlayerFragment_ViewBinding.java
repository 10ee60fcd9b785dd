/*
 * Wires the views of an LPFullPlayerFragment's layout into its fields and sends the clicks of
 * three views to its onClick, using Butter Knife's lookup helpers. The constructor runs once for
 * each inflated source view. It fills each field by id and keeps private references to the
 * clickable views. unbind undoes this: it nulls the fragment's fields, detaches the listeners, and
 * may run only once per binding.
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

public class LPFullPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. When it is null, the binding has been cleared, which is how a second
   * unbind is caught.
   */
  private LPFullPlayerFragment target;

  /**
   * Kept apart from the fragment's field so that unbind can still detach this view's listener
   * after it has nulled that field.
   */
  private View viewFavoriteIcon;

  private View viewMenuIcon;

  /**
   * No fragment field matches this view, so this reference is unbind's only way to remove its
   * listener.
   */
  private View viewClickTarget;

  public LPFullPlayerFragment_ViewBinding(final LPFullPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws rather than returning null when source has no view with that id
    // or the view is of another class. A layout that lacks one of these views therefore fails here
    // at bind time, not later with a NullPointerException.
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, 2131297261, "field 'mPlayerContainer'", RelativeLayout.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, 2131296409, "field 'mTxtvAlbum'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", TextView.class);
    target.mThumbnailSwitcher = Utils.findRequiredViewAsType(source, 2131296916, "field 'mThumbnailSwitcher'", LPImageSwitcher.class);
    target.mHiResIcon = Utils.findRequiredViewAsType(source, 2131296833, "field 'mHiResIcon'", ImageView.class);
    // Found once as a plain View and then cast for the field, while the untyped reference takes
    // the listener. The string names both uses, so a failure message points at the field and at
    // the handler.
    view = Utils.findRequiredView(source, 2131296756, "field 'mFavoriteIcon' and method 'onClick'");
    target.mFavoriteIcon = Utils.castView(view, 2131296756, "field 'mFavoriteIcon'", ImageButton.class);
    viewFavoriteIcon = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three listeners call the same onClick with the clicked view, so the fragment must
        // tell the favorite icon, the menu icon and the third view apart from v itself.
        target.onClick(v);
      }
    });
    target.mSongNumber = Utils.findRequiredViewAsType(source, 2131297448, "field 'mSongNumber'", TextView.class);
    // These three are bound as plain View with no type check, so the layout may use any kind of
    // view at these ids.
    target.mVLapTime = Utils.findRequiredView(source, 2131296267, "field 'mVLapTime'");
    target.mTotaltime = Utils.findRequiredView(source, 2131297587, "field 'mTotaltime'");
    target.mSeektime = Utils.findRequiredView(source, 2131297395, "field 'mSeektime'");
    target.mPlaySeekBar = Utils.findRequiredViewAsType(source, 2131296596, "field 'mPlaySeekBar'", SeekBar.class);
    target.mPlayControlView = Utils.findRequiredViewAsType(source, 2131296303, "field 'mPlayControlView'", LocalPlayerControlView.class);
    target.mOutputFormat = Utils.findRequiredViewAsType(source, 2131296631, "field 'mOutputFormat'", TextView.class);
    target.mMiniPlayerJacketPosition = Utils.findRequiredView(source, 2131297089, "field 'mMiniPlayerJacketPosition'");
    target.mMetaArea = Utils.findRequiredView(source, 2131297054, "field 'mMetaArea'");
    view = Utils.findRequiredView(source, 2131297040, "field 'mMenuIcon' and method 'onClick'");
    // Unlike the favorite icon, this view is not cast: the field receives it as a plain View.
    target.mMenuIcon = view;
    viewMenuIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mJumpArea = Utils.findRequiredViewAsType(source, 2131296920, "field 'mJumpArea'", LinearLayout.class);
    // Bound only for its click; no fragment field refers to this view.
    view = Utils.findRequiredView(source, 2131296757, "method 'onClick'");
    viewClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LPFullPlayerFragment target = this.target;
    // A second call throws here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding the old view tree after its views are
    // gone. Any later use of a field then fails as a plain NullPointerException.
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

    // Removing the listeners drops the anonymous classes' hold on the fragment, so the views no
    // longer point back at it.
    viewFavoriteIcon.setOnClickListener(null);
    viewFavoriteIcon = null;
    viewMenuIcon.setOnClickListener(null);
    viewMenuIcon = null;
    viewClickTarget.setOnClickListener(null);
    viewClickTarget = null;
  }
}
