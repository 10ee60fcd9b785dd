/*
 * Binds the mode image, the left and right speaker images, labels and names, and two radio
 * buttons, and wires four clickable views to the fragment's handlers: test tone, swap, double and
 * stereo. The double and stereo buttons are bound only for clicks, so the fragment has no field
 * for them. The radio buttons are separate views looked up by their own ids. Unbind nulls every
 * field, then removes each of the four listeners through the views kept here.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BtMcChangeSoundFragment_ViewBinding implements Unbinder {
  private BtMcChangeSoundFragment target;

  /**
   * These four view fields hold the clickable views so unbind can detach their listeners without
   * the target's fields; two of them have no target field at all.
   */
  private View viewTestToneBtn;

  private View viewSwapBtn;

  private View viewDoubleBtn;

  private View viewStereoBtn;

  public BtMcChangeSoundFragment_ViewBinding(final BtMcChangeSoundFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSpeakerModeImg = Utils.findRequiredViewAsType(source, R.id.speaker_mode_img, "field 'mSpeakerModeImg'", ImageView.class);
    target.mLSpeakerLabel = Utils.findRequiredViewAsType(source, R.id.l_speaker_label, "field 'mLSpeakerLabel'", ImageView.class);
    target.mLSpeakerImg = Utils.findRequiredViewAsType(source, R.id.l_speaker_img, "field 'mLSpeakerImg'", ImageView.class);
    target.mLSpeakerName = Utils.findRequiredViewAsType(source, R.id.l_speaker_name, "field 'mLSpeakerName'", TextView.class);
    target.mRSpeakerLabel = Utils.findRequiredViewAsType(source, R.id.r_speaker_label, "field 'mRSpeakerLabel'", ImageView.class);
    target.mRSpeakerImg = Utils.findRequiredViewAsType(source, R.id.r_speaker_img, "field 'mRSpeakerImg'", ImageView.class);
    target.mRSpeakerName = Utils.findRequiredViewAsType(source, R.id.r_speaker_name, "field 'mRSpeakerName'", TextView.class);
    target.doubleRadioBtn = Utils.findRequiredViewAsType(source, R.id.double_radio_button, "field 'doubleRadioBtn'", RadioButton.class);
    target.stereoRadioBtn = Utils.findRequiredViewAsType(source, R.id.stereo_radio_button, "field 'stereoRadioBtn'", RadioButton.class);
    // The same view serves as both the mTestToneBtn field and the click source, and castView
    // requires it to be a Button.
    view = Utils.findRequiredView(source, R.id.test_tone_btn, "field 'mTestToneBtn' and method 'onClickTestToneBtn'");
    target.mTestToneBtn = Utils.castView(view, R.id.test_tone_btn, "field 'mTestToneBtn'", Button.class);
    viewTestToneBtn = view;
    // Each debouncing listener filters rapid repeat taps before forwarding them to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTestToneBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.swap_btn, "field 'mSwapBtn' and method 'onClickSwapBtn'");
    target.mSwapBtn = Utils.castView(view, R.id.swap_btn, "field 'mSwapBtn'", Button.class);
    viewSwapBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSwapBtn();
      }
    });
    // Only a click binding: the view is not cast, so double_btn can be any View type.
    view = Utils.findRequiredView(source, R.id.double_btn, "method 'onDoubleClicked'");
    viewDoubleBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoubleClicked();
      }
    });
    // Like the double button, stereo_btn has no field and only forwards clicks to onStereoClicked.
    view = Utils.findRequiredView(source, R.id.stereo_btn, "method 'onStereoClicked'");
    viewStereoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStereoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BtMcChangeSoundFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpeakerModeImg = null;
    target.mLSpeakerLabel = null;
    target.mLSpeakerImg = null;
    target.mLSpeakerName = null;
    target.mRSpeakerLabel = null;
    target.mRSpeakerImg = null;
    target.mRSpeakerName = null;
    target.doubleRadioBtn = null;
    target.stereoRadioBtn = null;
    target.mTestToneBtn = null;
    target.mSwapBtn = null;

    // Listeners are removed after the fields are cleared, using the views stored here rather than
    // the target fields, which are now null.
    viewTestToneBtn.setOnClickListener(null);
    viewTestToneBtn = null;
    viewSwapBtn.setOnClickListener(null);
    viewSwapBtn = null;
    viewDoubleBtn.setOnClickListener(null);
    viewDoubleBtn = null;
    viewStereoBtn.setOnClickListener(null);
    viewStereoBtn = null;
  }
}
