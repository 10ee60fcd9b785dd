/*
 * Holds a FrameLayout root with two required children, a FrameLayout and a ProgressBar. inflate
 * and inflateAttached inflate the layout and hand the root to bind. bind finds both children in
 * turn and throws, naming the missing id, if either is absent. A constructed instance therefore
 * never carries a null field.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Information detail fragment binding.
 */
public final class InformationDetailFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private, so bind is the only place that creates instances, and only after both lookups
     * succeed.
     */
    private InformationDetailFragmentBinding(@NonNull final FrameLayout rootView,
            @NonNull final FrameLayout contentFrame,
            @NonNull final ProgressBar progressBar) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InformationDetailFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static InformationDetailFragmentBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // parent only supplies LayoutParams here. Attachment, when requested, happens on the next
        // lines and needs a non-null parent.
        final View rootView = inflater.inflate(R.layout.N2, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static InformationDetailFragmentBinding bind(@NonNull final View rootView) {
        // The content frame is checked first. If it is absent, the ProgressBar is never looked up
        // and the error names R.id.E6.
        int viewId = R.id.E6;
        final FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, viewId);
        if (contentFrame != null) {
            viewId = R.id.Fa;
            final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, viewId);
            if (progressBar != null) {
                // rootView must itself be a FrameLayout, or this cast throws ClassCastException.
                return new InformationDetailFragmentBinding((FrameLayout) rootView, contentFrame, progressBar);
            }
        }
        // viewId is the id whose lookup just returned null. That is R.id.E6 if the first lookup
        // failed and R.id.Fa if only the second did.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
