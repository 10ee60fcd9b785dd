/*
 * Connects IASetupIntroSpAppFragment to its layout. The constructor assigns the list, the
 * learn-more text, the fixed pane and three buttons to the fragment's fields. Four of these views,
 * the learn-more text and the coupon, accent-close and flat-close buttons, also get debouncing
 * click listeners that forward to the matching fragment handler. unbind() nulls all six fields and
 * detaches the four listeners. It may run only once, because the cleared target reference makes a
 * second call throw.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class IASetupIntroSpAppFragment_ViewBinding implements Unbinder {
  private IASetupIntroSpAppFragment target;

  /**
   * Each of these view references is kept only so unbind() can detach its listener.
   */
  private View learnMoreAboutAppView;

  private View couponButtonView;

  private View closeButtonAccentView;

  private View closeButtonFlatView;

  public IASetupIntroSpAppFragment_ViewBinding(final IASetupIntroSpAppFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes binding fail at once.
    target.mSpAppListView = Utils.findRequiredViewAsType(source, R.id.intro_list, "field 'mSpAppListView'", RecyclerView.class);
    // The same view becomes both a field and a click source, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.learn_more, "field 'mLearnMoreAboutAppText' and method 'onLearnMoreAboutApp'");
    target.mLearnMoreAboutAppText = Utils.castView(view, R.id.learn_more, "field 'mLearnMoreAboutAppText'", TextView.class);
    learnMoreAboutAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMoreAboutApp();
      }
    });
    // The fixed pane gets a field but no click listener.
    target.mFixedPane = Utils.findRequiredViewAsType(source, R.id.fixed_pane, "field 'mFixedPane'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.coupon_btn, "field 'mCouponButton' and method 'onClickCouponBtn'");
    target.mCouponButton = Utils.castView(view, R.id.coupon_btn, "field 'mCouponButton'", Button.class);
    couponButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCouponBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_btn_accent, "field 'mCloseButtonAccent' and method 'onClickCloseBtnAccent'");
    target.mCloseButtonAccent = Utils.castView(view, R.id.close_btn_accent, "field 'mCloseButtonAccent'", Button.class);
    closeButtonAccentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtnAccent();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_btn_flat, "field 'mCloseButtonFlat' and method 'onClickCloseBtnFlat'");
    target.mCloseButtonFlat = Utils.castView(view, R.id.close_btn_flat, "field 'mCloseButtonFlat'", Button.class);
    closeButtonFlatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtnFlat();
      }
    });
  }

  @Override
  public void unbind() {
    IASetupIntroSpAppFragment target = this.target;
    // A second unbind() call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpAppListView = null;
    target.mLearnMoreAboutAppText = null;
    target.mFixedPane = null;
    target.mCouponButton = null;
    target.mCloseButtonAccent = null;
    target.mCloseButtonFlat = null;

    // All four listeners are detached, so taps after unbinding never reach handlers whose fields
    // are already null.
    learnMoreAboutAppView.setOnClickListener(null);
    learnMoreAboutAppView = null;
    couponButtonView.setOnClickListener(null);
    couponButtonView = null;
    closeButtonAccentView.setOnClickListener(null);
    closeButtonAccentView = null;
    closeButtonFlatView.setOnClickListener(null);
    closeButtonFlatView = null;
  }
}
