package com.draratro.songpal.app.view.functions.functionlist.description;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

/**
 * Fragment which shows a function description from the given layout.
 */
public class FunctionDescriptionFragment extends Fragment {
    private DescriptionView descriptionView;

    /**
     * @param layoutResId The resID of the layout to display.
     * @param appTitle    The title shown as the bottom label of the description.
     * @return The new instance of FunctionDescriptionFragment
     */
    public static FunctionDescriptionFragment newInstance(@LayoutRes int layoutResId, @NonNull String appTitle) {
        FunctionDescriptionFragment fragment = new FunctionDescriptionFragment();
        Bundle args = new Bundle();
        // The keys "layoutResId" and "appTitle" must match the lookups in onCreateView. A renamed
        // key yields 0 or null there, not an error.
        args.putInt("layoutResId", layoutResId);
        args.putString("appTitle", appTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @LayoutRes int layoutResId = getArguments().getInt("layoutResId");
        View v = inflater.inflate(layoutResId, container, false);

        // The activity title is set to an empty string, so this description screen shows no
        // toolbar title.
        SongPalToolbar.setActivityTitleText(getActivity(), "");

        descriptionView = v.findViewById(R.id.fsv);
        // A layout without R.id.fsv is accepted, and the bottom label is then left unset.
        if (descriptionView != null) {
            descriptionView.setBottomLabel(getArguments().getString("appTitle"));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clearing the field drops this fragment's hold on the inflated view, and the null check
        // above already copes with its absence.
        descriptionView = null;
        super.onDestroyView();
    }
}
