package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.app.widget.OoBEIndicator;

/**
 * Binds views by id and wires their clicks to the fragment. Each message string names the field or
 * method, for the error raised when a required view is missing.
 */
public class AudioDeviceLogNoticeUpdateFragment$$ViewBinder<T extends AudioDeviceLogNoticeUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689674, "field 'mPPLink' and method 'onClickTextLink'");
    target.mPPLink = finder.castView(view, 2131689674, "field 'mPPLink'");
    // Debouncing listeners drop quick repeat clicks, in addition to the fragment's requesting
    // flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextLink();
      }
    });
    view = finder.findRequiredView(source, 2131689672, "field 'mMsgTextUp'");
    target.mMsgTextUp = finder.castView(view, 2131689672, "field 'mMsgTextUp'");
    view = finder.findRequiredView(source, 2131689673, "field 'mMsgTextDown'");
    target.mMsgTextDown = finder.castView(view, 2131689673, "field 'mMsgTextDown'");
    view = finder.findRequiredView(source, 2131689676, "field 'mRadioButtonConsent'");
    target.mRadioButtonConsent = finder.castView(view, 2131689676, "field 'mRadioButtonConsent'");
    view = finder.findRequiredView(source, 2131689679, "field 'mRadioButtonNotConsent'");
    target.mRadioButtonNotConsent = finder.castView(view, 2131689679, "field 'mRadioButtonNotConsent'");
    view = finder.findRequiredView(source, 2131689682, "field 'mNextButton' and method 'onClickNext'");
    // Next is kept as a plain View, so no cast is needed.
    target.mNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button for onClickNext, which fails if the layout holds
        // another type.
        target.onClickNext(finder.<Button>castParam(p0, "doClick", 0, "onClickNext", 0));
      }
    });
    view = finder.findRequiredView(source, 2131689669, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, 2131689669, "field 'mIndicator'");
    // The consent label views get only click handlers; no field is kept for them.
    view = finder.findRequiredView(source, 2131689675, "method 'onClickAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAgree(p0);
      }
    });
    view = finder.findRequiredView(source, 2131689678, "method 'onClickNotAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotAgree(p0);
      }
    });
  }

  /**
   * Clears every bound field, so views must not be touched after h() unbinds.
   */
  @Override public void unbind(T target) {
    target.mPPLink = null;
    target.mMsgTextUp = null;
    target.mMsgTextDown = null;
    target.mRadioButtonConsent = null;
    target.mRadioButtonNotConsent = null;
    target.mNextButton = null;
    target.mIndicator = null;
  }
}
