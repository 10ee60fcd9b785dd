/*
 * Binds a fragment's ViewPager and TabLayout from its layout and clears both on unbind. No link
 * between the two widgets is made here.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.draratro.songpal.R;

public class LPTabBrowseFragment_ViewBinding implements Unbinder {
  private LPTabBrowseFragment target;

  public LPTabBrowseFragment_ViewBinding(LPTabBrowseFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // The pager is looked up before the tabs, so if both ids are missing the error names
    // mViewPager.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    LPTabBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind hits the check above.
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
