/*
 * Binds the R.layout.q0 layout by giving typed references to four required children and one
 * optional RelativeLayout that may be null. inflate builds the view and calls bind, which first
 * reads the optional R.id.N1 and then checks R.id.c2, R.id.d2, R.id.g2 and R.id.w9 in that order.
 * The first missing required view raises a NullPointerException naming it, and the last one is
 * wrapped in a nested next-button binding.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CastsetupCompletionBinding implements ViewBinding {
    /**
     * bind casts its argument to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    /**
     * Null when R.id.N1 is absent, since its lookup has no null check.
     */
    public final RelativeLayout contentLayout;

    public final CommonNextButtonLayoutBinding nextButton;

    public final TextView detailText;

    public final TextView messageText;

    public final TextView titleText;
    
    private CastsetupCompletionBinding(RelativeLayout rootView, RelativeLayout contentLayout, TextView titleText, TextView messageText, TextView detailText, CommonNextButtonLayoutBinding nextButton) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.messageText = messageText;
        this.detailText = detailText;
        this.nextButton = nextButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static CastsetupCompletionBinding bind(
            View view
    ) {
        // Left unassigned until after the optional lookup, which uses R.id.N1 directly, so id
        // never holds R.id.N1 and a failure message never names it.
        int id;
        // Optional view: may be absent in some layout variants
        RelativeLayout contentLayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.N1);
        
        id = R.id.c2;
        
        // e.g. if R.id.c2 is missing, id stays R.id.c2 and the exception names that resource.
        TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
        if(titleText != null) {
            id = R.id.d2;
            
            TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
            if(messageText != null) {
                id = R.id.g2;
                
                TextView detailText = (TextView)ViewBindings.findChildViewById(view, id);
                if(detailText != null) {
                    id = R.id.w9;
                    
                    View nextButton = ViewBindings.findChildViewById(view, id);
                    if(nextButton != null) {
                        // Built only after the three text views are found, and it can throw on the
                        // included layout's own missing children.
                        CommonNextButtonLayoutBinding nextButtonBinding = CommonNextButtonLayoutBinding.bind(nextButton);
                        
                        // contentLayout may still be null here, while the other four references
                        // are non-null.
                        return new CastsetupCompletionBinding((RelativeLayout)view, contentLayout, titleText, messageText, detailText, nextButtonBinding);
                    }
                }
            }
        }
        
        // Reached only from a failed required lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CastsetupCompletionBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static CastsetupCompletionBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Inflated unattached so bind receives the layout root; if attachToParent is true, parent
        // must be non-null.
        view = inflater.inflate(R.layout.q0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
