/*
 * Shows an HTML EULA string, passed in through the arguments, in a WebView, and sets the activity
 * toolbar title to the EULA title.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class BtFwEulaFragment extends Fragment {

    /**
     * The whole EULA text travels in the argument bundle under "EULA_STRING".
     */
    public static BtFwEulaFragment newInstance(String eulaString) {
        BtFwEulaFragment fragment = new BtFwEulaFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("EULA_STRING", eulaString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.btfw_eula_fragment, container, false);
        final String eulaString = getArguments().getString("EULA_STRING");
        WebView eulaWebView = view.findViewById(R.id.eula_web_view);
        // With a null base URL, the string is loaded as UTF-8 HTML data rather than fetched from
        // anywhere.
        eulaWebView.loadDataWithBaseURL(null, eulaString, "text/html","UTF-8", null);
        setupToolbar();
        return view;
    }

    private void setupToolbar() {
        Activity activity = getActivity();
        // When the fragment has no activity, the toolbar title is left as it was.
        if (activity == null) {
            return;
        }
        SongPalToolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eula_title);
    }
}
