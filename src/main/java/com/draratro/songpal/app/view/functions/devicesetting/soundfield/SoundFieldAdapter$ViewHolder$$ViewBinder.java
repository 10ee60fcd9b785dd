package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.view.View;

import com.draratro.songpal.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds both ViewHolder fields. findRequiredView throws when an id is missing, naming the field in
 * the message.
 */
public class SoundFieldAdapter$ViewHolder$$ViewBinder<T extends SoundFieldAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgv_bg, "field 'mImgvBg'");
    target.mImgvBg = finder.castView(view, R.id.imgv_bg, "field 'mImgvBg'");
    view = finder.findRequiredView(source, R.id.txtv_title, "field 'mTxtvTitle'");
    target.mTxtvTitle = finder.castView(view, R.id.txtv_title, "field 'mTxtvTitle'");
  }

  /**
   * Clears both references so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.mImgvBg = null;
    target.mTxtvTitle = null;
  }
}
