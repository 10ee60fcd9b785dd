/*
 * Binds an InformGhaSetupFragment to its layout. The never_show_checkbox CheckBox is stored in
 * mNeverShowCheckbox, and the yes and no buttons forward debounced clicks to onClickYesButton and
 * onClickNoButton with the tapped Button. unbind reverses the field and both listeners and throws
 * if called again.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InformGhaSetupFragment_ViewBinding implements Unbinder {
    private InformGhaSetupFragment target;

    public InformGhaSetupFragment_ViewBinding(InformGhaSetupFragment target, View source) {
        this.target = target;

        View view;
        // The fragment reads this checkbox through the field; the binding adds no listener to it.
        target.mNeverShowCheckbox = Utils.findRequiredViewAsType(source, R.id.never_show_checkbox, "field 'mNeverShowCheckbox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.button_yes, "method 'onClickYesButton'");
        yesButtonView = view;
        // Debouncing drops a click that arrives too soon after another, so a rapid double tap does
        // not run the yes handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickYesButton(Utils.castParam(p0, "doClick", 0, "onClickYesButton", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_no, "method 'onClickNoButton'");
        noButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNoButton(Utils.castParam(p0, "doClick", 0, "onClickNoButton", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        InformGhaSetupFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNeverShowCheckbox = null;

        // Both buttons' listeners hold the fragment, and clearing them means the buttons no longer
        // reach it.
        yesButtonView.setOnClickListener(null);
        yesButtonView = null;
        noButtonView.setOnClickListener(null);
        noButtonView = null;
    }

    private View yesButtonView;
    private View noButtonView;
}
