/*
 * Finds twenty views in a song-info fragment's layout and assigns each to a fragment field: a
 * ScrollView, an ImageView and eighteen TextViews. unbind nulls all twenty. The constructor must
 * run first, and unbind works only once.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPSongInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; it also serves as the sign that unbind has
   * not yet run.
   */
  private LPSongInfoFragment target;

  public LPSongInfoFragment_ViewBinding(LPSongInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if the id is absent from source
    // or the view has another class. A layout missing any of these ids therefore fails part-way,
    // with the earlier fields already set on the fragment.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mHiresIcon = Utils.findRequiredViewAsType(source, R.id.hires_icon, "field 'mHiresIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mAlbumArtist = Utils.findRequiredViewAsType(source, R.id.album_artist, "field 'mAlbumArtist'", TextView.class);
    target.mAlbum = Utils.findRequiredViewAsType(source, R.id.album, "field 'mAlbum'", TextView.class);
    target.mGenre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'mGenre'", TextView.class);
    target.mReleaseYear = Utils.findRequiredViewAsType(source, R.id.release_year, "field 'mReleaseYear'", TextView.class);
    target.mComposer = Utils.findRequiredViewAsType(source, R.id.composer, "field 'mComposer'", TextView.class);
    target.mSongNumber = Utils.findRequiredViewAsType(source, R.id.song_number, "field 'mSongNumber'", TextView.class);
    target.mDiscNumber = Utils.findRequiredViewAsType(source, R.id.disc_number, "field 'mDiscNumber'", TextView.class);
    target.mSongLength = Utils.findRequiredViewAsType(source, R.id.song_length, "field 'mSongLength'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'mFileName'", TextView.class);
    target.mFilePath = Utils.findRequiredViewAsType(source, R.id.file_path, "field 'mFilePath'", TextView.class);
    target.mCodec = Utils.findRequiredViewAsType(source, R.id.codec, "field 'mCodec'", TextView.class);
    target.mBitRate = Utils.findRequiredViewAsType(source, R.id.bit_rate, "field 'mBitRate'", TextView.class);
    target.mSapleRate = Utils.findRequiredViewAsType(source, R.id.sample_rate, "field 'mSapleRate'", TextView.class);
    target.mBitLength = Utils.findRequiredViewAsType(source, R.id.bit_length, "field 'mBitLength'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.file_size, "field 'mFileSize'", TextView.class);
    target.mChannel = Utils.findRequiredViewAsType(source, R.id.channel, "field 'mChannel'", TextView.class);
  }

  @Override
  public void unbind() {
    LPSongInfoFragment target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first call cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself no longer holds the fragment.
    this.target = null;

    // Nulling every field lets the old views be released while the fragment object lives on.
    target.mScrollView = null;
    target.mHiresIcon = null;
    target.mTitle = null;
    target.mArtist = null;
    target.mAlbumArtist = null;
    target.mAlbum = null;
    target.mGenre = null;
    target.mReleaseYear = null;
    target.mComposer = null;
    target.mSongNumber = null;
    target.mDiscNumber = null;
    target.mSongLength = null;
    target.mFileName = null;
    target.mFilePath = null;
    target.mCodec = null;
    target.mBitRate = null;
    target.mSapleRate = null;
    target.mBitLength = null;
    target.mFileSize = null;
    target.mChannel = null;
  }
}
