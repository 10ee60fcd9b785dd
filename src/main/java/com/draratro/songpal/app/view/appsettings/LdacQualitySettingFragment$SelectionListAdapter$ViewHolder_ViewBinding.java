/*
 * Binds a selection-list row holder's radio button, title and description fields to views looked
 * up in the row view, then clears them on unbind. The constructor fills all three fields at once;
 * unbind may run only once after that.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LdacQualitySettingFragment$SelectionListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LdacQualitySettingFragment.SelectionListAdapter.ViewHolder target;

  public LdacQualitySettingFragment$SelectionListAdapter$ViewHolder_ViewBinding(
      LdacQualitySettingFragment.SelectionListAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the id is missing or the view has
    // another type.
    target.mButton = Utils.findRequiredViewAsType(source, R.id.selection_list_button, "field 'mButton'", AppCompatRadioButton.class);
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTxtvTitle'", TextView.class);
    target.mTxtvDescription = Utils.findRequiredViewAsType(source, android.R.id.summary, "field 'mTxtvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    LdacQualitySettingFragment.SelectionListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target first marks this binding as used, so any later unbind call throws.
    this.target = null;

    target.mButton = null;
    target.mTxtvTitle = null;
    target.mTxtvDescription = null;
  }
}
