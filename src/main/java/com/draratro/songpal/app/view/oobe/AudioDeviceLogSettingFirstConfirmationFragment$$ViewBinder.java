package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.OoBEIndicator;

/**
 * Wires the fragment's views and click handlers. Every view is looked up with findRequiredView, so
 * a layout missing any of these ids fails at bind time.
 */
public class AudioDeviceLogSettingFirstConfirmationFragment$$ViewBinder<T extends AudioDeviceLogSettingFirstConfirmationFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.imading_setting_link, "field 'mPPLink' and method 'onClickTextLink'");
        target.mPPLink = (TextView) finder.castView(view, R.id.imading_setting_link, "field 'mPPLink'");
        // The debouncing listener drops repeat taps that come in quick succession, so a double tap
        // on the link sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTextLink();
            }
        });
        target.mMsgTextUp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.first_TV_Present_Line1, "field 'mMsgTextUp'"), R.id.first_TV_Present_Line1, "field 'mMsgTextUp'");
        target.mMsgTextDown = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.first_TV_Present_Line2, "field 'mMsgTextDown'"), R.id.first_TV_Present_Line2, "field 'mMsgTextDown'");
        target.mRadioButtonConsent = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.first_RB_description_imading1, "field 'mRadioButtonConsent'"), R.id.first_RB_description_imading1, "field 'mRadioButtonConsent'");
        target.mRadioButtonNotConsent = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.first_RB_description_imading2, "field 'mRadioButtonNotConsent'"), R.id.first_RB_description_imading2, "field 'mRadioButtonNotConsent'");
        // The same local is reused for the Next view. mNextButton is kept as a plain View and is
        // cast to Button only for the click parameter.
        view = (View) finder.findRequiredView(source, R.id.first_BT_next, "field 'mNextButton' and method 'onClickNext'");
        target.mNextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext((Button) finder.castParam(p0, "doClick", 0, "onClickNext", 0));
            }
        });
        target.mIndicator = (OoBEIndicator) finder.castView((View) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'"), R.id.indicator, "field 'mIndicator'");
        ((View) finder.findRequiredView(source, R.id.consent_area, "method 'onClickAgree'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAgree(p0);
            }
        });
        ((View) finder.findRequiredView(source, R.id.not_consent_area, "method 'onClickNotAgree'")).setOnClickListener(new DebouncingOnClickListener() {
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
    public void unbind(T target) {
        target.mPPLink = null;
        target.mMsgTextUp = null;
        target.mMsgTextDown = null;
        target.mRadioButtonConsent = null;
        target.mRadioButtonNotConsent = null;
        target.mNextButton = null;
        target.mIndicator = null;
    }
}
