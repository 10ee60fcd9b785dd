/*
 * Sets the card list's add, move and remove animations to 400 ms and turns off change crossfades.
 */
package com.draratro.songpal.app.view.overview.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class CardAnimator extends DefaultItemAnimator
{
    public CardAnimator()
    {
        setAddDuration(400);
        setMoveDuration(400);
        setRemoveDuration(400);
        setSupportsChangeAnimations(false);
    }
}
