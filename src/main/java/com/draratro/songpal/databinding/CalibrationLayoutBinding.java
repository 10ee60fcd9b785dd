/*
 * Binds the R.layout.o0 layout by giving typed references to fifteen children: thirteen are
 * required, while R.id.S1 and R.id.v5 are optional and may be null. inflate builds the view and
 * passes it to bind, which checks the required IDs in a fixed nested order and throws at the first
 * missing one. The two optional lookups never stop the chain, and a failure never names them
 * because they do not update id. The nested button-group binding is built only when its view
 * exists. Unlike the sibling bindings, the root is stored uncast as a plain View.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CalibrationLayoutBinding implements ViewBinding {
    /**
     * Typed as plain View, so bind passes its argument through without a cast and the layout root
     * can be any view type.
     */
    private final View rootView;

    /**
     * Null whenever R.id.v5 is absent from the inflated layout, so callers must check it before
     * use.
     */
    public final GroupButtonsCancelOkLayoutBinding buttonGroup;

    public final ImageView arrowImage;

    /**
     * Null whenever R.id.S1 is absent, because bind looks it up without a null check.
     */
    public final LinearLayout contentLayout;

    public final TextView footerText;

    public final ImageView graphImage;

    public final TextView hintText;

    public final ImageView iconImage;

    public final TextView labelText;

    public final TextView leftLabel;

    public final TextView noteText;

    public final TextView valueText;

    /**
     * Private, so only bind creates instances. Thirteen arguments are checked non-null, while
     * contentLayout and buttonGroup may be null.
     */
    private CalibrationLayoutBinding(View rootView, ImageView iconImage, LinearLayout contentLayout, TextView titleText, TextView subtitleText, GroupButtonsCancelOkLayoutBinding buttonGroup, TextView valueText, ImageView graphImage, TextView labelText, TextView hintText, RelativeLayout graphLayout, ImageView arrowImage, TextView leftLabel, ImageView rightImage, TextView footerText, TextView noteText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.buttonGroup = buttonGroup;
        this.valueText = valueText;
        this.graphImage = graphImage;
        this.labelText = labelText;
        this.hintText = hintText;
        this.graphLayout = graphLayout;
        this.arrowImage = arrowImage;
        this.leftLabel = leftLabel;
        this.rightImage = rightImage;
        this.footerText = footerText;
        this.noteText = noteText;
    }

    /**
     * Declared after the constructor but still a final field set there; Java allows fields to be
     * declared in any order relative to it.
     */
    public final RelativeLayout graphLayout;

    public final ImageView rightImage;

    public final TextView subtitleText;

    public final TextView titleText;

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CalibrationLayoutBinding bind(
            View view
    ) {
        // id records the required ID being searched; e.g. if R.id.Ia is missing, id equals R.id.Ia
        // when the exception is built.
        int id;
        id = R.id.Q0;

        ImageView iconImage = (ImageView)ViewBindings.findChildViewById(view, id);
        if(iconImage != null) {
            // Optional view: may be absent in some layout variants
            LinearLayout contentLayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.S1);
            // The optional lookup above uses R.id.S1 directly instead of id, so id goes from
            // R.id.Q0 to R.id.T1 and a failure message never names R.id.S1.
            id = R.id.T1;

            TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
            if(titleText != null) {
                id = R.id.K3;

                TextView subtitleText = (TextView)ViewBindings.findChildViewById(view, id);
                if(subtitleText != null) {
                    // Optional view: may be absent in some layout variants
                    View buttonGroupView = ViewBindings.findChildViewById(view, R.id.v5);
                    // Assigned on both branches below so it is definitely set before the
                    // constructor call, and left null rather than failing when R.id.v5 is missing.
                    GroupButtonsCancelOkLayoutBinding buttonGroup;
                    if(buttonGroupView != null) {
                        // Runs only when the group view exists, but it can still throw if that
                        // included layout lacks its own required children, even though the group
                        // itself is optional.
                        buttonGroup = GroupButtonsCancelOkLayoutBinding.bind(buttonGroupView);
                    } else {
                        buttonGroup = null;
                    }

                    // As with R.id.S1, the optional R.id.v5 lookup left id untouched, so id now
                    // moves straight from R.id.K3 to R.id.b7.
                    id = R.id.b7;
                    TextView valueText = (TextView)ViewBindings.findChildViewById(view, id);
                    if(valueText != null) {
                        id = R.id.c7;
                        ImageView graphImage = (ImageView)ViewBindings.findChildViewById(view, id);
                        if(graphImage != null) {
                            id = R.id.e7;
                            
                            TextView labelText = (TextView)ViewBindings.findChildViewById(view, id);
                            if(labelText != null) {
                                id = R.id.f7;
                                
                                TextView hintText = (TextView)ViewBindings.findChildViewById(view, id);
                                if(hintText != null) {
                                    id = R.id.t7;
                                    
                                    RelativeLayout graphLayout = (RelativeLayout)ViewBindings.findChildViewById(view, id);
                                    if(graphLayout != null) {
                                        id = R.id.a9;
                                        
                                        ImageView arrowImage = (ImageView)ViewBindings.findChildViewById(view, id);
                                        if(arrowImage != null) {
                                            id = R.id.Ia;
                                            
                                            TextView leftLabel = (TextView)ViewBindings.findChildViewById(view, id);
                                            if(leftLabel != null) {
                                                id = R.id.Ja;
                                                
                                                ImageView rightImage = (ImageView)ViewBindings.findChildViewById(view, id);
                                                if(rightImage != null) {
                                                    id = R.id.La;

                                                    TextView footerText = (TextView)ViewBindings.findChildViewById(view, id);
                                                    if(footerText != null) {
                                                        id = R.id.Ma;

                                                        TextView noteText = (TextView)ViewBindings.findChildViewById(view, id);
                                                        if(noteText != null) {
                                                            // view is passed uncast to match the View-typed
                                                            // root; all thirteen required references are
                                                            // non-null at this point.
                                                            return new CalibrationLayoutBinding(view, iconImage, contentLayout, titleText, subtitleText, buttonGroup, valueText, graphImage, labelText, hintText, graphLayout, arrowImage, leftLabel, rightImage, footerText, noteText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the required lookups reach this throw; a missing optional view never does.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CalibrationLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        // With no parent, the root's XML layout params are not resolved against any container.
        return inflate(inflater, null, false);
    }

    public static CalibrationLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Not attached during inflation, so bind receives the layout root; when attachToParent is
        // true, parent must be non-null for addView.
        view = inflater.inflate(R.layout.o0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
