/*
 * Binds an InformIAFragment to its layout. learnMore is both stored as mLearnMore and made
 * clickable, calling onLearnMoreAboutApp. The two description TextViews are stored, and the yes
 * button calls onClickYesButton. Both handlers here take no argument, so the clicked view is never
 * cast. unbind reverses every step and may run once.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InformIAFragment_ViewBinding implements Unbinder {
    private InformIAFragment target;

    public InformIAFragment_ViewBinding(InformIAFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click binding; castView then checks that the
        // view is a TextView.
        view = Utils.findRequiredView(source, R.id.learnMore, "field 'mLearnMore' and method 'onLearnMoreAboutApp'");
        target.mLearnMore = Utils.castView(view, R.id.learnMore, "field 'mLearnMore'", TextView.class);
        learnMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view p0 is ignored because the handler takes no parameters.
                target.onLearnMoreAboutApp();
            }
        });
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mDescription2 = Utils.findRequiredViewAsType(source, R.id.description2, "field 'mDescription2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_yes, "method 'onClickYesButton'");
        yesButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickYesButton();
            }
        });
    }

    @Override
    public void unbind() {
        InformIAFragment target = this.target;
        // Throws on a second unbind, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLearnMore = null;
        target.mDescription = null;
        target.mDescription2 = null;

        learnMoreView.setOnClickListener(null);
        learnMoreView = null;
        yesButtonView.setOnClickListener(null);
        yesButtonView = null;
    }

    /**
     * Clickable views retained so unbind can detach their listeners.
     */
    private View learnMoreView;
    private View yesButtonView;
}
