/*
 * Binds the R.layout.r0 layout by giving typed references to three required children: a
 * RelativeLayout, a FrameLayout and a nested OK-button binding. inflate builds the view and calls
 * bind, which checks R.id.N1, R.id.e2 and R.id.J9 in order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CastsetupConfirmationBinding implements ViewBinding {
    /**
     * bind casts the view it receives to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    /**
     * In this layout, R.id.N1 must be a RelativeLayout, or the cast in bind throws
     * ClassCastException.
     */
    public final RelativeLayout contentLayout;

    public final FrameLayout contentFrame;

    public final CommonOkButtonLayoutBinding okButton;
    
    private CastsetupConfirmationBinding(RelativeLayout rootView, RelativeLayout contentLayout, FrameLayout contentFrame, CommonOkButtonLayoutBinding okButton) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.contentFrame = contentFrame;
        this.okButton = okButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static CastsetupConfirmationBinding bind(
            View view
    ) {
        int id;
        // id tracks the current lookup; if R.id.e2 is missing, id equals R.id.e2 when the
        // exception is built.
        id = R.id.N1;
        
        RelativeLayout contentLayout = (RelativeLayout)ViewBindings.findChildViewById(view, id);
        if(contentLayout != null) {
            id = R.id.e2;
            
            FrameLayout contentFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if(contentFrame != null) {
                id = R.id.J9;
                
                View okButton = ViewBindings.findChildViewById(view, id);
                if(okButton != null) {
                    // The nested bind can throw on its own missing children even after R.id.J9
                    // itself was found.
                    CommonOkButtonLayoutBinding okButtonBinding = CommonOkButtonLayoutBinding.bind(okButton);
                    
                    // Reached only when all three lookups succeeded.
                    return new CastsetupConfirmationBinding((RelativeLayout)view, contentLayout, contentFrame, okButtonBinding);
                }
            }
        }
        
        // getResourceName turns the failing id into a name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CastsetupConfirmationBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static CastsetupConfirmationBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Not attached during inflation, so the returned view is the layout root; parent must be
        // non-null when attachToParent is true.
        view = inflater.inflate(R.layout.r0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
