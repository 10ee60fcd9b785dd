/*
 * Looks up each of the fragment's required views by resource id under the given root view and
 * stores it in the matching fragment field, then sends the next button's clicks to the fragment's
 * onClickNext. unbind undoes this by nulling the same fields and removing the click listener, and
 * it may run only once after construction.
 */
package com.draratro.songpal.app.view.welcome;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.widget.DividerScrollView;

public class EulaAcceptanceFragment_ViewBinding implements Unbinder {
  private EulaAcceptanceFragment target;

  /**
   * Kept so unbind can remove the listener set on this view.
   */
  private View nextButtonView;

  public EulaAcceptanceFragment_ViewBinding(final EulaAcceptanceFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing under source or the view has another class; the quoted text
    // names the field in that error.
    target.mScrollArea = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollArea'", DividerScrollView.class);
    target.mScrollAreaBottomDivider = Utils.findRequiredView(source, 2131297355, "field 'mScrollAreaBottomDivider'");
    target.mImageAnimator = Utils.findRequiredViewAsType(source, 2131297675, "field 'mImageAnimator'", ViewAnimator.class);
    target.mImage = Utils.findRequiredViewAsType(source, 2131297674, "field 'mImage'", ImageView.class);
    target.mTitleAnimator = Utils.findRequiredViewAsType(source, 2131297575, "field 'mTitleAnimator'", ViewAnimator.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCountrySelectionSpinnerText = Utils.findRequiredViewAsType(source, 2131296609, "field 'mCountrySelectionSpinnerText'", TextView.class);
    target.mEulaText = Utils.findRequiredViewAsType(source, 2131296741, "field 'mEulaText'", TextView.class);
    target.mAgreeCheckBox = Utils.findRequiredViewAsType(source, 2131296403, "field 'mAgreeCheckBox'", CheckBox.class);
    target.mEulaAtreeText = Utils.findRequiredViewAsType(source, 2131296738, "field 'mEulaAtreeText'", TextView.class);
    view = Utils.findRequiredView(source, 2131297197, "method 'onClickNext'");
    nextButtonView = view;
    // The debouncing listener ignores extra clicks until the previous one is handled, so a quick
    // double tap does not call onClickNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    EulaAcceptanceFragment target = this.target;
    // The target is cleared first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollArea = null;
    target.mScrollAreaBottomDivider = null;
    target.mImageAnimator = null;
    target.mImage = null;
    target.mTitleAnimator = null;
    target.mTitle = null;
    target.mCountrySelectionSpinnerText = null;
    target.mEulaText = null;
    target.mAgreeCheckBox = null;
    target.mEulaAtreeText = null;

    // Removing the listener drops the view's hold on the fragment.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
