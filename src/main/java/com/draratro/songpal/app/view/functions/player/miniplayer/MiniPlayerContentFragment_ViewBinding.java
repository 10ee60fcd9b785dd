/*
 * Binds the content mini player's transport buttons, jacket image and track text, and wires their
 * input to fragment handlers, using ButterKnife's Unbinder pattern. Previous and next each get
 * click, long-click and touch listeners, and their booleans decide how Android handles the rest of
 * the gesture. Play/pause and the touch area get a click listener only. unbind nulls the fields
 * and then removes every listener through the views this binding stored, and it may run only once.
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

import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

public class MiniPlayerContentFragment_ViewBinding implements Unbinder {
  private MiniPlayerContentFragment target;

  private View viewPlayPause;

  private View viewPrevious;

  private View viewNext;

  private View viewTouchArea;

  /**
   * Silences the lint check about setting touch listeners on views, which applies to the touch
   * listeners added below.
   */
  @SuppressLint("ClickableViewAccessibility")
  public MiniPlayerContentFragment_ViewBinding(final MiniPlayerContentFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131297063, "field 'mBtnPlayPause' and method 'onClickPlayPauseBtn'");
    target.mBtnPlayPause = Utils.castView(view, 2131297063, "field 'mBtnPlayPause'", PlayPauseButton.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayPauseBtn(Utils.castParam(v, "doClick", 0, "onClickPlayPauseBtn", 0, PlayPauseButton.class));
      }
    });
    // A single lookup serves the typed field and all three listeners on the previous button.
    view = Utils.findRequiredView(source, 2131297062, "field 'mBtnContentPrevious', method 'onClickPreviousContentBtn', method 'onLongClickContentPreviousBtn', and method 'onTouchContentPreviousBtn'");
    target.mBtnContentPrevious = Utils.castView(view, 2131297062, "field 'mBtnContentPrevious'", Button.class);
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPreviousContentBtn(Utils.castParam(v, "doClick", 0, "onClickPreviousContentBtn", 0, Button.class));
      }
    });
    // A true return from the fragment marks the long press as consumed, and Android then skips the
    // click that would follow on release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickContentPreviousBtn(Utils.castParam(v, "onLongClick", 0, "onLongClickContentPreviousBtn", 0, Button.class));
      }
    });
    // Android calls this listener before the view's own touch handling. If the fragment returns
    // true, the view's own handling is skipped, so neither the click listener nor the long-click
    // listener fires for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchContentPreviousBtn(v, event);
      }
    });
    view = Utils.findRequiredView(source, 2131297061, "field 'mBtnContentNext', method 'onClickNextContentBtn', method 'onLongClickContentNextBtn', and method 'onTouchContentNextBtn'");
    target.mBtnContentNext = Utils.castView(view, 2131297061, "field 'mBtnContentNext'", Button.class);
    viewNext = view;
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
    // The artist field and the track switcher are checked against different classes, so the layout
    // must match each type.
    target.mImgvJacket = Utils.findRequiredViewAsType(source, 2131297070, "field 'mImgvJacket'", ImageView.class);
    target.mTxtvArtist = Utils.findRequiredViewAsType(source, 2131297060, "field 'mTxtvArtist'", TextView.class);
    target.mTxtvTrack = Utils.findRequiredViewAsType(source, 2131297076, "field 'mTxtvTrack'", TextSwitcher.class);
    // The touch area has no fragment field and is bound only for its click handler.
    view = Utils.findRequiredView(source, 2131297074, "method 'onClickTouchArea'");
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
    MiniPlayerContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlayPause = null;
    target.mBtnContentPrevious = null;
    target.mBtnContentNext = null;
    target.mImgvJacket = null;
    target.mTxtvArtist = null;
    target.mTxtvTrack = null;

    // The previous and next buttons each carry three listeners, and each one captures the
    // fragment, so all three are removed before the view reference is dropped.
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious.setOnLongClickListener(null);
    viewPrevious.setOnTouchListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext.setOnLongClickListener(null);
    viewNext.setOnTouchListener(null);
    viewNext = null;
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
