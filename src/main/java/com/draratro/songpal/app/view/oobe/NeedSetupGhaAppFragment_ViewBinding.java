/*
 * Binds a NeedSetupGhaAppFragment to its layout by attaching debounced listeners to do_setup and
 * do_not_setup. These call onClickDoSetup and onClickDoNotSetup with the tapped view cast to
 * Button. No fragment fields are filled, so unbind only clears the target and the two listeners.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NeedSetupGhaAppFragment_ViewBinding implements Unbinder {
    private NeedSetupGhaAppFragment target;

    public NeedSetupGhaAppFragment_ViewBinding(NeedSetupGhaAppFragment target, View source) {
        this.target = target;

        View view;
        // Throws if do_setup is absent, naming onClickDoSetup in the message.
        view = Utils.findRequiredView(source, R.id.do_setup, "method 'onClickDoSetup'");
        doSetupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDoSetup(Utils.castParam(p0, "doClick", 0, "onClickDoSetup", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.do_not_setup, "method 'onClickDoNotSetup'");
        doNotSetupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDoNotSetup(Utils.castParam(p0, "doClick", 0, "onClickDoNotSetup", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the field directly, which suffices because no fragment fields need nulling once
        // target is cleared; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        doSetupView.setOnClickListener(null);
        doSetupView = null;
        doNotSetupView.setOnClickListener(null);
        doNotSetupView = null;
    }

    /**
     * Both views are kept solely so unbind can detach their listeners.
     */
    private View doSetupView;
    private View doNotSetupView;
}
