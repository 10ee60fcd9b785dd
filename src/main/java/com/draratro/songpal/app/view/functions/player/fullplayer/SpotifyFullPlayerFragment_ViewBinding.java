/*
 * Binds the thumbnail and three text fields of a SpotifyFullPlayerFragment by id, and sends clicks
 * on the thumbnail and on a logo view to its two handlers. Private copies of the two clickable
 * views let unbind remove their listeners after it has cleared the fragment's fields.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;

public class SpotifyFullPlayerFragment_ViewBinding implements Unbinder {
  private SpotifyFullPlayerFragment target;

  /**
   * The same object as target.mImgvThumbnail, kept here because unbind nulls the fragment field
   * before it detaches the listener.
   */
  private View viewThumbnail;

  /**
   * The logo has no fragment field, so only this reference lets unbind remove its listener.
   */
  private View viewSpotifyLogo;

  public SpotifyFullPlayerFragment_ViewBinding(final SpotifyFullPlayerFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296915, "field 'mImgvThumbnail' and method 'onClickThumbnail'");
    target.mImgvThumbnail = Utils.castView(view, 2131296915, "field 'mImgvThumbnail'", ImageView.class);
    viewThumbnail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts v to ImageView for the handler's parameter and throws if the clicked
        // view is of another class.
        target.onClickThumbnail(Utils.<ImageView>castParam(v, "doClick", 0, "onClickThumbnail", 0, ImageView.class));
      }
    });
    // These three text views must be MarqueeTextView in the layout, or the lookup throws.
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", MarqueeTextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", MarqueeTextView.class);
    target.mTxtvAlbum = Utils.findRequiredViewAsType(source, 2131296409, "field 'mTxtvAlbum'", MarqueeTextView.class);
    // Looked up as a plain View; its ImageView type is checked only when it is clicked, through
    // castParam.
    view = Utils.findRequiredView(source, 2131297467, "method 'onClickSpotifyLogo'");
    viewSpotifyLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSpotifyLogo(Utils.<ImageView>castParam(v, "doClick", 0, "onClickSpotifyLogo", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    SpotifyFullPlayerFragment target = this.target;
    // Stops a second unbind, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvThumbnail = null;
    target.mTxtvTrack = null;
    target.mTxtvArtist = null;
    target.mTxtvAlbum = null;

    // Detaching both listeners removes the anonymous classes' hold on the fragment.
    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
    viewSpotifyLogo.setOnClickListener(null);
    viewSpotifyLogo = null;
  }
}
