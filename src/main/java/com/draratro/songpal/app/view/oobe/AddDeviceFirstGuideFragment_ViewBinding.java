/*
 * Routes the previous and next buttons of AddDeviceFirstGuideFragment's layout to onClickPrev and
 * onClickNext, each receiving the clicked view as a Button. No view is stored in the fragment, so
 * unbind only has to clear target and detach both listeners.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AddDeviceFirstGuideFragment_ViewBinding implements Unbinder {
  private AddDeviceFirstGuideFragment target;

  private View prevView;

  private View nextView;

  public AddDeviceFirstGuideFragment_ViewBinding(final AddDeviceFirstGuideFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.oobe_select_device_btn_prev, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked View to Button for the handler's parameter. It throws if the
        // view with this id is some other class.
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.oobe_select_device_btn_next, "method 'onClickNext'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext(Utils.castParam(v, "doClick", 0, "onClickNext", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    // With no fragment fields to clear, the field is tested and nulled directly rather than
    // through a local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
