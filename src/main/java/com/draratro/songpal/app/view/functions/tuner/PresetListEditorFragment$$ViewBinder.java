package com.draratro.songpal.app.view.functions.tuner;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.draratro.songpal.app.widget.DragListView;

/**
 * Binds the four views of PresetListEditorFragment and wires their listeners. findRequiredView
 * throws if a view is absent from the inflated layout.
 */
public class PresetListEditorFragment$$ViewBinder<T extends com.draratro.songpal.app.view.functions.tuner.PresetListEditorFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, 2131689714, "field 'mListView' and method 'onListItemClicked'");
        target.mListView = (DragListView) finder.castView(view, 2131689714, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View itemView, int position,
                        long id) {
                    // Only the row position is forwarded, and onListItemClicked uses it as an
                    // index into presetList.
                    target.onListItemClicked(position);
                }
            }
        );
        view = (View) finder.findRequiredView(source, 2131690213, "field 'mPositiveButton' and method 'onClickPositiveButton'");
        target.mPositiveButton = (android.widget.Button) finder.castView(view, 2131690213, "field 'mPositiveButton'");
        // DebouncingOnClickListener drops a click that arrives right after another, so one tap
        // starts one reorder task.
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onClickPositiveButton();
                }
            }
        );
        view = (View) finder.findRequiredView(source, 2131690212, "field 'mNegativeButton' and method 'onClickNegativeButton'");
        target.mNegativeButton = (android.widget.Button) finder.castView(view, 2131690212, "field 'mNegativeButton'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onClickNegativeButton();
                }
            }
        );
        view = (View) finder.findRequiredView(source, 2131690211, "field 'mButtonArea'");
        target.mButtonArea = view;
    }

    @Override
    public void unbind(T target) {
        // Reached through ButterKnife.unbind in h(), and clears the references so the views are
        // not held afterwards.
        target.mListView = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;
        target.mButtonArea = null;

    }
}
