/*
 * Binds a RelativeLayout root to nine children: five ImageViews, a LightingIndicator, two plain
 * Views and a TextView. Eight are required, and bind throws naming the first one that is missing.
 * colorDot may be null in a returned binding, so callers must null-check it. Every other field is
 * non-null. Instances come from bind, reached directly or after inflate or inflateAttached.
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
import com.draratro.songpal.app.widget.LightingIndicator;

/**
 * Lighting control binding.
 */
public final class LightingcontrolLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /** Optional: not present in every layout variant. */
    @Nullable
    public final View colorDot;

    /**
     * Required, unlike colorDot, although both are typed as plain View.
     */
    @NonNull
    public final View effectDot;

    @NonNull
    public final ImageView brightnessIcon;

    @NonNull
    public final ImageView colorIcon;

    @NonNull
    public final ImageView effectIcon;

    /**
     * The lookup result is assigned into this type, so the view under its id must be a
     * LightingIndicator or a subclass.
     */
    @NonNull
    public final LightingIndicator lightingIndicator;

    @NonNull
    public final ImageView modeIcon;

    @NonNull
    public final ImageView powerIcon;

    @NonNull
    public final TextView statusText;

    /**
     * colorDot is the only parameter that may be null.
     */
    private LightingcontrolLayoutBinding(@NonNull final RelativeLayout rootView,
            @NonNull final ImageView powerIcon,
            @NonNull final ImageView modeIcon,
            @NonNull final ImageView brightnessIcon,
            @NonNull final LightingIndicator lightingIndicator,
            @NonNull final ImageView colorIcon,
            @Nullable final View colorDot,
            @NonNull final ImageView effectIcon,
            @NonNull final View effectDot,
            @NonNull final TextView statusText) {
        this.rootView = rootView;
        this.powerIcon = powerIcon;
        this.modeIcon = modeIcon;
        this.brightnessIcon = brightnessIcon;
        this.lightingIndicator = lightingIndicator;
        this.colorIcon = colorIcon;
        this.colorDot = colorDot;
        this.effectIcon = effectIcon;
        this.effectDot = effectDot;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LightingcontrolLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static LightingcontrolLayoutBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // attachToRoot is false so the layout root is returned. parent only supplies LayoutParams,
        // and it must be non-null if attachToParent is true.
        final View rootView = inflater.inflate(R.layout.W2, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static LightingcontrolLayoutBinding bind(@NonNull final View rootView) {
        // Required lookups run power, mode, brightness, indicator, colour icon, effect icon,
        // effect dot, then status text. viewId tracks the current one.
        int viewId = R.id.R1;
        final ImageView powerIcon = ViewBindings.findChildViewById(rootView, viewId);
        if (powerIcon != null) {
            viewId = R.id.U3;
            final ImageView modeIcon = ViewBindings.findChildViewById(rootView, viewId);
            if (modeIcon != null) {
                viewId = R.id.V3;
                final ImageView brightnessIcon = ViewBindings.findChildViewById(rootView, viewId);
                if (brightnessIcon != null) {
                    viewId = R.id.W3;
                    // A view of another class under this id fails with ClassCastException rather
                    // than the missing-view error.
                    final LightingIndicator lightingIndicator = ViewBindings.findChildViewById(rootView, viewId);
                    if (lightingIndicator != null) {
                        viewId = R.id.X3;
                        final ImageView colorIcon = ViewBindings.findChildViewById(rootView, viewId);
                        if (colorIcon != null) {
                            // Looked up with a literal id and without touching viewId. A missing
                            // colorDot neither stops the chain nor changes which id a later
                            // failure reports. For example, if colorDot and the effect icon are
                            // both missing, the error names R.id.v7.
                            final View colorDot = ViewBindings.findChildViewById(rootView, R.id.w7);
                            viewId = R.id.v7;
                            final ImageView effectIcon = ViewBindings.findChildViewById(rootView, viewId);
                            if (effectIcon != null) {
                                viewId = R.id.x7;
                                final View effectDot = ViewBindings.findChildViewById(rootView, viewId);
                                if (effectDot != null) {
                                    viewId = R.id.sd;
                                    final TextView statusText = ViewBindings.findChildViewById(rootView, viewId);
                                    if (statusText != null) {
                                        // Reached only when all eight required lookups succeeded,
                                        // whether or not colorDot was found.
                                        return new LightingcontrolLayoutBinding(
                                                (RelativeLayout) rootView,
                                                powerIcon,
                                                modeIcon,
                                                brightnessIcon,
                                                lightingIndicator,
                                                colorIcon,
                                                colorDot,
                                                effectIcon,
                                                effectDot,
                                                statusText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // viewId here is always one of the eight required ids, never R.id.w7.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
