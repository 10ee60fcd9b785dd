/*
 * A dialog fragment that shows a progress layout with no title bar on a transparent window
 * background. The user cannot dismiss it, so it stays until code dismisses it.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class ProgressDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.M1, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        // The back key cannot close it either, so the caller must dismiss the dialog itself.
        setCancelable(false);

        return view;
    }
}
