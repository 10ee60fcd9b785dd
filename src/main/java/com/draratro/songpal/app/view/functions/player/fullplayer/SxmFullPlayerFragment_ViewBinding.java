/*
 * Attaches an SxmFullPlayerFragment to its layout. It fills fifteen fields by id and wires five
 * views to click handlers that take no arguments: onClickBand, onClickPresetPrevious,
 * onClickPresetNext, onClickSeekBackward and onClickSeekForward. Each clickable view is also kept
 * in a private field of its own, so unbind, which may run only once, can detach the listeners
 * after nulling the fragment's fields.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public class SxmFullPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the guard in unbind checks this state.
   */
  private SxmFullPlayerFragment target;

  /**
   * These five private fields each hold one clickable view, the same object the matching fragment
   * field holds. This lets unbind remove the listeners after those fragment fields are nulled.
   */
  private View viewTunerBand;

  private View viewPresetMinus;

  private View viewPresetPlus;

  private View viewSeekMinus;

  private View viewSeekPlus;

  public SxmFullPlayerFragment_ViewBinding(final SxmFullPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Found once as a plain View and cast to TextView for the field; the same object receives the
    // listener.
    view = Utils.findRequiredView(source, 2131296448, "field 'mTunerBand' and method 'onClickBand'");
    target.mTunerBand = Utils.castView(view, 2131296448, "field 'mTunerBand'", TextView.class);
    viewTunerBand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler gets no view argument, so each clickable view needs its own listener calling
        // its own method.
        target.onClickBand();
      }
    });
    // The text views below are required and typed; a missing id or a view of another class throws
    // here.
    target.mTxtvPresetNumber = Utils.findRequiredViewAsType(source, 2131297282, "field 'mTxtvPresetNumber'", TextView.class);
    target.mTunerChannelNumber = Utils.findRequiredViewAsType(source, 2131297529, "field 'mTunerChannelNumber'", TextView.class);
    target.mTunerInformation = Utils.findRequiredViewAsType(source, 2131297610, "field 'mTunerInformation'", TextView.class);
    target.mTunerChannelName = Utils.findRequiredViewAsType(source, 2131297528, "field 'mTunerChannelName'", TextView.class);
    target.mTunerCategoryName = Utils.findRequiredViewAsType(source, 2131297527, "field 'mTunerCategoryName'", TextView.class);
    target.mTunerArtistName = Utils.findRequiredViewAsType(source, 2131297526, "field 'mTunerArtistName'", TextView.class);
    target.mTunerSongName = Utils.findRequiredViewAsType(source, 2131297531, "field 'mTunerSongName'", TextView.class);
    target.mTunerContentName = Utils.findRequiredViewAsType(source, 2131297530, "field 'mTunerContentName'", TextView.class);
    view = Utils.findRequiredView(source, 2131297285, "field 'mPresetMinus' and method 'onClickPresetPrevious'");
    // mPresetMinus and mPresetPlus must be Button, while the seek views below must be ImageButton.
    // A layout that swaps these kinds fails the cast.
    target.mPresetMinus = Utils.castView(view, 2131297285, "field 'mPresetMinus'", Button.class);
    viewPresetMinus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPresetPrevious();
      }
    });
    view = Utils.findRequiredView(source, 2131297286, "field 'mPresetPlus' and method 'onClickPresetNext'");
    target.mPresetPlus = Utils.castView(view, 2131297286, "field 'mPresetPlus'", Button.class);
    viewPresetPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPresetNext();
      }
    });
    view = Utils.findRequiredView(source, 2131297393, "field 'mSeekMinus' and method 'onClickSeekBackward'");
    target.mSeekMinus = Utils.castView(view, 2131297393, "field 'mSeekMinus'", ImageButton.class);
    viewSeekMinus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSeekBackward();
      }
    });
    view = Utils.findRequiredView(source, 2131297394, "field 'mSeekPlus' and method 'onClickSeekForward'");
    target.mSeekPlus = Utils.castView(view, 2131297394, "field 'mSeekPlus'", ImageButton.class);
    viewSeekPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSeekForward();
      }
    });
    // The layout must supply an InnersizeChkScrollView or a subclass at this id; a view of any
    // other class fails the cast.
    target.mSvIcon = Utils.findRequiredViewAsType(source, 2131297524, "field 'mSvIcon'", InnersizeChkScrollView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, 2131297261, "field 'mPlayerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SxmFullPlayerFragment target = this.target;
    // A second unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields before the listeners is harmless, because the listeners are detached
    // through the private copies and not through target.
    target.mTunerBand = null;
    target.mTxtvPresetNumber = null;
    target.mTunerChannelNumber = null;
    target.mTunerInformation = null;
    target.mTunerChannelName = null;
    target.mTunerCategoryName = null;
    target.mTunerArtistName = null;
    target.mTunerSongName = null;
    target.mTunerContentName = null;
    target.mPresetMinus = null;
    target.mPresetPlus = null;
    target.mSeekMinus = null;
    target.mSeekPlus = null;
    target.mSvIcon = null;
    target.mPlayerContainer = null;

    // Each setOnClickListener(null) drops a listener that holds the fragment, so the views stop
    // referencing it.
    viewTunerBand.setOnClickListener(null);
    viewTunerBand = null;
    viewPresetMinus.setOnClickListener(null);
    viewPresetMinus = null;
    viewPresetPlus.setOnClickListener(null);
    viewPresetPlus = null;
    viewSeekMinus.setOnClickListener(null);
    viewSeekMinus = null;
    viewSeekPlus.setOnClickListener(null);
    viewSeekPlus = null;
  }
}
