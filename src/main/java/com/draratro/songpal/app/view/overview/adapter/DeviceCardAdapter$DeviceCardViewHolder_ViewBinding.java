/*
 * Binds the views of one device card to the view holder's fields and wires its "see all" click,
 * and undoes that in unbind. The constructor looks up each view by id inside the given card view
 * and casts it to the field's type. The "see all" view is both stored in a field and given a click
 * listener that calls the holder's onClickSeeAll. unbind drops the holder reference first and then
 * nulls every field, so the binding can be cleared only once.
 */
package com.draratro.songpal.app.view.overview.adapter;

import android.view.View;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.draratro.songpal.app.view.DeviceImageView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class DeviceCardAdapter$DeviceCardViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled in; it becomes null after unbind, which is how a second
   * unbind is detected.
   */
  private DeviceCardAdapter.DeviceCardViewHolder target;

  public DeviceCardAdapter$DeviceCardViewHolder_ViewBinding(final DeviceCardAdapter.DeviceCardViewHolder target, View source) {
    this.target = target;


    View view;
    // findRequiredView throws when the id is not found in the card view, naming the field in its
    // message, so a layout without any of these views cannot be bound at all.
    view = Utils.findRequiredView(source, R.id.container, "field 'container'");
    // castView throws in the same way when the found view is not of the expected class, for
    // example if the container were no longer a CardView.
    target.container = Utils.castView(view, R.id.container, "field 'container'", CardView.class);
    view = Utils.findRequiredView(source, R.id.dimg_vw_single, "field 'dImgvSingle'");
    target.dImgvSingle = Utils.castView(view, R.id.dimg_vw_single, "field 'dImgvSingle'", DeviceImageView.class);
    view = Utils.findRequiredView(source, R.id.dimg_vw_mr_group, "field 'dImgvMrGroup'");
    target.dImgvMrGroup = Utils.castView(view, R.id.dimg_vw_mr_group, "field 'dImgvMrGroup'", DeviceImageView.class);
    view = Utils.findRequiredView(source, R.id.dimg_vw_mc_stereo_group, "field 'dImgvMcStereoGroup'");
    target.dImgvMcStereoGroup = Utils.castView(view, R.id.dimg_vw_mc_stereo_group, "field 'dImgvMcStereoGroup'", DeviceImageView.class);
    view = Utils.findRequiredView(source, R.id.dimg_vw_mc_surround_group, "field 'dImgvMcSurroundGroup'");
    target.dImgvMcSurroundGroup = Utils.castView(view, R.id.dimg_vw_mc_surround_group, "field 'dImgvMcSurroundGroup'", DeviceImageView.class);
    view = Utils.findRequiredView(source, R.id.txtv_name, "field 'txtvName'");
    target.txtvName = Utils.castView(view, R.id.txtv_name, "field 'txtvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtv_status, "field 'txtvStatus'");
    target.txtvStatus = Utils.castView(view, R.id.txtv_status, "field 'txtvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtv_setup_needed_status, "field 'setupNeededStatus'");
    target.setupNeededStatus = Utils.castView(view, R.id.txtv_setup_needed_status, "field 'setupNeededStatus'", TextView.class);
    // The description names both the field and the click method because this one view is used for
    // both.
    view = Utils.findRequiredView(source, R.id.txtv_see_all, "field 'txtvSeeAll' and method 'onClickSeeAll'");
    target.txtvSeeAll = Utils.castView(view, R.id.txtv_see_all, "field 'txtvSeeAll'", TextView.class);
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself, so a
    // quick double tap calls onClickSeeAll once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // This refers to the final constructor parameter, not to the field, so the listener
          // still reaches the holder after unbind has nulled this.target.
          target.onClickSeeAll();
        }
      });
    view = Utils.findRequiredView(source, R.id.imgv_nw, "field 'imgvNwIcon'");
    target.imgvNwIcon = Utils.castView(view, R.id.imgv_nw, "field 'imgvNwIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgv_bt, "field 'imgvBtIcon'");
    target.imgvBtIcon = Utils.castView(view, R.id.imgv_bt, "field 'imgvBtIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_src, "field 'rlSource'");
    target.rlSource = Utils.castView(view, R.id.rl_src, "field 'rlSource'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.imgv_function, "field 'imgvFunction'");
    target.imgvFunction = Utils.castView(view, R.id.imgv_function, "field 'imgvFunction'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txtv_source_title, "field 'txtvSourceTitle'");
    target.txtvSourceTitle = Utils.castView(view, R.id.txtv_source_title, "field 'txtvSourceTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceCardAdapter.DeviceCardViewHolder target = this.target;
    // A second unbind fails loudly rather than silently nulling fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.dImgvSingle = null;
    target.dImgvMrGroup = null;
    target.dImgvMcStereoGroup = null;
    target.dImgvMcSurroundGroup = null;
    target.txtvName = null;
    target.txtvStatus = null;
    target.setupNeededStatus = null;
    target.txtvSeeAll = null;
    target.imgvNwIcon = null;
    target.imgvBtIcon = null;
    target.rlSource = null;
    target.imgvFunction = null;
    target.txtvSourceTitle = null;
  }
}
