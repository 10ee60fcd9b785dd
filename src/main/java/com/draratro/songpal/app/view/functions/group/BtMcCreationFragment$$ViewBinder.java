package com.draratro.songpal.app.view.functions.group;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

/**
 * Binds the four views and both click handlers. findRequiredView fails when an id is missing from
 * the layout. DebouncingOnClickListener drops rapid repeat clicks.
 */
public class BtMcCreationFragment$$ViewBinder<T extends BtMcCreationFragment>
implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deviceImage, "field 'mDeviceImage'");
    target.mDeviceImage = finder.castView(view, R.id.deviceImage, "field 'mDeviceImage'");

    view = finder.findRequiredView(source, R.id.title, "field 'mTargetTitle'");
    target.mTargetTitle = finder.castView(view, R.id.title, "field 'mTargetTitle'");

    view = finder.findRequiredView(source, R.id.deviceList, "field 'mDeviceList'");
    target.mDeviceList = finder.castView(view, R.id.deviceList, "field 'mDeviceList'");

    view = finder.findRequiredView(source, R.id.btn_ok, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = finder.castView(view, R.id.btn_ok, "field 'mOkBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOkClicked(clickedView);
      }
    });

    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked(clickedView);
      }
    });
  }

  /**
   * Clears only the view fields; the click listeners stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;
  }
}
