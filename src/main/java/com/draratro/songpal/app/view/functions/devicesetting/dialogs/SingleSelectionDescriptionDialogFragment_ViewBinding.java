/*
 * Binds the selection dialog's title label and list from an inflated view into the fragment;
 * unbind() may run only once and then drops both references.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SingleSelectionDescriptionDialogFragment_ViewBinding implements Unbinder {
  private SingleSelectionDescriptionDialogFragment target;

  public SingleSelectionDescriptionDialogFragment_ViewBinding(
      SingleSelectionDescriptionDialogFragment target, View source) {
    this.target = target;

    // The title comes from the app's own R.id.title, while the list uses a plain numeric id; if
    // either is missing, the lookup throws IllegalStateException with the quoted field name.
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtvTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, 2131297416, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SingleSelectionDescriptionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtvTitle = null;
    target.mListView = null;
  }
}
