/*
 * Binds CastSetupCompletionFragment's text view and cast link view into its fields and routes the
 * oobe_btn_next button to onClickNext, passing the clicked Button. unbind nulls the two fields and
 * then detaches the listener, so no later click reaches a fragment whose fields are null. A second
 * unbind throws.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class CastSetupCompletionFragment_ViewBinding implements Unbinder {
  private CastSetupCompletionFragment target;

  private View nextView;

  public CastSetupCompletionFragment_ViewBinding(final CastSetupCompletionFragment target,
      View source) {
    this.target = target;

    // Both text lookups are required and checked as TextView, so changing either one in the layout
    // to another view type fails here.
    target.mTv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'mTv'", TextView.class);
    target.mCastLink = Utils.findRequiredViewAsType(source, R.id.cast_link, "field 'mCastLink'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.oobe_btn_next, "method 'onClickNext'");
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
    CastSetupCompletionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTv = null;
    target.mCastLink = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
