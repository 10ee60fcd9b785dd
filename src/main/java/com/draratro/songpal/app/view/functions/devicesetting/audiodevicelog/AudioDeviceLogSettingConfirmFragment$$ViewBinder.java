package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

/**
 * Binds the fragment's views and click handlers. Every id uses findRequiredView, so a layout
 * lacking any of them fails at bind time.
 */
public class AudioDeviceLogSettingConfirmFragment$$ViewBinder<T extends AudioDeviceLogSettingConfirmFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.device_setting_device_log_link, "field 'mPPLink' and method 'onClickTextLink'");
        target.mPPLink = finder.castView(view, R.id.device_setting_device_log_link, "field 'mPPLink'");
        // DebouncingOnClickListener drops further clicks until it re-arms, limiting repeated
        // status requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTextLink();
            }
        });

        target.mMsgTextUp = finder.castView(finder.findRequiredView(source, R.id.device_setting_device_log_message_top, "field 'mMsgTextUp'"), R.id.device_setting_device_log_message_top, "field 'mMsgTextUp'");
        target.mMsgTextDown = finder.castView(finder.findRequiredView(source, R.id.device_setting_device_log_message_bottom, "field 'mMsgTextDown'"), R.id.device_setting_device_log_message_bottom, "field 'mMsgTextDown'");
        target.mRadioButtonConsent = finder.castView(finder.findRequiredView(source, R.id.device_setting_device_log_confirm_radio_button, "field 'mRadioButtonConsent'"), R.id.device_setting_device_log_confirm_radio_button, "field 'mRadioButtonConsent'");
        target.mRadioButtonNotConsent = finder.castView(finder.findRequiredView(source, R.id.device_setting_device_log_not_confirm_radio_button, "field 'mRadioButtonNotConsent'"), R.id.device_setting_device_log_not_confirm_radio_button, "field 'mRadioButtonNotConsent'");

        view = finder.findRequiredView(source, R.id.device_setting_device_log_next_button, "field 'mNextButton' and method 'onClickNext'");
        // Stored without a cast because the field is a plain View.
        target.mNextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onClickNext takes a Button, so castParam fails if this view is not one.
                target.onClickNext(finder.castParam(p0, "doClick", 0, "onClickNext", 0));
            }
        });

        target.mIndicator = finder.castView(finder.findRequiredView(source, R.id.device_setting_device_log_indicator, "field 'mIndicator'"), R.id.device_setting_device_log_indicator, "field 'mIndicator'");

        // These two ids get click handlers only, no fields.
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

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay on the views.
        target.mPPLink = null;
        target.mMsgTextUp = null;
        target.mMsgTextDown = null;
        target.mRadioButtonConsent = null;
        target.mRadioButtonNotConsent = null;
        target.mNextButton = null;
        target.mIndicator = null;
    }
}
