/*
 * Binds the views of an AirPlay full-player fragment. The constructor looks up a thumbnail image
 * and three marquee text views in the inflated source view and stores them in the fragment's
 * fields, and unbind clears them again. The two calls must run in that order, and each runs once.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;

public class AirPlayFullPlayerFragment_ViewBinding implements Unbinder {
  private AirPlayFullPlayerFragment target;

  public AirPlayFullPlayerFragment_ViewBinding(AirPlayFullPlayerFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks the id or holds a view
    // of another type.
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, R.id.imgv_thumbnail, "field 'mImgvThumbnail'", ImageView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, R.id.txtv_track, "field 'mTxtvTrack'", MarqueeTextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, R.id.txtv_artist, "field 'mTxtvArtist'", MarqueeTextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, R.id.txtv_album, "field 'mTxtvAlbum'", MarqueeTextView.class);
  }

  @Override
  public void unbind() {
    AirPlayFullPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvThumbnail = null;
    target.mTxtvTrack = null;
    target.mTxtvArtist = null;
    target.mTxtvAlbum = null;
  }
}
