/*
 * Binds the audio-in mini player's icon, function name and touch area by resource id, and sends
 * debounced taps on that area to the fragment, using ButterKnife's Unbinder pattern. The
 * constructor fills the fields, and unbind clears them and the listener exactly once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MiniPlayerAudioIn_ViewBinding implements Unbinder {
  private MiniPlayerAudioIn target;

  private View viewTouchArea;

  public MiniPlayerAudioIn_ViewBinding(final MiniPlayerAudioIn target, View source) {
    this.target = target;

    View view;
    target.mImgvIcon = Utils.findRequiredViewAsType(source, 2131297070, "field 'mImgvIcon'", ImageView.class);
    target.mTxtvFunctionName = Utils.findRequiredViewAsType(source, 2131297073, "field 'mTxtvFunctionName'", TextView.class);
    // A single lookup feeds both the typed field and the listener, so the fragment's mTouchArea is
    // the view that was clicked.
    view = Utils.findRequiredView(source, 2131297074, "field 'mTouchArea' and method 'onClickTouchArea'");
    target.mTouchArea = Utils.castView(view, 2131297074, "field 'mTouchArea'", RelativeLayout.class);
    viewTouchArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTouchArea(v);
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerAudioIn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvIcon = null;
    target.mTxtvFunctionName = null;
    target.mTouchArea = null;

    // This listener is removed through the binding's own reference because the fragment field was
    // already nulled above.
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
