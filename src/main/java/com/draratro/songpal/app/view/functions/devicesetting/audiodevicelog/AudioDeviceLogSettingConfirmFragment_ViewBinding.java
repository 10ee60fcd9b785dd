/*
 * Connects AudioDeviceLogSettingConfirmFragment to its layout. The link, the two message texts,
 * the consent and non-consent radio buttons, the next button and the OoBE indicator become fields,
 * and the link, next, agree and not-agree views get debounced click handlers. Most views are
 * looked up by named resource ids from R, while the agree and not-agree views use fixed integers.
 * unbind clears the seven fields and the target, so a second call throws.
 */
package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import android.view.View;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import com.draratro.songpal.app.widget.OoBEIndicator;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class AudioDeviceLogSettingConfirmFragment_ViewBinding implements Unbinder {
    private AudioDeviceLogSettingConfirmFragment target;

    public AudioDeviceLogSettingConfirmFragment_ViewBinding(final AudioDeviceLogSettingConfirmFragment target, View source) {
        this.target = target;


        View view;
        // Looked up once and used both as the field and as the click source.
        view = Utils.findRequiredView(source, R.id.device_setting_device_log_link, "field 'mPPLink' and method 'onClickTextLink'");
        target.mPPLink = Utils.castView(view, R.id.device_setting_device_log_link, "field 'mPPLink'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onClickTextLink takes no argument, so the clicked view is not passed on.
                target.onClickTextLink();
            }
        });

        // Views without handlers are found and cast in one expression; a missing id or a wrong
        // type throws with the field name in the message.
        target.mMsgTextUp = Utils.castView(Utils.findRequiredView(source, R.id.device_setting_device_log_message_top, "field 'mMsgTextUp'"), R.id.device_setting_device_log_message_top, "field 'mMsgTextUp'", TextView.class);
        target.mMsgTextDown = Utils.castView(Utils.findRequiredView(source, R.id.device_setting_device_log_message_bottom, "field 'mMsgTextDown'"), R.id.device_setting_device_log_message_bottom, "field 'mMsgTextDown'", TextView.class);
        target.mRadioButtonConsent = Utils.castView(Utils.findRequiredView(source, R.id.device_setting_device_log_confirm_radio_button, "field 'mRadioButtonConsent'"), R.id.device_setting_device_log_confirm_radio_button, "field 'mRadioButtonConsent'", RadioButton.class);
        target.mRadioButtonNotConsent = Utils.castView(Utils.findRequiredView(source, R.id.device_setting_device_log_not_confirm_radio_button, "field 'mRadioButtonNotConsent'"), R.id.device_setting_device_log_not_confirm_radio_button, "field 'mRadioButtonNotConsent'", RadioButton.class);

        view = Utils.findRequiredView(source, R.id.device_setting_device_log_next_button, "field 'mNextButton' and method 'onClickNext'");
        // Stored uncast as a View; only the click path casts it to Button for onClickNext.
        target.mNextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext(Utils.castParam(p0, "doClick", 0, "onClickNext", 0, Button.class));
            }
        });

        // The indicator must be an OoBEIndicator, or the cast throws at bind time.
        target.mIndicator = Utils.castView(Utils.findRequiredView(source, R.id.device_setting_device_log_indicator, "field 'mIndicator'"), R.id.device_setting_device_log_indicator, "field 'mIndicator'", OoBEIndicator.class);

        // These views only get handlers and no field is set, so unbind leaves them alone.
        view = Utils.findRequiredView(source, 2131689675, "method 'onClickAgree'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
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
        AudioDeviceLogSettingConfirmFragment target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind throws instead of
        // touching the fragment again.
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
