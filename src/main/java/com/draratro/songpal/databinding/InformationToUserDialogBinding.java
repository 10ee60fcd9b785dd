/*
 * Binds a RelativeLayout root to five required children: a TextView, an EditText, a plain View, a
 * FrameLayout and a ProgressBar. inflate delegates to inflateAttached, which delegates to bind.
 * bind is also the entry point for a view that is already inflated. It checks each child in
 * sequence and either returns a binding with every field non-null or throws, naming the first
 * missing id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Information-to-user dialog binding.
 */
public final class InformationToUserDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout progressContainer;

    /**
     * Private, so only bind creates instances, after confirming all five children exist.
     */
    private InformationToUserDialogBinding(@NonNull final RelativeLayout rootView,
            @NonNull final TextView messageText,
            @NonNull final EditText inputText,
            @NonNull final View dividerView,
            @NonNull final FrameLayout progressContainer,
            @NonNull final ProgressBar progressBar) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.inputText = inputText;
        this.dividerView = dividerView;
        this.progressContainer = progressContainer;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InformationToUserDialogBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static InformationToUserDialogBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // The parent argument affects only the root's LayoutParams, because attachToRoot is false
        // here.
        final View rootView = inflater.inflate(R.layout.R2, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent fails with NullPointerException at this
            // call.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static InformationToUserDialogBinding bind(@NonNull final View rootView) {
        // The chain checks the message, input, divider, container and progress ids in that order.
        // viewId is updated before each lookup so that a failure reports the right id.
        int viewId = R.id.z2;
        final TextView messageText = ViewBindings.findChildViewById(rootView, viewId);
        if (messageText != null) {
            viewId = R.id.p4;
            final EditText inputText = ViewBindings.findChildViewById(rootView, viewId);
            if (inputText != null) {
                viewId = R.id.F6;
                // The other lookups assign into a specific widget type, so a view of another type
                // under their id fails with ClassCastException. This one accepts any View.
                final View dividerView = ViewBindings.findChildViewById(rootView, viewId);
                if (dividerView != null) {
                    viewId = R.id.J6;
                    final FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, viewId);
                    if (progressContainer != null) {
                        viewId = R.id.Da;
                        final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, viewId);
                        if (progressBar != null) {
                            // rootView must be a RelativeLayout, or this cast throws
                            // ClassCastException.
                            return new InformationToUserDialogBinding(
                                    (RelativeLayout) rootView,
                                    messageText,
                                    inputText,
                                    dividerView,
                                    progressContainer,
                                    progressBar);
                        }
                    }
                }
            }
        }
        // For example, if the EditText is missing, viewId is R.id.p4 here, and the three later
        // lookups never ran.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
