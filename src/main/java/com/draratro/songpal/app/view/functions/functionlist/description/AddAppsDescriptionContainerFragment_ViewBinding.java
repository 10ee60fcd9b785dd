/*
 * Binds the fragment's view pager and next button from an inflated view and routes button clicks
 * to onButtonClick, and unbind undoes both. The constructor must run on the layout that holds both
 * ids. Each lookup is required and fails with an exception naming the field if the view is missing
 * or has the wrong type.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AddAppsDescriptionContainerFragment_ViewBinding implements Unbinder {
  private AddAppsDescriptionContainerFragment target;

  /**
   * Kept so unbind can detach the click listener after the target's button field has already been
   * set to null.
   */
  private View viewNextButton;

  public AddAppsDescriptionContainerFragment_ViewBinding(final AddAppsDescriptionContainerFragment target,
      View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.dlg_viewPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.description_ok_button, "field 'mNextButton' and method 'onButtonClick'");
    target.mNextButton = Utils.castView(view, R.id.description_ok_button, "field 'mNextButton'", Button.class);
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddAppsDescriptionContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mNextButton = null;

    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}
