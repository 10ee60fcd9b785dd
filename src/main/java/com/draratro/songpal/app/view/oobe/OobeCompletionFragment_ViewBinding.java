/*
 * Binds an OobeCompletionFragment to its layout by giving done_button a debounced listener that
 * calls onClickDone, which takes no argument. unbind clears the target and the listener and throws
 * on a second call.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OobeCompletionFragment_ViewBinding implements Unbinder {
    private OobeCompletionFragment target;

    public OobeCompletionFragment_ViewBinding(OobeCompletionFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.done_button, "method 'onClickDone'");
        doneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is unused because onClickDone has no parameters.
                target.onClickDone();
            }
        });
    }

    @Override
    public void unbind() {
        // No fragment fields were bound, so the field is checked and cleared in place.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        doneButtonView.setOnClickListener(null);
        doneButtonView = null;
    }

    private View doneButtonView;
}
