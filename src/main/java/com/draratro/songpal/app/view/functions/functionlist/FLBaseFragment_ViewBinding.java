/*
 * Binds the function list base fragment's header container, function RecyclerView, header frame
 * and group handle button, and clears them on unbind. Each view is required, so if the inflated
 * layout lacks any of these ids, construction throws.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class FLBaseFragment_ViewBinding implements Unbinder {
  private FLBaseFragment target;

  public FLBaseFragment_ViewBinding(FLBaseFragment target, View source) {
    this.target = target;

    // No type is requested, so header_container may be any View subclass.
    target.mHeaderContainer = Utils.findRequiredView(source, R.id.header_container, "field 'mHeaderContainer'");
    target.mRvFunctions = Utils.findRequiredViewAsType(source, R.id.rv_functions, "field 'mRvFunctions'", RecyclerView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'mHeaderView'", FrameLayout.class);
    target.mBtnHandleGroup = Utils.findRequiredViewAsType(source, R.id.button_handle_group, "field 'mBtnHandleGroup'", Button.class);
  }

  /**
   * Only the first call clears the fields; a second call finds target null and throws.
   */
  @Override
  public void unbind() {
    FLBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderContainer = null;
    target.mRvFunctions = null;
    target.mHeaderView = null;
    target.mBtnHandleGroup = null;
  }
}
