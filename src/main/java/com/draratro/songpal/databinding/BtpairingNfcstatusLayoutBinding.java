/*
 * Binds the R.layout.k0 layout by giving typed references to eight required children, including
 * two nested button bindings for the views with R.id.Ca and R.id.jf. inflate creates the view
 * without attaching it, optionally adds it to a parent, then hands it to bind. bind checks the
 * children one at a time in a fixed order, and each lookup runs only if the previous one
 * succeeded. The first missing child ends the chain with a NullPointerException naming its
 * resource, so a returned binding has every field set.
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

public final class BtpairingNfcstatusLayoutBinding implements ViewBinding {
    /**
     * bind casts its argument to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    public final RelativeLayout contentLayout;

    public final FrameLayout contentFrame;

    public final ImageView nfcImage;

    /**
     * Nested binding for the view with R.id.jf; it is built by CommonYesButtonBinding.bind only
     * after every earlier child has been found.
     */
    public final CommonYesButtonBinding yesButton;

    public final CommonPrevButtonLayoutBinding prevButton;

    public final TextView titleText;

    public final TextView statusText;

    public final TextView messageText;
    
    /**
     * Private, so bind is the only way to build an instance, and it passes only non-null
     * references.
     */
    private BtpairingNfcstatusLayoutBinding(RelativeLayout rootView, TextView titleText, RelativeLayout contentLayout, FrameLayout contentFrame, TextView messageText, ImageView nfcImage, TextView statusText, CommonPrevButtonLayoutBinding prevButton, CommonYesButtonBinding yesButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.contentFrame = contentFrame;
        this.messageText = messageText;
        this.nfcImage = nfcImage;
        this.statusText = statusText;
        this.prevButton = prevButton;
        this.yesButton = yesButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static BtpairingNfcstatusLayoutBinding bind(
            View view
    ) {
        // id tracks the lookup in progress so the final exception can name it; e.g. a missing
        // R.id.y9 leaves id equal to R.id.y9.
        int id;
        id = R.id.L1;
        
        TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
        if(titleText != null) {
            id = R.id.N1;
            
            // R.id.N1 is cast to RelativeLayout here, while other bindings in this package read
            // the same ID as a plain View, so the cast depends on this layout's own XML.
            RelativeLayout contentLayout = (RelativeLayout)ViewBindings.findChildViewById(view, id);
            if(contentLayout != null) {
                id = R.id.b4;
                
                FrameLayout contentFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(contentFrame != null) {
                    id = R.id.L5;
                    
                    TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
                    if(messageText != null) {
                        id = R.id.x9;
                        
                        ImageView nfcImage = (ImageView)ViewBindings.findChildViewById(view, id);
                        if(nfcImage != null) {
                            id = R.id.y9;
                            
                            TextView statusText = (TextView)ViewBindings.findChildViewById(view, id);
                            if(statusText != null) {
                                id = R.id.Ca;
                                
                                View prevButton = ViewBindings.findChildViewById(view, id);
                                if(prevButton != null) {
                                    // Built before R.id.jf is looked up, so a failure inside
                                    // CommonPrevButtonLayoutBinding.bind throws before the yes
                                    // button is checked.
                                    CommonPrevButtonLayoutBinding prevButtonBinding = CommonPrevButtonLayoutBinding.bind(prevButton);
                                    id = R.id.jf;

                                    View yesButton = ViewBindings.findChildViewById(view, id);
                                    if(yesButton != null) {
                                        // This nested bind can also throw if the included layout
                                        // lacks its own required children.
                                        CommonYesButtonBinding yesButtonBinding = CommonYesButtonBinding.bind(yesButton);

                                        // Reached only when all eight lookups succeeded. The
                                        // argument order differs from the field declaration order
                                        // and follows the constructor's parameter list.
                                        return new BtpairingNfcstatusLayoutBinding((RelativeLayout)view, titleText, contentLayout, contentFrame, messageText, nfcImage, statusText, prevButtonBinding, yesButtonBinding);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Every failed lookup falls through to here; getResourceName turns the numeric id into the
        // resource name used in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static BtpairingNfcstatusLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static BtpairingNfcstatusLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // The view is not attached during inflation, so inflate returns the layout root rather
        // than the parent; when attachToParent is true, parent must be non-null for the addView
        // call below.
        view = inflater.inflate(R.layout.k0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
