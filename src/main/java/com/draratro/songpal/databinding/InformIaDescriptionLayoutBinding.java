/*
 * Wraps an inflated RelativeLayout and keeps direct references to seven required descendants: a
 * nested RelativeLayout, three TextViews, a FrameLayout, a ScrollView and a Button. Callers get an
 * instance from inflate, inflateAttached or bind. Both inflate methods end in bind, which finds
 * every child before it calls the private constructor. Because bind throws when any child is
 * missing, a returned binding never holds a null field. All fields are final and set once, so they
 * reflect the tree as it was at bind time.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Inform-IA description layout binding.
 */
public final class InformIaDescriptionLayoutBinding implements ViewBinding {
    /**
     * Root of the inflated tree, kept private and exposed only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final RelativeLayout informLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so every instance comes from bind, which has already found each argument in the
     * tree. The parameter order follows the lookup order in bind, not the field declaration order.
     */
    private InformIaDescriptionLayoutBinding(@NonNull final RelativeLayout rootView,
            @NonNull final RelativeLayout informLayout,
            @NonNull final TextView titleText,
            @NonNull final TextView subtitleText,
            @NonNull final FrameLayout contentFrame,
            @NonNull final TextView bodyText,
            @NonNull final ScrollView scrollView,
            @NonNull final Button actionButton) {
        this.rootView = rootView;
        this.informLayout = informLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentFrame = contentFrame;
        this.bodyText = bodyText;
        this.scrollView = scrollView;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_* attributes get no LayoutParams from a
     * container and nothing is attached. The caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static InformIaDescriptionLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly.
     */
    @NonNull
    public static InformIaDescriptionLayoutBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Passes attachToRoot as false even when attaching, so the returned View is the layout
        // root rather than parent. Parent is still passed so the root gets LayoutParams that suit
        // it.
        final View rootView = inflater.inflate(R.layout.M2, parent, false);
        if (attachToParent) {
            // Attaching only after inflation keeps rootView as the layout root, which is what bind
            // below expects.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    /**
     * Also used on a view that is already inflated from this layout. The cast at construction
     * requires rootView to be a RelativeLayout, or a ClassCastException is thrown.
     */
    @NonNull
    public static InformIaDescriptionLayoutBinding bind(@NonNull final View rootView) {
        // viewId always holds the id of the lookup in progress, so when a check fails and control
        // falls through to the throw, it names the view that was missing.
        int viewId = R.id.N1;
        // findChildViewById searches beneath rootView, and a null result means no view with this
        // id exists there.
        final RelativeLayout informLayout = ViewBindings.findChildViewById(rootView, viewId);
        if (informLayout != null) {
            viewId = R.id.r3;
            final TextView titleText = ViewBindings.findChildViewById(rootView, viewId);
            if (titleText != null) {
                viewId = R.id.t3;
                final TextView subtitleText = ViewBindings.findChildViewById(rootView, viewId);
                if (subtitleText != null) {
                    viewId = R.id.b4;
                    final FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, viewId);
                    if (contentFrame != null) {
                        viewId = R.id.k7;
                        final TextView bodyText = ViewBindings.findChildViewById(rootView, viewId);
                        if (bodyText != null) {
                            viewId = R.id.wb;
                            final ScrollView scrollView = ViewBindings.findChildViewById(rootView, viewId);
                            if (scrollView != null) {
                                viewId = R.id.if_;
                                final Button actionButton = ViewBindings.findChildViewById(rootView, viewId);
                                if (actionButton != null) {
                                    // Reached only when all seven lookups returned non-null views.
                                    return new InformIaDescriptionLayoutBinding(
                                            (RelativeLayout) rootView,
                                            informLayout,
                                            titleText,
                                            subtitleText,
                                            contentFrame,
                                            bodyText,
                                            scrollView,
                                            actionButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric id into its resource name. For example, if only the ScrollView is
        // missing, viewId is R.id.wb and the message shows that entry's name instead of an
        // integer.
        final String missingId = rootView.getResources().getResourceName(viewId);
        // A layout that lacks a required child therefore fails here at bind time, not later when a
        // field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
