/*
 * Binds a DeviceBtParingGuideFragment to its layout. The help link TextView is stored in the
 * fragment, and the previous and next buttons get debounced listeners that call onClickPrev and
 * onClickNext with the clicked Button. unbind clears the field, detaches both listeners and
 * refuses to run twice.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceBtParingGuideFragment_ViewBinding implements Unbinder {
    private DeviceBtParingGuideFragment target;

    public DeviceBtParingGuideFragment_ViewBinding(DeviceBtParingGuideFragment target, View source) {
        this.target = target;

        View view;
        target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_previous, "method 'onClickPrev'");
        prevButtonView = view;
        // DebouncingOnClickListener ignores clicks that follow a previous one too closely, so a
        // double tap does not fire the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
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
        DeviceBtParingGuideFragment target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHelplink = null;

        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }

    /**
     * Kept only so unbind can remove the listeners, which hold the fragment.
     */
    private View prevButtonView;
    private View nextButtonView;
}
