package com.draratro.songpal.start;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A correction to the host, not a stand-in for the app's code: Robolectric's own ViewAnimator
 * shadow keeps the shown child in a field of its own, while ViewSwitcher.getNextView (and so
 * TextSwitcher.setText) reads ViewAnimator's, which then never moves: every second setText wrote
 * into the shown child and showed the other. This shadow implements nothing, so ViewAnimator's
 * own code runs, as on a phone.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
