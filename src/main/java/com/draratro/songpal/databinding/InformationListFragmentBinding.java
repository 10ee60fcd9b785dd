/*
 * Binds a RelativeLayout root to five required descendants: a header LinearLayout, a RecyclerView
 * and three more LinearLayouts. Instances are built only in bind, which is reached directly or
 * through the two inflate methods. bind looks the children up in a fixed order and stops at the
 * first missing one. The constructor takes the header, the list and then the three sections,
 * matching that lookup order. The fields are declared in a different order, which has no effect.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Information list fragment binding.
 */
public final class InformationListFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final LinearLayout firstSectionLayout;

    @NonNull
    public final LinearLayout secondSectionLayout;

    @NonNull
    public final LinearLayout thirdSectionLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Private, so bind is the only caller, and every argument has been checked against the tree.
     */
    private InformationListFragmentBinding(@NonNull final RelativeLayout rootView,
            @NonNull final LinearLayout headerLayout,
            @NonNull final RecyclerView recyclerView,
            @NonNull final LinearLayout firstSectionLayout,
            @NonNull final LinearLayout secondSectionLayout,
            @NonNull final LinearLayout thirdSectionLayout) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.firstSectionLayout = firstSectionLayout;
        this.secondSectionLayout = secondSectionLayout;
        this.thirdSectionLayout = thirdSectionLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InformationListFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        // Same as inflateAttached(inflater, null, false): the root gets no parent LayoutParams and
        // nothing is attached.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static InformationListFragmentBinding inflateAttached(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Passes attachToRoot as false so the inflater returns the layout root itself, which bind
        // needs for its cast.
        final View rootView = inflater.inflate(R.layout.O2, parent, false);
        if (attachToParent) {
            // Throws if attachToParent is true and parent is null.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static InformationListFragmentBinding bind(@NonNull final View rootView) {
        // Lookups run in the order header, list, then the first, second and third sections. The
        // first null ends the chain and leaves viewId at that id.
        int viewId = R.id.l0;
        final LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, viewId);
        if (headerLayout != null) {
            viewId = R.id.G6;
            // The RecyclerView is only located here. bind sets no adapter or layout manager on it.
            final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, viewId);
            if (recyclerView != null) {
                viewId = R.id.H6;
                final LinearLayout firstSectionLayout = ViewBindings.findChildViewById(rootView, viewId);
                if (firstSectionLayout != null) {
                    viewId = R.id.I6;
                    final LinearLayout secondSectionLayout = ViewBindings.findChildViewById(rootView, viewId);
                    if (secondSectionLayout != null) {
                        viewId = R.id.we;
                        final LinearLayout thirdSectionLayout = ViewBindings.findChildViewById(rootView, viewId);
                        if (thirdSectionLayout != null) {
                            // rootView must be a RelativeLayout for this cast to succeed.
                            return new InformationListFragmentBinding(
                                    (RelativeLayout) rootView,
                                    headerLayout,
                                    recyclerView,
                                    firstSectionLayout,
                                    secondSectionLayout,
                                    thirdSectionLayout);
                        }
                    }
                }
            }
        }
        // For example, if only the third section is missing, the first four lookups pass, viewId
        // ends as R.id.we, and the message carries that resource's name.
        final String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
