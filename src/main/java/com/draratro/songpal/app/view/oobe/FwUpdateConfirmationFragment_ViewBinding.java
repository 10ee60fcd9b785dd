/*
 * Binds a FwUpdateConfirmationFragment to its layout. The TextView with id tv becomes mTV, and the
 * OK button sends debounced clicks to onClickOk with the tapped Button. unbind clears both and
 * throws if repeated.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateConfirmationFragment_ViewBinding implements Unbinder {
    private FwUpdateConfirmationFragment target;

    public FwUpdateConfirmationFragment_ViewBinding(FwUpdateConfirmationFragment target, View source) {
        this.target = target;

        View view;
        // Throws if tv is missing or is not a TextView.
        target.mTV = Utils.findRequiredViewAsType(source, R.id.tv, "field 'mTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk(Utils.castParam(p0, "doClick", 0, "onClickOk", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        FwUpdateConfirmationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTV = null;

        // Removing the listener ends the button's hold on the fragment.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

    private View okButtonView;
}
