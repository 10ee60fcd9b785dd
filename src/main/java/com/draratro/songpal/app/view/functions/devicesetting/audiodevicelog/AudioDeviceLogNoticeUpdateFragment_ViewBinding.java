/*
 * Connects AudioDeviceLogNoticeUpdateFragment to its layout. It stores the link, the two message
 * texts, the consent and non-consent radio buttons, the next button and the OoBE indicator in the
 * fragment's fields, and it wires four views to click handlers. Each handler goes through
 * DebouncingOnClickListener, which drops a click that follows another too closely, so a double tap
 * does not run a handler twice. unbind nulls the seven fields and may be called only once.
 */
package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.app.widget.OoBEIndicator;

public class AudioDeviceLogNoticeUpdateFragment_ViewBinding implements Unbinder {
  private AudioDeviceLogNoticeUpdateFragment target;

  public AudioDeviceLogNoticeUpdateFragment_ViewBinding(final AudioDeviceLogNoticeUpdateFragment target, View source) {
    this.target = target;


    View view;
    // The link view is both a field and a click source, so one lookup serves both and its
    // description names both.
    view = Utils.findRequiredView(source, 2131689674, "field 'mPPLink' and method 'onClickTextLink'");
    target.mPPLink = Utils.castView(view, 2131689674, "field 'mPPLink'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextLink();
      }
    });
    view = Utils.findRequiredView(source, 2131689672, "field 'mMsgTextUp'");
    target.mMsgTextUp = Utils.castView(view, 2131689672, "field 'mMsgTextUp'", TextView.class);
    view = Utils.findRequiredView(source, 2131689673, "field 'mMsgTextDown'");
    target.mMsgTextDown = Utils.castView(view, 2131689673, "field 'mMsgTextDown'", TextView.class);
    view = Utils.findRequiredView(source, 2131689676, "field 'mRadioButtonConsent'");
    target.mRadioButtonConsent = Utils.castView(view, 2131689676, "field 'mRadioButtonConsent'", RadioButton.class);
    view = Utils.findRequiredView(source, 2131689679, "field 'mRadioButtonNotConsent'");
    target.mRadioButtonNotConsent = Utils.castView(view, 2131689679, "field 'mRadioButtonNotConsent'", RadioButton.class);
    view = Utils.findRequiredView(source, 2131689682, "field 'mNextButton' and method 'onClickNext'");
    // The next button is stored as a plain View with no cast. The cast to Button happens only when
    // a click is passed to onClickNext, and a view of another type would throw there.
    target.mNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext(Utils.castParam(p0, "doClick", 0, "onClickNext", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131689669, "field 'mIndicator'");
    target.mIndicator = Utils.castView(view, 2131689669, "field 'mIndicator'", OoBEIndicator.class);
    // These two views get handlers but no field, so unbind has nothing of them to clear.
    view = Utils.findRequiredView(source, 2131689675, "method 'onClickAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed to the handler.
        target.onClickAgree(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131689678, "method 'onClickNotAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotAgree(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AudioDeviceLogNoticeUpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPPLink = null;
    target.mMsgTextUp = null;
    target.mMsgTextDown = null;
    target.mRadioButtonConsent = null;
    target.mRadioButtonNotConsent = null;
    target.mNextButton = null;
    target.mIndicator = null;
  }
}
