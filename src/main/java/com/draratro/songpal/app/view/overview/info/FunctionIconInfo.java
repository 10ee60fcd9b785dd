/*
 * Icon and tint pair for a card's function icon; a resource id is resolved to a Drawable at
 * construction through the app-wide context.
 */
package com.draratro.songpal.app.view.overview.info;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.app.SongPal;

public class FunctionIconInfo
{
    /**
     * Holds a colour resource id, not a colour value; 0 means no tint was given.
     */
    private final int tint;
    private final Drawable icon;

    public FunctionIconInfo(int iconResourceId)
    {
        this.icon = ContextCompat.getDrawable(SongPal.getContext(), iconResourceId);
        this.tint = 0;
    }

    public FunctionIconInfo(Drawable icon)
    {
        this.icon = icon;
        this.tint = 0;
    }

    public FunctionIconInfo(int iconResourceId, int colorResourceId)
    {
        // Resolves the drawable immediately, so an invalid resource id fails here rather than at
        // draw time.
        this.icon = ContextCompat.getDrawable(SongPal.getContext(), iconResourceId);
        this.tint = colorResourceId;
    }

    public FunctionIconInfo(Drawable icon, int colorResourceId)
    {
        this.icon = icon;
        this.tint = colorResourceId;
    }

    public int getTint()
    {
        return tint;
    }

    public Drawable getIcon()
    {
        return icon;
    }
}
