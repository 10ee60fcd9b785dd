/*
 * Binds the mode image and the left and right speaker images, labels and names into the fragment,
 * and routes taps on the test tone and swap buttons to their handlers. Unlike
 * BtMcChangeSoundFragment_ViewBinding, it has no double or stereo controls and no radio buttons.
 * Unbind nulls all nine fields, then detaches both click listeners through the views kept here.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BtSpChangeSoundFragment_ViewBinding implements Unbinder {
  private BtSpChangeSoundFragment target;

  private View viewTestToneBtn;

  private View viewSwapBtn;

  public BtSpChangeSoundFragment_ViewBinding(final BtSpChangeSoundFragment target,
      View source) {
    this.target = target;

    View view;
    // The mode image, test tone button and swap button are looked up by integer literals instead
    // of R.id constants, so these values must match the ids in the layout this view was inflated
    // from.
    target.mSpeakerModeImg = Utils.findRequiredViewAsType(source, 2131297497, "field 'mSpeakerModeImg'", ImageView.class);
    target.mLSpeakerLabel = Utils.findRequiredViewAsType(source, R.id.l_speaker_label, "field 'mLSpeakerLabel'", ImageView.class);
    target.mLSpeakerImg = Utils.findRequiredViewAsType(source, R.id.l_speaker_img, "field 'mLSpeakerImg'", ImageView.class);
    target.mLSpeakerName = Utils.findRequiredViewAsType(source, R.id.l_speaker_name, "field 'mLSpeakerName'", TextView.class);
    target.mRSpeakerLabel = Utils.findRequiredViewAsType(source, R.id.r_speaker_label, "field 'mRSpeakerLabel'", ImageView.class);
    target.mRSpeakerImg = Utils.findRequiredViewAsType(source, R.id.r_speaker_img, "field 'mRSpeakerImg'", ImageView.class);
    target.mRSpeakerName = Utils.findRequiredViewAsType(source, R.id.r_speaker_name, "field 'mRSpeakerName'", TextView.class);
    // One lookup feeds both the field, after castView checks that it is a Button, and the click
    // binding.
    view = Utils.findRequiredView(source, 2131297499, "field 'mTestToneBtn' and method 'onClickTestToneBtn'");
    target.mTestToneBtn = Utils.castView(view, 2131297499, "field 'mTestToneBtn'", Button.class);
    viewTestToneBtn = view;
    // Debounced, so rapid repeat taps are filtered before they reach onClickTestToneBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTestToneBtn();
      }
    });
    view = Utils.findRequiredView(source, 2131297498, "field 'mSwapBtn' and method 'onClickSwapBtn'");
    target.mSwapBtn = Utils.castView(view, 2131297498, "field 'mSwapBtn'", Button.class);
    viewSwapBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSwapBtn();
      }
    });
  }

  @Override
  public void unbind() {
    BtSpChangeSoundFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpeakerModeImg = null;
    target.mLSpeakerLabel = null;
    target.mLSpeakerImg = null;
    target.mLSpeakerName = null;
    target.mRSpeakerLabel = null;
    target.mRSpeakerImg = null;
    target.mRSpeakerName = null;
    target.mTestToneBtn = null;
    target.mSwapBtn = null;

    // The stored views let the listeners be removed after the target's button fields are already
    // null.
    viewTestToneBtn.setOnClickListener(null);
    viewTestToneBtn = null;
    viewSwapBtn.setOnClickListener(null);
    viewSwapBtn = null;
  }
}
