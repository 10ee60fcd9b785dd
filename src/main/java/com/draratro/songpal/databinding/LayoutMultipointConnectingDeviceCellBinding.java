/*
 * Binds a RelativeLayout root to seven required children: three TextViews, two nested
 * RelativeLayouts and two ImageViews. The two inflate methods both finish in bind. bind performs
 * the lookups in a fixed order and throws on the first missing one, so a returned binding has no
 * null fields. The ids R.id.K3, R.id.L3 and R.id.R3 are also looked up by
 * LayoutMultipointHistoryDeviceCellBinding.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Connecting device cell binding.
 */
public final class LayoutMultipointConnectingDeviceCellBinding implements ViewBinding {
    /**
     * Root of the inflated tree, exposed only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final RelativeLayout actionLayout;

    @NonNull
    public final TextView connectionText;

    @NonNull
    public final TextView deviceNameText;

    @NonNull
    public final ImageView deviceIcon;

    @NonNull
    public final RelativeLayout deviceLayout;

    @NonNull
    public final TextView statusText;

    /**
     * Private, so bind is the only caller. The argument order matches bind's lookup order.
     */
    private LayoutMultipointConnectingDeviceCellBinding(@NonNull final RelativeLayout rootView,
            @NonNull final TextView deviceNameText,
            @NonNull final RelativeLayout deviceLayout,
            @NonNull final TextView statusText,
            @NonNull final ImageView deviceIcon,
            @NonNull final TextView connectionText,
            @NonNull final RelativeLayout actionLayout,
            @NonNull final ImageView actionIcon) {
        this.rootView = rootView;
        this.deviceNameText = deviceNameText;
        this.deviceLayout = deviceLayout;
        this.statusText = statusText;
        this.deviceIcon = deviceIcon;
        this.connectionText = connectionText;
        this.actionLayout = actionLayout;
        this.actionIcon = actionIcon;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMultipointConnectingDeviceCellBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with a null parent and no attachment. The caller places getRoot into a
        // hierarchy.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static LayoutMultipointConnectingDeviceCellBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Passes attachToRoot as false so the returned View is the layout root. parent, if given,
        // supplies only LayoutParams.
        final View rootView = inflater.inflate(R.layout.T2, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    /**
     * Works on any view already inflated from this layout. The root must be a RelativeLayout, or
     * the cast at construction throws ClassCastException.
     */
    @NonNull
    public static LayoutMultipointConnectingDeviceCellBinding bind(@NonNull final View rootView) {
        // The name text and the device layout are checked first. Their ids match the first two
        // lookups of LayoutMultipointHistoryDeviceCellBinding.
        int viewId = R.id.K3;
        final TextView deviceNameText = ViewBindings.findChildViewById(rootView, viewId);
        if (deviceNameText != null) {
            viewId = R.id.L3;
            final RelativeLayout deviceLayout = ViewBindings.findChildViewById(rootView, viewId);
            if (deviceLayout != null) {
                viewId = R.id.M3;
                final TextView statusText = ViewBindings.findChildViewById(rootView, viewId);
                if (statusText != null) {
                    viewId = R.id.N3;
                    final ImageView deviceIcon = ViewBindings.findChildViewById(rootView, viewId);
                    if (deviceIcon != null) {
                        // This id is stored as connectionText here but as timestampText in
                        // LayoutMultipointHistoryDeviceCellBinding.
                        viewId = R.id.R3;
                        final TextView connectionText = ViewBindings.findChildViewById(rootView, viewId);
                        if (connectionText != null) {
                            // The last two lookups cover the action RelativeLayout and its
                            // ImageView. A failure in either reports R.id.P9 or R.id.ea.
                            viewId = R.id.P9;
                            final RelativeLayout actionLayout = ViewBindings.findChildViewById(rootView, viewId);
                            if (actionLayout != null) {
                                viewId = R.id.ea;
                                final ImageView actionIcon = ViewBindings.findChildViewById(rootView, viewId);
                                if (actionIcon != null) {
                                    // Reached only when all seven lookups returned non-null views.
                                    return new LayoutMultipointConnectingDeviceCellBinding(
                                            (RelativeLayout) rootView,
                                            deviceNameText,
                                            deviceLayout,
                                            statusText,
                                            deviceIcon,
                                            connectionText,
                                            actionLayout,
                                            actionIcon);
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the device icon is missing, the chain stops at R.id.N3 and that resource
        // name appears in the message.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
