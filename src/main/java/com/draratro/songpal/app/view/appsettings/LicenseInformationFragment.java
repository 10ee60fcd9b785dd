/*
 * Builds the license screen text. A fixed list of string resources is joined, each entry followed
 * by a blank line; one entry is included only when the default locale's language is "ja". The
 * contents of the raw license_info resource are then appended, and the whole text goes into one
 * text view. The text is built once per view, from onCreateView.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.FileReadUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.AppsettingLicenseLayoutBinding;

import java.util.Locale;

public class LicenseInformationFragment extends Fragment {

    /**
     * Compares only the language code, so any region counts; for example, both ja_JP and plain ja
     * match.
     */
    private static boolean isJapaneseLocale() {
        final Locale currentLocale = Locale.getDefault();
        return currentLocale.getLanguage().equals("ja");
    }

    private AppsettingLicenseLayoutBinding binding;

    private void buildLicenseText() {
        // the Japanese-only entry is null elsewhere and skipped below
        String[] array = {getString(R.string.t2),
                getString(R.string.v2),
                getString(R.string.u2),
                getString(R.string.r2),
                getString(R.string.s2),
                getString(R.string.C2),
                getString(R.string.w2),
                isJapaneseLocale() ? getString(R.string.z2) : null,
                getString(R.string.y2),
                getString(R.string.x2),
                getString(R.string.B2),
                getString(R.string.q2),
                getString(R.string.A2)
        };
        // Each non-null entry is appended followed by "\n\n"; the null entry is skipped, so no
        // blank gap is left. For example, 12 entries outside Japanese give 12 blocks before the
        // raw text.
        String temp = "";
        for(String entry: array) {
            if (entry == null) {
                continue;
            }
            temp = temp + entry + "\n\n";
        }
        Context context = getContext();
        String licenseText = null;
        // Without a context the raw file is not read, but the string entries are still shown.
        if (context != null) {
            licenseText = FileReadUtil.readRawResourceAsString(context, R.raw.license_info);
        }

        // When the raw read gives null, the text ends after the last string entry and its blank
        // line.
        if (licenseText != null) {
            temp += licenseText;
        }
        // The text is only set when a binding exists; otherwise the built text is discarded.
        if (binding != null) {
            binding.versionText.setText(temp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be assigned before buildLicenseText, which writes the result into this binding.
        binding = AppsettingLicenseLayoutBinding.inflate(inflater, container, false);

        buildLicenseText();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.c0);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment no longer refers to the destroyed view; a later view builds its
        // text again in onCreateView.
        binding = null;
        super.onDestroyView();
    }

}
