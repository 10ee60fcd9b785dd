package com.draratro.songpal.app.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.app.view.OutOfBackStack;

import java.util.List;

/**
 * Clears transient UI before other navigation: it pops the entire back stack, then removes, in one
 * transaction, every attached fragment that is a dialog or marked OutOfBackStack.
 */
public class FragmentCleaner {
    public static void removeOutOfBackStackFragments(FragmentManager fragmentManager) {
        // taking care of both back stack and normal fragments
        if (0 < fragmentManager.getBackStackEntryCount()) {
            // Popping up to the first entry inclusively discards every back stack entry.
            // popBackStack is queued rather than run at once.
            int id = fragmentManager.getBackStackEntryAt(0).getId();
            fragmentManager.popBackStack(id, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                // Fragments that are only added, not on the back stack, survive the pop, so the
                // dialog and OutOfBackStack ones are removed here explicitly.
                if (fragment instanceof OutOfBackStack || fragment instanceof DialogFragment) {
                    transaction.remove(fragment);
                }
            }
        }
        // commit throws IllegalStateException if the FragmentManager has already saved its state,
        // so this must run while the host is active.
        transaction.commit();
    }
}
