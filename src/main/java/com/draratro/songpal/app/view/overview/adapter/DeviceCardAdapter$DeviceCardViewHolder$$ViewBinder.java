package com.draratro.songpal.app.view.overview.adapter;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

/**
 * Connects each holder field to its view in the row layout. findRequiredView fails at bind time if
 * an id is missing from the layout, so layout ids and fields must change together.
 */
public class DeviceCardAdapter$DeviceCardViewHolder$$ViewBinder<T extends DeviceCardAdapter.DeviceCardViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.dimg_vw_single, "field 'dImgvSingle'");
    target.dImgvSingle = finder.castView(view, R.id.dimg_vw_single, "field 'dImgvSingle'");
    view = finder.findRequiredView(source, R.id.dimg_vw_mr_group, "field 'dImgvMrGroup'");
    target.dImgvMrGroup = finder.castView(view, R.id.dimg_vw_mr_group, "field 'dImgvMrGroup'");
    view = finder.findRequiredView(source, R.id.dimg_vw_mc_stereo_group, "field 'dImgvMcStereoGroup'");
    target.dImgvMcStereoGroup = finder.castView(view, R.id.dimg_vw_mc_stereo_group, "field 'dImgvMcStereoGroup'");
    view = finder.findRequiredView(source, R.id.dimg_vw_mc_surround_group, "field 'dImgvMcSurroundGroup'");
    target.dImgvMcSurroundGroup = finder.castView(view, R.id.dimg_vw_mc_surround_group, "field 'dImgvMcSurroundGroup'");
    view = finder.findRequiredView(source, R.id.txtv_name, "field 'txtvName'");
    target.txtvName = finder.castView(view, R.id.txtv_name, "field 'txtvName'");
    view = finder.findRequiredView(source, R.id.txtv_status, "field 'txtvStatus'");
    target.txtvStatus = finder.castView(view, R.id.txtv_status, "field 'txtvStatus'");
    view = finder.findRequiredView(source, R.id.txtv_setup_needed_status, "field 'setupNeededStatus'");
    target.setupNeededStatus = finder.castView(view, R.id.txtv_setup_needed_status, "field 'setupNeededStatus'");
    view = finder.findRequiredView(source, R.id.txtv_see_all, "field 'txtvSeeAll' and method 'onClickSeeAll'");
    target.txtvSeeAll = finder.castView(view, R.id.txtv_see_all, "field 'txtvSeeAll'");
    // Only See All is wired here, and it goes through DebouncingOnClickListener, which ignores a
    // click that comes too soon after the previous one. The card's own click listener is not
    // debounced.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickSeeAll();
        }
      });
    view = finder.findRequiredView(source, R.id.imgv_nw, "field 'imgvNwIcon'");
    target.imgvNwIcon = finder.castView(view, R.id.imgv_nw, "field 'imgvNwIcon'");
    view = finder.findRequiredView(source, R.id.imgv_bt, "field 'imgvBtIcon'");
    target.imgvBtIcon = finder.castView(view, R.id.imgv_bt, "field 'imgvBtIcon'");
    view = finder.findRequiredView(source, R.id.rl_src, "field 'rlSource'");
    target.rlSource = finder.castView(view, R.id.rl_src, "field 'rlSource'");
    view = finder.findRequiredView(source, R.id.imgv_function, "field 'imgvFunction'");
    target.imgvFunction = finder.castView(view, R.id.imgv_function, "field 'imgvFunction'");
    view = finder.findRequiredView(source, R.id.txtv_source_title, "field 'txtvSourceTitle'");
    target.txtvSourceTitle = finder.castView(view, R.id.txtv_source_title, "field 'txtvSourceTitle'");
  }

  /**
   * Clears every bound field, so the holder no longer refers to its views after unbinding.
   */
  @Override public void unbind(T target) {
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
