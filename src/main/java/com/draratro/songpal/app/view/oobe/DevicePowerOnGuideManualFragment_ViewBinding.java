/*
 * Binds a DevicePowerOnGuideManualFragment to its layout. It stores the help link TextView and
 * routes debounced clicks on the previous and next buttons to onClickPrev and onClickNext. Both
 * clicks pass the tapped view cast to Button. unbind undoes the field and both listeners and may
 * run only once.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DevicePowerOnGuideManualFragment_ViewBinding implements Unbinder {
    private DevicePowerOnGuideManualFragment target;

    public DevicePowerOnGuideManualFragment_ViewBinding(DevicePowerOnGuideManualFragment target,
            View source) {
        this.target = target;

        View view;
        // This lookup comes before the buttons, so a missing help link fails the binding before
        // any listener is attached.
        target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_previous, "method 'onClickPrev'");
        prevButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam throws if the view with id button_previous is not a Button.
                target.onClickPrev(Utils.castParam(p0, "doClick", 0, "onClickPrev", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_next, "method 'onClickNext'");
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext(Utils.castParam(p0, "doClick", 0, "onClickNext", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        DevicePowerOnGuideManualFragment target = this.target;
        // Guards against a second unbind, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHelplink = null;

        // Listeners are removed after the field is cleared. Each one captures the fragment, so
        // leaving them would keep it reachable from the buttons.
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }

    private View prevButtonView;
    private View nextButtonView;
}
