/*
 * Connects the intro fragment to its inflated layout and later disconnects it. The constructor
 * looks up each required view by id and stores it in the fragment's fields. It also attaches
 * debouncing click listeners that call the fragment's handler methods, and keeps each clicked view
 * so its listener can be removed. unbind clears the fragment's fields and the listeners, and it
 * can run only once.
 */
package com.draratro.songpal.app.view.functions.sony360RA;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class Sony360RASetupIntroSpAppFragment_ViewBinding implements Unbinder {
  private Sony360RASetupIntroSpAppFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View learnMoreAboutAppView;

  private View couponButtonView;

  private View closeView;

  public Sony360RASetupIntroSpAppFragment_ViewBinding(final Sony360RASetupIntroSpAppFragment target,
      View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw if the id is absent from the layout or the view has the
    // wrong type, so a layout change shows up here.
    target.mSpAppListView = Utils.findRequiredViewAsType(source, R.id.spapp_list, "field 'mSpAppListView'", RecyclerView.class);
    // The same view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.learn_more_about_app, "field 'mLearnMoreAboutAppText' and method 'onLearnMoreAboutApp'");
    target.mLearnMoreAboutAppText = Utils.castView(view, R.id.learn_more_about_app, "field 'mLearnMoreAboutAppText'", TextView.class);
    learnMoreAboutAppView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so the handler is not run twice for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLearnMoreAboutApp();
      }
    });
    target.mFixedPane = Utils.findRequiredViewAsType(source, R.id.fixed_pane, "field 'mFixedPane'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.coupon_button, "method 'onClickCouponBtn'");
    couponButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCouponBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickCloseBtn'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseBtn();
      }
    });
  }

  @Override
  public void unbind() {
    Sony360RASetupIntroSpAppFragment target = this.target;
    // Calling unbind a second time fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpAppListView = null;
    target.mLearnMoreAboutAppText = null;
    target.mFixedPane = null;

    learnMoreAboutAppView.setOnClickListener(null);
    learnMoreAboutAppView = null;
    couponButtonView.setOnClickListener(null);
    couponButtonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
