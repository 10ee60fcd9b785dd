/*
 * Shows a help web page in the shared web view fragment. The URL goes into the arguments under
 * KEY_URL, readArguments reads it back, and loadInitialUrl restores a present navigation bar and
 * then loads it. Any URL that ConciergeUtil does not report as supported is treated as external.
 */
package com.draratro.songpal.app.view.concierge;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.NavigationBarUtils;
import com.draratro.songpal.app.view.CustomWebViewFragment;
import com.draratro.songpal.concierge.ConciergeUtil;
import com.draratro.songpal.util.SpLog;

public class HelpFragment extends CustomWebViewFragment {

    private static final String TAG = HelpFragment.class.getSimpleName();

    public static HelpFragment newInstance(String url) {
        HelpFragment fragment = new HelpFragment();

        Bundle bundle = new Bundle();
        bundle.putString("KEY_URL", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    private String url;

    @Override
    protected void loadInitialUrl() {
        SpLog.debug(TAG, "display: " + url);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (NavigationBarUtils.isNavigationBarPresent(activity)) {
                NavigationBarUtils.restoreNavigationBar(activity);
            }
        }
        loadUrl(url);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // Leaves url unchanged when the bundle lacks KEY_URL.
        if (bundle != null && bundle.containsKey("KEY_URL")) {
            url = bundle.getString("KEY_URL");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.b0;
    }

    /**
     * A URL counts as external exactly when ConciergeUtil does not report it supported.
     */
    @Override
    protected boolean isExternalUrl(String url) {
        return !ConciergeUtil.isSupportUrl(url);
    }
}
