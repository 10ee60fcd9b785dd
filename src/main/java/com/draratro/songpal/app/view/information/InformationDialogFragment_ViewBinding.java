package com.draratro.songpal.app.view.information;

import android.view.View;

import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.draratro.songpal.R;

/**
 * Copies the four views from the inflated layout into the fragment's fields. A view missing from
 * the layout makes bind fail, with the field named in the message.
 */
public class InformationDialogFragment_ViewBinding implements Unbinder {
  private InformationDialogFragment target;

  public InformationDialogFragment_ViewBinding(final InformationDialogFragment target, View source) {
    this.target = target;


    View view;
    view = Utils.findRequiredView(source, R.id.txtv_information_1, "field 'mTxtvInformation_1'");
    target.mTxtvInformation_1 = Utils.castView(view, R.id.txtv_information_1, "field 'mTxtvInformation_1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtv_information_2, "field 'mTxtvInformation_2'");
    target.mTxtvInformation_2 = Utils.castView(view, R.id.txtv_information_2, "field 'mTxtvInformation_2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgv_information_1, "field 'mImgvInformation_1'");
    target.mImgvInformation_1 = Utils.castView(view, R.id.imgv_information_1, "field 'mImgvInformation_1'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgv_information_2, "field 'mImgvInformation_2'");
    target.mImgvInformation_2 = Utils.castView(view, R.id.imgv_information_2, "field 'mImgvInformation_2'", ImageView.class);
  }

  /**
   * After this the fields are null, so updateInformationViews must not run again.
   */
  @Override
  public void unbind() {
    InformationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtvInformation_1 = null;
    target.mTxtvInformation_2 = null;
    target.mImgvInformation_1 = null;
    target.mImgvInformation_2 = null;
  }
}
