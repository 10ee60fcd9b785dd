/*
 * Binds an NfcTouchGuideFragment to its layout. It stores the help link TextView and routes
 * debounced previous-button clicks to onClickPrev with the tapped Button. unbind clears both and
 * throws if called twice.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NfcTouchGuideFragment_ViewBinding implements Unbinder {
    private NfcTouchGuideFragment target;

    public NfcTouchGuideFragment_ViewBinding(NfcTouchGuideFragment target, View source) {
        this.target = target;

        View view;
        target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
        // Only a previous button is bound, but the layout must still contain button_previous or
        // binding throws.
        view = Utils.findRequiredView(source, R.id.button_previous, "method 'onClickPrev'");
        prevButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPrev(Utils.castParam(p0, "doClick", 0, "onClickPrev", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        NfcTouchGuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHelplink = null;

        // The listener captures the fragment, so it is removed before the view reference is
        // dropped.
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
    }

    private View prevButtonView;
}
