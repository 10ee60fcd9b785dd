/*
 * Shows a tappable bar that forwards a tap on its bar layout to one listener, which the host sets
 * through setClickListener; the view binding exists only between onCreateView and onDestroyView.
 */
package com.draratro.songpal.app.view.functions.update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.databinding.UpdateDeviceBarBinding;

public class UpdateDeviceFragment extends Fragment implements OutOfBackStack {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private UpdateDeviceBarBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UpdateDeviceBarBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();
        binding.barLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored until a listener is set, or after the listener is set back to
                // null.
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * Survives view recreation because onDestroyView clears only the binding. The last value
     * passed to setClickListener wins.
     */
    private OnClickListener clickListener;

    public void setClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick();
    }

}
