/*
 * Binds a RelativeLayout root to three required children: two TextViews and a nested
 * RelativeLayout. It looks up the same ids as the first, second and fifth lookups of
 * LayoutMultipointConnectingDeviceCellBinding. inflate and inflateAttached both reach bind, which
 * returns only when all three views exist and otherwise throws, naming the missing id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * History device cell binding.
 */
public final class LayoutMultipointHistoryDeviceCellBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView deviceNameText;

    @NonNull
    public final RelativeLayout deviceLayout;

    @NonNull
    public final TextView timestampText;

    /**
     * Private, so bind is the only caller, and every argument is non-null by then.
     */
    private LayoutMultipointHistoryDeviceCellBinding(@NonNull final RelativeLayout rootView,
            @NonNull final TextView deviceNameText,
            @NonNull final RelativeLayout deviceLayout,
            @NonNull final TextView timestampText) {
        this.rootView = rootView;
        this.deviceNameText = deviceNameText;
        this.deviceLayout = deviceLayout;
        this.timestampText = timestampText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMultipointHistoryDeviceCellBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static LayoutMultipointHistoryDeviceCellBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // attachToRoot is false, so this returns the layout root. parent only shapes its
        // LayoutParams.
        final View rootView = inflater.inflate(R.layout.U2, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with NullPointerException.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static LayoutMultipointHistoryDeviceCellBinding bind(@NonNull final View rootView) {
        // Checks run in order: name, device layout, then timestamp.
        int viewId = R.id.K3;
        final TextView deviceNameText = ViewBindings.findChildViewById(rootView, viewId);
        if (deviceNameText != null) {
            viewId = R.id.L3;
            final RelativeLayout deviceLayout = ViewBindings.findChildViewById(rootView, viewId);
            if (deviceLayout != null) {
                // Same id as connectionText in the connecting-cell binding, stored here under a
                // different field name.
                viewId = R.id.R3;
                final TextView timestampText = ViewBindings.findChildViewById(rootView, viewId);
                if (timestampText != null) {
                    // rootView must be a RelativeLayout for this cast to succeed.
                    return new LayoutMultipointHistoryDeviceCellBinding(
                            (RelativeLayout) rootView,
                            deviceNameText,
                            deviceLayout,
                            timestampText);
                }
            }
        }
        // viewId names the first of the three ids whose lookup returned null.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
