/*
 * Binds the audio-in mini player content's icon, source and two marquee text views by resource id,
 * and forwards taps on its touch area to the fragment, using ButterKnife's Unbinder pattern.
 * unbind clears the fields and the one listener and may run only once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;

public class MiniPlayerAudioInContentFragment_ViewBinding implements Unbinder {
  private MiniPlayerAudioInContentFragment target;

  /**
   * The touch area has no fragment field, so this is the only reference unbind has for removing
   * its listener.
   */
  private View viewTouchArea;

  public MiniPlayerAudioInContentFragment_ViewBinding(final MiniPlayerAudioInContentFragment target,
      View source) {
    this.target = target;

    View view;
    target.mImgvIcon = Utils.findRequiredViewAsType(source, 2131297070, "field 'mImgvIcon'", ImageView.class);
    target.mTxtvSource = Utils.findRequiredViewAsType(source, 2131297449, "field 'mTxtvSource'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297589, "field 'mTxtvTrack'", MarqueeTextView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131296434, "field 'mTxtvArtist'", MarqueeTextView.class);
    // Looked up for its listener only, so nothing on the fragment is assigned.
    view = Utils.findRequiredView(source, 2131297074, "method 'onClickTouchArea'");
    viewTouchArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler takes no arguments, so the clicked view is dropped.
        target.onClickTouchArea();
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerAudioInContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvIcon = null;
    target.mTxtvSource = null;
    target.mTxtvTrack = null;
    target.mTxtvArtist = null;

    // Removing the listener releases the fragment captured by the anonymous class.
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
