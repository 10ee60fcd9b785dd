/*
 * Binds a FwUpdateStartFailureFragment to its layout. The error_message TextView goes into
 * mErrorMessage, and the OK button's debounced clicks reach onClickOk. unbind clears both and
 * rejects a second call.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateStartFailureFragment_ViewBinding implements Unbinder {
    private FwUpdateStartFailureFragment target;

    public FwUpdateStartFailureFragment_ViewBinding(FwUpdateStartFailureFragment target, View source) {
        this.target = target;

        View view;
        // Fails at bind time if error_message is absent or is not a TextView.
        target.mErrorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessage'", TextView.class);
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
        FwUpdateStartFailureFragment target = this.target;
        // A null target means this binding was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mErrorMessage = null;

        // The listener references the fragment, so it is removed before the view reference is
        // dropped.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

    private View okButtonView;
}
