/*
 * Binds the views of a DLNA content mini player layout to a MiniPlayerDlnaContentFragment and
 * routes their events to its handler methods, using ButterKnife's Unbinder contract. The
 * constructor looks up each view in source, stores it in the fragment's field and attaches
 * listeners that call back into the fragment. It also keeps its own references to the listened
 * views so unbind can detach them later. unbind may run once after the constructor; a second call
 * throws.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

public class MiniPlayerDlnaContentFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is how a repeated unbind is detected.
   */
  private MiniPlayerDlnaContentFragment target;

  /**
   * Listened views are held here as well as in the fragment, so unbind can still remove listeners
   * after it has nulled the fragment's fields; the touch area has no fragment field at all.
   */
  private View viewPlayPause;

  private View viewContentPrevious;

  private View viewContentNext;

  private View viewTouchArea;

  /**
   * The touch listeners below hand events to the fragment without calling performClick, which the
   * lint check flags; this annotation silences it.
   */
  @SuppressLint("ClickableViewAccessibility")
  public MiniPlayerDlnaContentFragment_ViewBinding(final MiniPlayerDlnaContentFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting this description, if the id is absent
    // from source; the constructor then stops partway and leaves the fragment only partly bound.
    view = Utils.findRequiredView(source, R.id.btn_play_pause, "field 'mBtnPlayPause' and method 'onClickPlayPauseBtn'");
    // castView throws IllegalStateException if the view found under btn_play_pause is not a
    // PlayPauseButton.
    target.mBtnPlayPause = Utils.castView(view, R.id.btn_play_pause, "field 'mBtnPlayPause'", PlayPauseButton.class);
    viewPlayPause = view;
    // DebouncingOnClickListener drops a click that arrives before its re-enable, posted to the
    // main thread, has run; its flag is shared by all such listeners, so two taps in one frame
    // reach only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts the listener's argument 0 to the type of the handler's parameter 0,
        // throwing IllegalStateException naming both methods if the view is not a PlayPauseButton.
        target.onClickPlayPauseBtn(Utils.castParam(v, "doClick", 0, "onClickPlayPauseBtn", 0, PlayPauseButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_content_previous, "field 'mBtnContentPrevious', method 'onClickPreviousContentBtn', method 'onLongClickContentPreviousBtn', and method 'onTouchContentPreviousBtn'");
    target.mBtnContentPrevious = Utils.castView(view, R.id.btn_content_previous, "field 'mBtnContentPrevious'", Button.class);
    viewContentPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPreviousContentBtn(Utils.castParam(v, "doClick", 0, "onClickPreviousContentBtn", 0, Button.class));
      }
    });
    // The handler's boolean is returned unchanged; true consumes the long press, and the platform
    // then skips the click for that gesture.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickContentPreviousBtn(Utils.castParam(v, "onLongClick", 0, "onLongClickContentPreviousBtn", 0, Button.class));
      }
    });
    // If onTouchContentPreviousBtn returns true, the button's own touch handling is skipped, so
    // the click and long-click listeners above never fire for that gesture; returning false lets
    // all three work together.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchContentPreviousBtn(v, event);
      }
    });
    // Same three-listener arrangement as the previous button, with the touch handler's return
    // value again deciding whether click and long click still fire.
    view = Utils.findRequiredView(source, R.id.btn_content_next, "field 'mBtnContentNext', method 'onClickNextContentBtn', method 'onLongClickContentNextBtn', and method 'onTouchContentNextBtn'");
    target.mBtnContentNext = Utils.castView(view, R.id.btn_content_next, "field 'mBtnContentNext'", Button.class);
    viewContentNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextContentBtn(Utils.castParam(v, "doClick", 0, "onClickNextContentBtn", 0, Button.class));
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickContentNextBtn(Utils.castParam(v, "onLongClick", 0, "onLongClickContentNextBtn", 0, Button.class));
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchContentNextBtn(v, event);
      }
    });
    // These three views are display-only: they get no listener, so unbind only nulls their fields.
    target.mImgvJacket = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvJacket'", ImageView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, R.id.txtv_artist, "field 'mTxtvArtist'", TextView.class);
    target.mTxtswTrack = Utils.findRequiredViewAsType(source, R.id.txtsw_track, "field 'mTxtswTrack'", TextSwitcher.class);
    // Only a listener is bound here; the fragment has no field for this view, so viewTouchArea is
    // the one reference unbind can use.
    view = Utils.findRequiredView(source, R.id.touch_area, "method 'onClickTouchArea'");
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
    MiniPlayerDlnaContentFragment target = this.target;
    // this.target is cleared before anything else, so a second unbind fails fast instead of
    // repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlayPause = null;
    target.mBtnContentPrevious = null;
    target.mBtnContentNext = null;
    target.mImgvJacket = null;
    target.mTxtvArtist = null;
    target.mTxtswTrack = null;

    // The listeners are anonymous classes capturing the fragment; removing them stops the views
    // from keeping the fragment reachable after unbind.
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewContentPrevious.setOnClickListener(null);
    viewContentPrevious.setOnLongClickListener(null);
    viewContentPrevious.setOnTouchListener(null);
    viewContentPrevious = null;
    viewContentNext.setOnClickListener(null);
    viewContentNext.setOnLongClickListener(null);
    viewContentNext.setOnTouchListener(null);
    viewContentNext = null;
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
