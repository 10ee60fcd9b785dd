package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.OoBEIndicator;

/**
 * Wires the fragment's views and click handlers. Every view is looked up with findRequiredView, so
 * a layout missing any of these ids fails at bind time.
 */
public class AudioDeviceLogSettingFirstConfirmationFragment_ViewBinding implements Unbinder {
    private AudioDeviceLogSettingFirstConfirmationFragment target;

    public AudioDeviceLogSettingFirstConfirmationFragment_ViewBinding(final AudioDeviceLogSettingFirstConfirmationFragment target, View source) {
        this.target = target;


        View view = (View) Utils.findRequiredView(source, R.id.imading_setting_link, "field 'mPPLink' and method 'onClickTextLink'");
        target.mPPLink = (TextView) Utils.castView(view, R.id.imading_setting_link, "field 'mPPLink'", TextView.class);
        // The debouncing listener drops repeat taps that come in quick succession, so a double tap
        // on the link sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTextLink();
            }
        });
        target.mMsgTextUp = (TextView) Utils.castView((View) Utils.findRequiredView(source, R.id.first_TV_Present_Line1, "field 'mMsgTextUp'"), R.id.first_TV_Present_Line1, "field 'mMsgTextUp'", TextView.class);
        target.mMsgTextDown = (TextView) Utils.castView((View) Utils.findRequiredView(source, R.id.first_TV_Present_Line2, "field 'mMsgTextDown'"), R.id.first_TV_Present_Line2, "field 'mMsgTextDown'", TextView.class);
        target.mRadioButtonConsent = (RadioButton) Utils.castView((View) Utils.findRequiredView(source, R.id.first_RB_description_imading1, "field 'mRadioButtonConsent'"), R.id.first_RB_description_imading1, "field 'mRadioButtonConsent'", RadioButton.class);
        target.mRadioButtonNotConsent = (RadioButton) Utils.castView((View) Utils.findRequiredView(source, R.id.first_RB_description_imading2, "field 'mRadioButtonNotConsent'"), R.id.first_RB_description_imading2, "field 'mRadioButtonNotConsent'", RadioButton.class);
        // The same local is reused for the Next view. mNextButton is kept as a plain View and is
        // cast to Button only for the click parameter.
        view = (View) Utils.findRequiredView(source, R.id.first_BT_next, "field 'mNextButton' and method 'onClickNext'");
        target.mNextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext((Button) Utils.castParam(p0, "doClick", 0, "onClickNext", 0, Button.class));
            }
        });
        target.mIndicator = (OoBEIndicator) Utils.castView((View) Utils.findRequiredView(source, R.id.indicator, "field 'mIndicator'"), R.id.indicator, "field 'mIndicator'", OoBEIndicator.class);
        ((View) Utils.findRequiredView(source, R.id.consent_area, "method 'onClickAgree'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAgree(p0);
            }
        });
        ((View) Utils.findRequiredView(source, R.id.not_consent_area, "method 'onClickNotAgree'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNotAgree(p0);
            }
        });
    }

    /**
     * Only the fields are cleared here. The click listeners stay attached to the views.
     */
    @Override
    public void unbind() {
        AudioDeviceLogSettingFirstConfirmationFragment target = this.target;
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
