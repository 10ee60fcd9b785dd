/*
 * Binds a FwUpdateStartExecutionFragment to its layout. It fills mTV1 and mTV2 from the tv1 and
 * tv2 TextViews and routes debounced OK-button clicks to onClickOk. unbind nulls both text fields,
 * detaches the listener and allows only one call.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateStartExecutionFragment_ViewBinding implements Unbinder {
    private FwUpdateStartExecutionFragment target;

    public FwUpdateStartExecutionFragment_ViewBinding(FwUpdateStartExecutionFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws on a missing or wrongly typed view, so a layout lacking tv2 fails
        // after mTV1 has already been set.
        target.mTV1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'mTV1'", TextView.class);
        target.mTV2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'mTV2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is cast to Button before the handler runs; any other type
                // throws.
                target.onClickOk(Utils.castParam(p0, "doClick", 0, "onClickOk", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        FwUpdateStartExecutionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTV1 = null;
        target.mTV2 = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

    /**
     * Only the clickable view is kept, since unbind must reach it to remove its listener.
     */
    private View okButtonView;
}
