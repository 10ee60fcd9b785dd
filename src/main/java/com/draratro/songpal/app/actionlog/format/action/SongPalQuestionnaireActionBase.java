package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Questionnaire of SongPal
 */
public abstract class SongPalQuestionnaireActionBase<ACTION_CLASS extends SongPalQuestionnaireActionBase<ACTION_CLASS>> extends ActionLog.Action<ACTION_CLASS>
{
    /**
     * Constructor
     */
    SongPalQuestionnaireActionBase()
    {
        // Answer, Close and Read all share this one static restrictions array. The package-private
        // constructor keeps subclasses inside this package.
        super(restrictions);
    }

    /**
     * Set a identifier of the event to which questionnaire came from
     * @param id id
     * @return ACTION_CLASS (for chain)
     */
    public ACTION_CLASS setEventId(final String id)
    {
        setString(Key.eventId, id);
        // The unchecked cast holds only because each subclass passes itself as ACTION_CLASS, as
        // Answer, Close and Read do.
        @SuppressWarnings("unchecked")
        ACTION_CLASS ret = (ACTION_CLASS)this;
        return ret;
    }

    /**
     * Set a URL of the questionnaire displayed
     * @param url URL
     * @return ACTION_CLASS (for chain)
     */
    public ACTION_CLASS setDisplayedMessageUrl(final String url)
    {
        setString(Key.displayedMessageUrl, url);
        @SuppressWarnings("unchecked")
        ACTION_CLASS ret = (ACTION_CLASS)this;
        return ret;
    }

    /**
     * Restrictions
     */
    @SuppressWarnings("unchecked")
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[]{
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.displayedMessageUrl, false, null, 1, 2048)
    };

    /**
     * Keys
     */
    private enum Key implements CSXActionLogField.Key
    {
        eventId,
        displayedMessageUrl;

        @Override
        public String getKeyName()
        {
            return name();
        }
    }
}
