/*
 * Connects a DevicePowerOnGuideNfcFragment with its inflated layout. mHelplink receives the help
 * link TextView, and the previous and next buttons get debounced listeners that call onClickPrev
 * and onClickNext. The constructor throws if any of the three views is absent, and unbind reverses
 * every step.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DevicePowerOnGuideNfcFragment_ViewBinding implements Unbinder {
    private DevicePowerOnGuideNfcFragment target;

    /**
     * source must be a root that contains helplink, button_previous and button_next, since all
     * three ids are searched beneath it.
     */
    public DevicePowerOnGuideNfcFragment_ViewBinding(DevicePowerOnGuideNfcFragment target,
                                                     View source) {
        this.target = target;

        View view;
        target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_previous, "method 'onClickPrev'");
        prevButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPrev(Utils.castParam(p0, "doClick", 0, "onClickPrev", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_next, "method 'onClickNext'");
        nextButtonView = view;
        // Same pattern as the previous button; the handler receives the clicked view cast to
        // Button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext(Utils.castParam(p0, "doClick", 0, "onClickNext", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        DevicePowerOnGuideNfcFragment target = this.target;
        // unbind is single-use: once target is null, any further call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHelplink = null;

        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }

    /**
     * Held so unbind can reach the buttons after construction.
     */
    private View prevButtonView;
    private View nextButtonView;
}
