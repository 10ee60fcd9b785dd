/*
 * Binds the R.layout.j0 layout by giving typed references to its seven required children, two of
 * which are wrapped in nested button bindings. Callers either use inflate, which always ends by
 * calling bind on the new view, or pass an already inflated view straight to bind. bind looks the
 * children up by ID in a fixed order and throws at the first one it cannot find, so a binding it
 * returns has no null fields. Every reference is final and is set once in the private constructor.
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

public final class BtpairingDevicepowerLayoutBinding implements ViewBinding {
    /**
     * bind casts the view it receives to RelativeLayout, so the root of this layout must be a
     * RelativeLayout.
     */
    private final RelativeLayout rootView;

    /**
     * Holds a nested binding built from the view with R.id.w9, not the raw view, so callers reach
     * the button's own children through it.
     */
    public final CommonNextButtonLayoutBinding nextButton;

    public final FrameLayout contentFrame;

    public final ImageView deviceImage;

    public final CommonPrevButtonLayoutBinding prevButton;

    public final View separatorView;

    public final TextView descriptionText;

    public final TextView titleText;
    
    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private BtpairingDevicepowerLayoutBinding(RelativeLayout rootView, View separatorView, ImageView deviceImage, FrameLayout contentFrame, TextView titleText, CommonNextButtonLayoutBinding nextButton, CommonPrevButtonLayoutBinding prevButton, TextView descriptionText) {
        this.rootView = rootView;
        this.separatorView = separatorView;
        this.deviceImage = deviceImage;
        this.contentFrame = contentFrame;
        this.titleText = titleText;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
        this.descriptionText = descriptionText;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static BtpairingDevicepowerLayoutBinding bind(
            View view
    ) {
        // id always holds the ID currently being looked up, so a failed lookup can report that
        // exact resource; e.g. if R.id.T3 is absent, id still equals R.id.T3 when control leaves
        // the nested ifs.
        int id;
        id = R.id.N1;
        
        // A null result skips every later lookup and goes straight to the throw at the end.
        View separatorView = ViewBindings.findChildViewById(view, id);
        if(separatorView != null) {
            id = R.id.T3;
            
            ImageView deviceImage = (ImageView)ViewBindings.findChildViewById(view, id);
            if(deviceImage != null) {
                id = R.id.b4;
                
                FrameLayout contentFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
                if(contentFrame != null) {
                    id = R.id.L5;
                    
                    TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
                    if(titleText != null) {
                        id = R.id.w9;
                        
                        View nextButton = ViewBindings.findChildViewById(view, id);
                        if(nextButton != null) {
                            // The nested binding is built as soon as its root is found, so
                            // CommonNextButtonLayoutBinding.bind runs, and can throw on its own
                            // children, before R.id.Ca is looked up.
                            CommonNextButtonLayoutBinding nextButtonBinding = CommonNextButtonLayoutBinding.bind(nextButton);
                            id = R.id.Ca;
                            
                            View prevButton = ViewBindings.findChildViewById(view, id);
                            if(prevButton != null) {
                                CommonPrevButtonLayoutBinding prevButtonBinding = CommonPrevButtonLayoutBinding.bind(prevButton);
                                id = R.id.cc;

                                TextView descriptionText = (TextView)ViewBindings.findChildViewById(view, id);
                                if(descriptionText != null) {
                                    // Reached only when all seven lookups succeeded; the cast
                                    // throws ClassCastException if the root is not a
                                    // RelativeLayout.
                                    return new BtpairingDevicepowerLayoutBinding((RelativeLayout)view, separatorView, deviceImage, contentFrame, titleText, nextButtonBinding, prevButtonBinding, descriptionText);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // getResourceName turns the numeric id left by the failed step into a readable resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static BtpairingDevicepowerLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        // Inflates with no parent, so the root's XML layout params are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }
    
    public static BtpairingDevicepowerLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // attachToRoot is always false here and the view is added by hand below, so inflate
        // returns the layout root itself rather than the parent, which is what bind needs.
        view = inflater.inflate(R.layout.j0, parent, false);
        if(attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }
}
