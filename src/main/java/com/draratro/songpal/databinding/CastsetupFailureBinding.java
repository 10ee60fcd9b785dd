/*
 * Binds the R.layout.t0 layout, whose RelativeLayout root must contain the view with R.id.w9, and
 * wraps that view in a nested next-button binding. inflate builds the view and calls bind, which
 * returns the binding or throws a NullPointerException naming R.id.w9.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CastsetupFailureBinding implements ViewBinding {
    /**
     * bind casts its argument to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    public final CommonNextButtonLayoutBinding nextButton;
    
    private CastsetupFailureBinding(RelativeLayout rootView, CommonNextButtonLayoutBinding nextButton) {
        this.rootView = rootView;
        this.nextButton = nextButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static CastsetupFailureBinding bind(
            View view
    ) {
        // With only one required child, the ID is kept in a single local variable and the failure
        // is handled in an explicit else, not by falling through nested ifs.
        int nextButtonId = R.id.w9;
        View nextButton = ViewBindings.findChildViewById(view, nextButtonId);
        if(nextButton != null) {
            // The nested bind can throw on its own missing children even though R.id.w9 was found.
            return new CastsetupFailureBinding((RelativeLayout)view, CommonNextButtonLayoutBinding.bind(nextButton));
        } else {
            // Resolved only on failure, so the resource lookup costs nothing when the view is
            // present.
            String resourceName = view.getResources().getResourceName(nextButtonId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }

    public static CastsetupFailureBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static CastsetupFailureBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Inflated unattached so bind receives the layout root; if attachToParent is true, parent
        // must be non-null for addView.
        view = inflater.inflate(R.layout.t0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
