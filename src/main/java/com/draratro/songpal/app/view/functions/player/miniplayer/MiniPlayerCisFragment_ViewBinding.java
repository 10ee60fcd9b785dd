/*
 * Binds the mini player's thumbnail and function-name text to the target's fields and sends taps
 * on the player canvas to onClickTouchArea. unbind clears the two fields once and throws if it is
 * called again.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class MiniPlayerCisFragment_ViewBinding implements Unbinder {
    private MiniPlayerCisFragment target;

    public MiniPlayerCisFragment_ViewBinding(final MiniPlayerCisFragment target, View source) {
        this.target = target;


        View view;
        view = Utils.findRequiredView(source, R.id.img_thumb, "field 'mImgvIcon'");
        target.mImgvIcon = Utils.castView(view, R.id.img_thumb, "field 'mImgvIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.txtv_function_name, "field 'mTxtvFunctionName'");
        target.mTxtvFunctionName = Utils.castView(view, R.id.txtv_function_name, "field 'mTxtvFunctionName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.imgcanvas_player, "method 'onClickTouchArea'");
        // The debouncing listener ignores a tap that arrives while a previous one is still being
        // handled, so a quick double tap runs onClickTouchArea once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickTouchArea(v);
            }
        });
    }

    @Override
    public void unbind() {
        MiniPlayerCisFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The canvas view has no field, so only the two view fields are cleared here; its click
        // listener stays on the view.
        target.mImgvIcon = null;
        target.mTxtvFunctionName = null;
    }
}
