/*
 * Assigns the same four ids as the base function list binding (header container, function
 * RecyclerView, header frame and group button) to this fragment's own fields, and clears them on
 * unbind.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class TobFunctionListFragment_ViewBinding implements Unbinder {
  private TobFunctionListFragment target;

  /**
   * If the layout is missing any of the four ids, this constructor throws, so the fragment's
   * layout must define all of them.
   */
  public TobFunctionListFragment_ViewBinding(TobFunctionListFragment target, View source) {
    this.target = target;

    target.mHeaderContainer = Utils.findRequiredView(source, R.id.header_container, "field 'mHeaderContainer'");
    target.mRvFunctions = Utils.findRequiredViewAsType(source, R.id.rv_functions, "field 'mRvFunctions'", RecyclerView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'mHeaderView'", FrameLayout.class);
    target.mBtnHandleGroup = Utils.findRequiredViewAsType(source, R.id.button_handle_group, "field 'mBtnHandleGroup'", Button.class);
  }

  /**
   * Clearing target first makes a repeated call fail at the null check instead of touching the
   * fields again.
   */
  @Override
  public void unbind() {
    TobFunctionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderContainer = null;
    target.mRvFunctions = null;
    target.mHeaderView = null;
    target.mBtnHandleGroup = null;
  }
}
