/*
 * Connects WlanSetupExplanationFragment to its layout. Two text views and an image are stored in
 * fragment fields. Cancel and next buttons get debounced listeners that call onClickCancel and
 * onClickNext. Both listeners capture target, so unbind removes them and nulls the fields, and it
 * refuses to run a second time.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSetupExplanationFragment_ViewBinding implements Unbinder {
  private WlanSetupExplanationFragment target;

  private View cancelView;

  private View nextView;

  public WlanSetupExplanationFragment_ViewBinding(final WlanSetupExplanationFragment target,
      View source) {
    this.target = target;

    View view;
    // These two ids come from R constants rather than literals, but lookup behaves the same and a
    // missing view still throws.
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTv1'", TextView.class);
    target.mTv2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mTv2'", TextView.class);
    target.mAnimImage = Utils.findRequiredViewAsType(source, 2131297232, "field 'mAnimImage'", ImageView.class);
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onClickCancel takes no argument, so no cast is made here, unlike the next button's
        // handler.
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, 2131297198, "method 'onClickNext'");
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
    WlanSetupExplanationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail at the check above.
    this.target = null;

    target.mTv1 = null;
    target.mTv2 = null;
    target.mAnimImage = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
