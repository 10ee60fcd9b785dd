/*
 * Binds a root of any View type to a required RecyclerView and a required title TextView, plus an
 * optional TextView. The root is kept as plain View and is never cast, so this binding accepts any
 * root class. bind throws on a missing list or title, but stores null for emptyText when that view
 * is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Link speakers fragment binding.
 */
public final class LinkSpeakersFragmentBinding implements ViewBinding {
    /**
     * Typed as View, so getRoot also returns View.
     */
    @NonNull
    private final View rootView;

    /** Optional: not present in every layout variant. */
    @Nullable
    public final TextView emptyText;

    @NonNull
    public final RecyclerView speakerList;

    @NonNull
    public final TextView titleText;

    /**
     * emptyText is the only parameter allowed to be null.
     */
    private LinkSpeakersFragmentBinding(@NonNull final View rootView,
            @NonNull final RecyclerView speakerList,
            @NonNull final TextView titleText,
            @Nullable final TextView emptyText) {
        this.rootView = rootView;
        this.speakerList = speakerList;
        this.titleText = titleText;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LinkSpeakersFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static LinkSpeakersFragmentBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // attachToRoot is false, so this returns the layout root. parent only shapes its
        // LayoutParams.
        final View rootView = inflater.inflate(R.layout.X2, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static LinkSpeakersFragmentBinding bind(@NonNull final View rootView) {
        // The list is checked first, then the title. If the list is missing, the title is never
        // looked up.
        int viewId = R.id.nb;
        final RecyclerView speakerList = ViewBindings.findChildViewById(rootView, viewId);
        if (speakerList != null) {
            viewId = R.id.ke;
            final TextView titleText = ViewBindings.findChildViewById(rootView, viewId);
            if (titleText != null) {
                // Looked up without updating viewId and outside the failure path. If it is absent,
                // the binding is still returned, with emptyText set to null.
                final TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.ne);
                // Unlike the other bindings, rootView is passed without a cast, so no
                // ClassCastException can arise here.
                return new LinkSpeakersFragmentBinding(rootView, speakerList, titleText, emptyText);
            }
        }
        // viewId can only name the list or the title, because a missing emptyText never reaches
        // this line.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
