/*
 * Binds a LinearLayout root to one required TextView. inflate and inflateAttached inflate the
 * layout and pass the root to bind, which throws, naming the id, if the TextView is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * LDAC information dialog binding.
 */
public final class LdacInformationDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView infoText;

    /**
     * Private, so instances exist only after bind has found the TextView.
     */
    private LdacInformationDialogBinding(@NonNull final LinearLayout rootView,
            @NonNull final TextView infoText) {
        this.rootView = rootView;
        this.infoText = infoText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LdacInformationDialogBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static LdacInformationDialogBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // attachToRoot is false, so the returned View is the layout root. A non-null parent gives
        // it matching LayoutParams.
        final View rootView = inflater.inflate(R.layout.V2, parent, false);
        if (attachToParent) {
            // Requires parent to be non-null when attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static LdacInformationDialogBinding bind(@NonNull final View rootView) {
        // Declared final because only one id is tried, so an error always names R.id.re.
        final int viewId = R.id.re;
        final TextView infoText = ViewBindings.findChildViewById(rootView, viewId);
        if (infoText != null) {
            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new LdacInformationDialogBinding((LinearLayout) rootView, infoText);
        }
        // Reached only when the single lookup returned null.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
