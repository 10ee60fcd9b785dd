package com.draratro.songpal.app.view.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;
import com.draratro.songpal.databinding.InformationDetailFragmentBinding;

/**
 * Shows the contents view of the current information item, as the information dialog does: the
 * progress bar stays until the view is there.
 */
public class InformationDetailFragment extends Fragment {

    private InformationDetailFragmentBinding binding;

    private final ItuViewEventListener viewEventListener = new ItuViewEventListener() {
        @Override
        public void onViewReady() {
            showContents();
        }

        @Override
        public void onViewError(AdViewError errorType) {
        }

        @Override
        public void onViewStateChanged(AdViewState state) {
        }

        @Override
        public void onViewCode(int sourceCode) {
        }

        @Override
        public void onViewDismissed() {
        }

        @Override
        public void onItemLoaded(AdItemData data) {
        }
    };

    public static InformationDetailFragment newInstance() {
        return new InformationDetailFragment();
    }

    /**
     * Cleared first, so a repeated call does not add the contents twice. Without a contents view
     * the progress bar stays.
     */
    private void showContents() {
        if (binding == null) {
            return;
        }
        binding.contentFrame.removeAllViews();
        View contents = InformationToUsersController.getInstance().getView();
        if (contents == null) {
            return;
        }
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        binding.contentFrame.addView(contents);
        binding.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InformationDetailFragmentBinding.inflateAttached(inflater, container, false);
        binding.progressBar.setVisibility(View.VISIBLE);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InformationToUsersController.getInstance().setViewEventListener(viewEventListener);
        showContents();
    }

    @Override
    public void onDestroyView() {
        InformationToUsersController.getInstance().removeViewEventListener(viewEventListener);
        if (binding != null) {
            binding.contentFrame.removeAllViews();
        }
        binding = null;
        super.onDestroyView();
    }
}
