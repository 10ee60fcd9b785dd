/*
 * Looks up the required DashboardHeaderView in the root view, stores it as the
 * McGroupProgressFragment's mHeader, and clears that field on unbind, which throws if called a
 * second time.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;

public class McGroupProgressFragment_ViewBinding implements Unbinder {
    private McGroupProgressFragment target;

    public McGroupProgressFragment_ViewBinding(McGroupProgressFragment target, View source) {
        this.target = target;

        // Fails at bind time if the id is missing or the view found is not a DashboardHeaderView.
        target.mHeader = Utils.findRequiredViewAsType(source, R.id.dashboard_header, "field 'mHeader'", DashboardHeaderView.class);
    }

    @Override
    public void unbind() {
        final McGroupProgressFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mHeader = null;
    }
}
