package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Information(information posted for users)Operation of SongPal
 */
public class SongPalInformationToUsersOperationAction extends ActionLog.Action<SongPalInformationToUsersOperationAction>
{
    /**
     * Constructor
     */
    public SongPalInformationToUsersOperationAction()
    {
        // restrictions is static and is built when the class loads, so it is ready here although
        // it is declared below.
        super(restrictions);
    }

    /**
     * Set a identifier of the event to which information(information posted for users) came from
     * @param eventId id
     * @return SongPalInformationToUsersOperationAction(for chain)
     */
    public SongPalInformationToUsersOperationAction setEventId(String eventId)
    {
        // Returns this rather than a new object, so the setters can be chained.
        setString(Key.eventId, eventId);
        return this;
    }

    /**
     * Set a identifier of the information(information posted for users)
     * @param messageId id
     * @return SongPalInformationToUsersOperationAction(for chain)
     */
    public SongPalInformationToUsersOperationAction setMessageId(String messageId)
    {
        setString(Key.messageId, messageId);
        return this;
    }

    /**
     * Set a URL of the displayed information(information posted for users)
     * @param displayedMessageUrl URL
     * @return SongPalInformationToUsersOperationAction(for chain)
     */
    public SongPalInformationToUsersOperationAction setDisplayedMessageUrl(String displayedMessageUrl)
    {
        setString(Key.displayedMessageUrl, displayedMessageUrl);
        return this;
    }

    /**
     * Returns 8007. The fields match SongPalInformationToUsersFoundAction exactly, so this value
     * is the only thing that tells the two apart.
     */
    @Override
    public int getActionTypeId()
    {
        return 8007;
    }

    /**
     * Restrictions
     */
    @SuppressWarnings("unchecked")
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[]{
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersOperationAction.Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersOperationAction.Key.messageId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(SongPalInformationToUsersOperationAction.Key.displayedMessageUrl, false, null, 1, 2048)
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
         * Returns name(), so renaming a constant changes the string this field reports.
         */
        @Override
        public String getKeyName()
        {
            return name();
        }
    }
}
