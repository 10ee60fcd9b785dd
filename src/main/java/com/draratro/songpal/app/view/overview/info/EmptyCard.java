package com.draratro.songpal.app.view.overview.info;

/**
 * The card at the end of the list that holds no device: it leaves room under the last card. It is
 * never online, controllable or paired.
 */
public class EmptyCard extends Card
{
    EmptyCard()
    {
        super(DisplayCategory.EMPTY_CARD);
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public boolean canControl()
    {
        return false;
    }

    @Override
    public boolean hasSettings()
    {
        return false;
    }

    @Override
    public boolean isPaired()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }
}
