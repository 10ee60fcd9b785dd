/*
 * Shows the stored assertion log from DebugAssert in a screen built with view binding, and sets
 * the activity title when the view is created. The log is read once in onCreateView, and
 * onDestroyView drops the binding so the fragment holds no view after teardown.
 */
package com.draratro.songpal.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.DebugAssertionLogFragmentBinding;

public class AssertionLogFragment extends Fragment {

    public static AssertionLogFragment newInstance() {
        return new AssertionLogFragment();
    }

    private DebugAssertionLogFragmentBinding binding;

    private void loadAssertionLog() {
        String assertionLog = DebugAssert.getAssertionLogContent();
        // An empty log leaves the text view as the layout defines it, and the binding check skips
        // the write once the view is gone.
        if (!assertionLog.isEmpty()) {
            if (binding != null) {
                binding.logText.setText(assertionLog);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DebugAssertionLogFragmentBinding.inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.j0);

        loadAssertionLog();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
