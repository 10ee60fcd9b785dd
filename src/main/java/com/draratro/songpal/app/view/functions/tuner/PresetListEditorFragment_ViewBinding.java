/*
 * Binds a preset list editor's draggable list, its positive and negative buttons and its button
 * area to the target's fields. List item taps go to onListItemClicked with the position, and
 * button taps go to onClickPositiveButton and onClickNegativeButton. unbind nulls all four fields
 * and throws if it is called a second time.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.view.View;
import android.widget.AdapterView;

import android.widget.Button;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.widget.DragListView;

public class PresetListEditorFragment_ViewBinding implements Unbinder {
    private com.draratro.songpal.app.view.functions.tuner.PresetListEditorFragment target;

    public PresetListEditorFragment_ViewBinding(final com.draratro.songpal.app.view.functions.tuner.PresetListEditorFragment target, View source) {
        this.target = target;


        View view;
        // findRequiredView fails at bind time if the layout lacks the id, so all four of these
        // views must be present.
        view = (View) Utils.findRequiredView(source, 2131689714, "field 'mListView' and method 'onListItemClicked'");
        target.mListView = (DragListView) Utils.castView(view, 2131689714, "field 'mListView'", DragListView.class);
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View itemView, int position,
                        long id) {
                    target.onListItemClicked(position);
                }
            }
        );
        view = (View) Utils.findRequiredView(source, 2131690213, "field 'mPositiveButton' and method 'onClickPositiveButton'");
        target.mPositiveButton = (android.widget.Button) Utils.castView(view, 2131690213, "field 'mPositiveButton'", Button.class);
        // The debouncing listener keeps a fast double tap from running the button's handler twice
        // in a row.
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onClickPositiveButton();
                }
            }
        );
        view = (View) Utils.findRequiredView(source, 2131690212, "field 'mNegativeButton' and method 'onClickNegativeButton'");
        target.mNegativeButton = (android.widget.Button) Utils.castView(view, 2131690212, "field 'mNegativeButton'", Button.class);
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onClickNegativeButton();
                }
            }
        );
        view = (View) Utils.findRequiredView(source, 2131690211, "field 'mButtonArea'");
        // The button area is kept as a plain View, with no cast and no listener.
        target.mButtonArea = view;
    }

    @Override
    public void unbind() {
        com.draratro.songpal.app.view.functions.tuner.PresetListEditorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind fail the check above.
        this.target = null;

        target.mListView = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;
        target.mButtonArea = null;
    }
}
