/*
 * Binds an NfcStatusFragment to its layout. mHelplink receives the help link TextView, the
 * previous button calls onClickPrev and the yes button calls onClickYes. Each button uses a
 * debounced listener that passes the tapped view cast to Button. unbind clears the field and both
 * listeners and may run once.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NfcStatusFragment_ViewBinding implements Unbinder {
    private NfcStatusFragment target;

    public NfcStatusFragment_ViewBinding(NfcStatusFragment target, View source) {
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
        // Uses button_yes rather than button_next, so the layout must define that id or binding
        // throws.
        view = Utils.findRequiredView(source, R.id.button_yes, "method 'onClickYes'");
        yesButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickYes(Utils.castParam(p0, "doClick", 0, "onClickYes", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        NfcStatusFragment target = this.target;
        // target is the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHelplink = null;

        // Removing each listener drops that button's reference to the fragment.
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        yesButtonView.setOnClickListener(null);
        yesButtonView = null;
    }

    private View prevButtonView;
    private View yesButtonView;
}
