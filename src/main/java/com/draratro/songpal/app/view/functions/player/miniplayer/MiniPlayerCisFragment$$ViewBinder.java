package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

/**
 * All three ids must exist in player_miniplayer; findRequiredView fails binding if one is missing.
 */
public class MiniPlayerCisFragment$$ViewBinder<T extends MiniPlayerCisFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_thumb, "field 'mImgvIcon'");
        target.mImgvIcon = finder.castView(view, R.id.img_thumb, "field 'mImgvIcon'");
        view = finder.findRequiredView(source, R.id.txtv_function_name, "field 'mTxtvFunctionName'");
        target.mTxtvFunctionName = finder.castView(view, R.id.txtv_function_name, "field 'mTxtvFunctionName'");
        view = finder.findRequiredView(source, R.id.imgcanvas_player, "method 'onClickTouchArea'");
        // Debouncing drops a tap that follows another too soon, so a quick double tap posts one
        // transition.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickTouchArea(v);
            }
        });
    }

    /**
     * Only the fields are cleared; the click listener stays on the view.
     */
    @Override public void unbind(T target) {
        target.mImgvIcon = null;
        target.mTxtvFunctionName = null;
    }
}
