/*
 * Binds the R.layout.l0 layout by giving typed references to six required children, one of them a
 * nested previous-button binding. Either inflate method builds the view and passes it to bind, or
 * a caller can call bind directly on an existing view. bind looks the IDs up in a fixed order,
 * stops at the first one missing and throws an exception naming it, so a returned binding has no
 * null fields.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BtpairingNfctouchLayoutBinding implements ViewBinding {
    /**
     * bind casts the view it receives to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    public final FrameLayout contentFrame;

    public final CommonPrevButtonLayoutBinding prevButton;

    /**
     * Kept as a plain View because bind does no cast for R.id.N1 here, so any view type is
     * accepted for it.
     */
    public final View touchView;

    public final ImageView touchImage;

    public final TextView titleText;

    public final TextView messageText;
    
    /**
     * Private, so only bind creates instances, after every reference has been checked for null.
     */
    private BtpairingNfctouchLayoutBinding(RelativeLayout rootView, TextView titleText, View touchView, FrameLayout contentFrame, TextView messageText, ImageView touchImage, CommonPrevButtonLayoutBinding prevButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.touchView = touchView;
        this.contentFrame = contentFrame;
        this.messageText = messageText;
        this.touchImage = touchImage;
        this.prevButton = prevButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static BtpairingNfctouchLayoutBinding bind(
            View view
    ) {
        // id holds the ID being searched, so if R.id.x9 is missing, id still equals R.id.x9 when
        // the exception below is built.
        int id;
        id = R.id.L1;
        
        TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
        if(titleText != null) {
            id = R.id.N1;
            
            View touchView = ViewBindings.findChildViewById(view, id);
            if(touchView != null) {
                id = R.id.b4;
                
                FrameLayout contentFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(contentFrame != null) {
                    id = R.id.L5;
                    
                    TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
                    if(messageText != null) {
                        id = R.id.x9;
                        
                        ImageView touchImage = (ImageView)ViewBindings.findChildViewById(view, id);
                        if(touchImage != null) {
                            id = R.id.Ca;
                            
                            View prevButton = ViewBindings.findChildViewById(view, id);
                            if(prevButton != null) {
                                // The nested bind runs only after the five earlier children are
                                // found, and it can throw on its own missing children.
                                CommonPrevButtonLayoutBinding prevButtonBinding = CommonPrevButtonLayoutBinding.bind(prevButton);

                                // Reached only when all six lookups have succeeded.
                                return new BtpairingNfctouchLayoutBinding((RelativeLayout)view, titleText, touchView, contentFrame, messageText, touchImage, prevButtonBinding);
                            }
                        }
                    }
                }
            }
        }
        
        // Any lookup that returns null lands here, and the message names the resource left in id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static BtpairingNfctouchLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        // With no parent, the root's XML layout params are not resolved against a container.
        return inflate(inflater, null, false);
    }
    
    public static BtpairingNfctouchLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Inflates without attaching so the layout root is returned for bind; if attachToParent is
        // true, parent must be non-null when it is added below.
        view = inflater.inflate(R.layout.l0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
