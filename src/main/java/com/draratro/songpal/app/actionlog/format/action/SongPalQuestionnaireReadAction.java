/*
 * Questionnaire read action, type id 8014; the event id and displayed URL setters and their limits
 * come from the base class.
 */
package com.draratro.songpal.app.actionlog.format.action;

/**
 * Read(Questionnaire) of SongPal
 */
public class SongPalQuestionnaireReadAction extends SongPalQuestionnaireActionBase<SongPalQuestionnaireReadAction>
{
    /**
     * Constructor
     */
    public SongPalQuestionnaireReadAction()
    {
        super();
    }

    @Override
    public int getActionTypeId()
    {
        return 8014;
    }
}
