/*
 * Hooks a tap on the tv_update view to UpdateDeviceFragment.onUpdateClick, passing the clicked
 * view; no fragment field is set. DebouncingOnClickListener drops rapid repeat clicks before
 * doClick runs.
 */
package com.draratro.songpal.app.view.functions.update;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class UpdateDeviceFragment_ViewBinding implements Unbinder {
  private UpdateDeviceFragment target;

  private View updateView;

  public UpdateDeviceFragment_ViewBinding(final UpdateDeviceFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_update, "method 'onUpdateClick'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpdateClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // The field itself is the bound flag, so a second unbind throws. The listener is then detached
    // so the view no longer calls into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    updateView.setOnClickListener(null);
    updateView = null;
  }
}
