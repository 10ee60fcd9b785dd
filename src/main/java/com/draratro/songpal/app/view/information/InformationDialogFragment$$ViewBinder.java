package com.draratro.songpal.app.view.information;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$ViewBinder;

/**
 * Copies the four views from the inflated layout into the fragment's fields. A view missing from
 * the layout makes bind fail, with the field named in the message.
 */
public class InformationDialogFragment$$ViewBinder<T extends InformationDialogFragment> implements ButterKnife$ViewBinder<T> {
  @Override public void bind(final ButterKnife$Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689975, "field 'mTxtvInformation_1'");
    target.mTxtvInformation_1 = finder.castView(view, 2131689975, "field 'mTxtvInformation_1'");
    view = finder.findRequiredView(source, 2131689977, "field 'mTxtvInformation_2'");
    target.mTxtvInformation_2 = finder.castView(view, 2131689977, "field 'mTxtvInformation_2'");
    view = finder.findRequiredView(source, 2131689976, "field 'mImgvInformation_1'");
    target.mImgvInformation_1 = finder.castView(view, 2131689976, "field 'mImgvInformation_1'");
    view = finder.findRequiredView(source, 2131689978, "field 'mImgvInformation_2'");
    target.mImgvInformation_2 = finder.castView(view, 2131689978, "field 'mImgvInformation_2'");
  }

  /**
   * After this the fields are null, so updateInformationViews must not run again.
   */
  @Override public void unbind(T target) {
    target.mTxtvInformation_1 = null;
    target.mTxtvInformation_2 = null;
    target.mImgvInformation_1 = null;
    target.mImgvInformation_2 = null;
  }
}
