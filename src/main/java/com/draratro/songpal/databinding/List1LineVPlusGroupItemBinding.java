/*
 * Binds a LinearLayout root to four required children: a CheckBox, a ScalableListDeviceImageView,
 * a nested RelativeLayout and a TextView. Instances come only from bind, called directly or after
 * inflate or inflateAttached. bind checks the ids in order and throws, naming the first missing
 * one, so every field of a returned binding is non-null.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.ScalableListDeviceImageView;

/**
 * List 1-line V+ group item binding.
 */
public final class List1LineVPlusGroupItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The lookup result is assigned into this type, so the view under its id must be a
     * ScalableListDeviceImageView or a subclass.
     */
    @NonNull
    public final ScalableListDeviceImageView deviceImage;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final RelativeLayout itemLayout;

    @NonNull
    public final CheckBox selectionBox;

    /**
     * Private, so bind is the only caller. The argument order follows bind's lookups.
     */
    private List1LineVPlusGroupItemBinding(@NonNull final LinearLayout rootView,
            @NonNull final CheckBox selectionBox,
            @NonNull final ScalableListDeviceImageView deviceImage,
            @NonNull final RelativeLayout itemLayout,
            @NonNull final TextView labelText) {
        this.rootView = rootView;
        this.selectionBox = selectionBox;
        this.deviceImage = deviceImage;
        this.itemLayout = itemLayout;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static List1LineVPlusGroupItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static List1LineVPlusGroupItemBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // attachToRoot is false, so the layout root is returned. parent, when non-null, only
        // supplies its LayoutParams.
        final View rootView = inflater.inflate(R.layout.b3, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static List1LineVPlusGroupItemBinding bind(@NonNull final View rootView) {
        // Order is checkbox, image, item layout, then label. The first null stops the chain with
        // viewId still set to its id.
        int viewId = R.id.n2;
        final CheckBox selectionBox = ViewBindings.findChildViewById(rootView, viewId);
        if (selectionBox != null) {
            viewId = R.id.R5;
            final ScalableListDeviceImageView deviceImage = ViewBindings.findChildViewById(rootView, viewId);
            if (deviceImage != null) {
                viewId = R.id.T5;
                final RelativeLayout itemLayout = ViewBindings.findChildViewById(rootView, viewId);
                if (itemLayout != null) {
                    viewId = R.id.Ed;
                    final TextView labelText = ViewBindings.findChildViewById(rootView, viewId);
                    if (labelText != null) {
                        // rootView must be a LinearLayout, or this cast throws ClassCastException.
                        return new List1LineVPlusGroupItemBinding(
                                (LinearLayout) rootView,
                                selectionBox,
                                deviceImage,
                                itemLayout,
                                labelText);
                    }
                }
            }
        }
        // For example, if only the label is missing, the first three lookups pass and the message
        // names R.id.Ed.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
