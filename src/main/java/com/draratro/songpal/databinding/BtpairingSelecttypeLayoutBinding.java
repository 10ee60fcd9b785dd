/*
 * Binds the R.layout.m0 layout by giving typed references to two required Button children. inflate
 * builds the view and passes it to bind, which checks R.id.I2 and then R.id.J2 and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BtpairingSelecttypeLayoutBinding implements ViewBinding {
    /**
     * bind casts its argument to RelativeLayout, so the layout root must be one.
     */
    private final RelativeLayout rootView;

    public final Button firstButton;

    public final Button secondButton;
    
    private BtpairingSelecttypeLayoutBinding(RelativeLayout rootView, Button firstButton, Button secondButton) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }
    
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    public static BtpairingSelecttypeLayoutBinding bind(
            View view
    ) {
        // id holds the ID being looked up, so if R.id.J2 is missing, the message names R.id.J2
        // rather than R.id.I2.
        int id;
        id = R.id.I2;
        
        Button firstButton = (Button)ViewBindings.findChildViewById(view, id);
        if(firstButton != null) {
            id = R.id.J2;
            
            Button secondButton = (Button)ViewBindings.findChildViewById(view, id);
            if(secondButton != null) {
                // Reached only when both buttons exist. The Button casts throw ClassCastException
                // if either ID belongs to a different view type.
                return new BtpairingSelecttypeLayoutBinding((RelativeLayout)view, firstButton, secondButton);
            }
        }
        
        // getResourceName resolves the failing id into its name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static BtpairingSelecttypeLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static BtpairingSelecttypeLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Not attached during inflation, so the returned view is the layout root; when
        // attachToParent is true, parent must be non-null.
        view = inflater.inflate(R.layout.m0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
