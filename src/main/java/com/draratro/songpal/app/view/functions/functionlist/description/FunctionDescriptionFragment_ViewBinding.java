/*
 * Binds the fragment's single DescriptionView from the view with id description_view, which must
 * exist and have that type; unbind clears it and throws if it is called a second time.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class FunctionDescriptionFragment_ViewBinding implements Unbinder {
  private FunctionDescriptionFragment target;

  public FunctionDescriptionFragment_ViewBinding(FunctionDescriptionFragment target,
      View source) {
    this.target = target;

    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description_view, "field 'mDescriptionView'", DescriptionView.class);
  }

  @Override
  public void unbind() {
    FunctionDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionView = null;
  }
}
