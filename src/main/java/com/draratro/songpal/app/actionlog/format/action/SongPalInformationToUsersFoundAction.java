package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Information(information posted for users)Found of SongPal
 */
public class SongPalInformationToUsersFoundAction extends ActionLog.Action<SongPalInformationToUsersFoundAction>
{
    /**
     * Constructor
     */
    public SongPalInformationToUsersFoundAction()
    {
        // The static restrictions array is initialized when the class loads, so it is already set
        // here even though it is declared further down.
        super(restrictions);
    }

    /**
     * Set a identifier of the event to which information(information posted for users) came from
     * @param eventId id
     * @return SongPalInformationToUsersFoundAction(for chain)
     */
    public SongPalInformationToUsersFoundAction setEventId(String eventId)
    {
        // Each setter returns this, so calls can be chained on one instance.
        setString(Key.eventId, eventId);
        return this;
    }

    /**
     * Set a identifier of the information(information posted for users)
     * @param messageId id
     * @return SongPalInformationToUsersFoundAction(for chain)
     */
    public SongPalInformationToUsersFoundAction setMessageId(String messageId)
    {
        setString(Key.messageId, messageId);
        return this;
    }

    /**
     * Set a URL of the displayed information(information posted for users)
     * @param displayedMessageUrl URL
     * @return SongPalInformationToUsersFoundAction(for chain)
     */
    public SongPalInformationToUsersFoundAction setDisplayedMessageUrl(String displayedMessageUrl)
    {
        setString(Key.displayedMessageUrl, displayedMessageUrl);
        return this;
    }

    /**
     * Fixed value 8006. The Operation action has the same three fields and differs only by
     * returning 8007.
     */
    @Override
    public int getActionTypeId()
    {
        return 8006;
    }

    /**
     * Restrictions
     */
    @SuppressWarnings("unchecked")
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[]{
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersFoundAction.Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersFoundAction.Key.messageId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersFoundAction.Key.displayedMessageUrl, false, null, 1, 2048)
    };

    /**
     * Keys
     */
    private enum Key implements CSXActionLogField.Key
    {
        eventId,
        messageId,
        displayedMessageUrl;

        /**
         * Returns name(), so renaming a constant changes the string reported for that field.
         */
        @Override
        public String getKeyName()
        {
            return name();
        }
    }
}
