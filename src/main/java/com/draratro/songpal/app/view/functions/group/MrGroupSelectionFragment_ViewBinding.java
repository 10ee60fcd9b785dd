/*
 * Binds an MrGroupSelectionFragment to its device image, title, device list, loading view and OK
 * button, and hooks OK and cancel clicks to onOkClicked and onCancelClicked. Both handlers sit
 * behind debouncing listeners, so a second tap in the same burst is ignored. The two button views
 * are kept here so unbind can remove their listeners after the fragment fields are cleared; the
 * cancel button has no fragment field at all.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MrGroupSelectionFragment_ViewBinding implements Unbinder {
  private MrGroupSelectionFragment target;

  private View okButtonView;
  private View cancelButtonView;

  public MrGroupSelectionFragment_ViewBinding(final MrGroupSelectionFragment target, View source) {
    this.target = target;

    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    // The title uses the R.id.title constant while the other views use numeric ids; both are
    // looked up the same way.
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    // mLoading is bound as a plain View, so no type check is made for it.
    target.mLoading = Utils.findRequiredView(source, 2131296814, "field 'mLoading'");
    View view;
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkButton' and method 'onOkClicked'");
    target.mOkButton = view;
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClicked(clicked);
      }
    });
    // Only the listener is bound; the fragment gets no reference to the cancel view, so
    // cancelButtonView is the sole handle used to detach it.
    view = Utils.findRequiredView(source, 2131296518, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MrGroupSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mLoading = null;
    target.mOkButton = null;

    // Listeners are removed after the fields are nulled, through the views saved in this object
    // rather than through the fragment.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
