/*
 * Questionnaire close action, type id 8016; the event id and displayed URL setters and their
 * length limits come from the base class.
 */
package com.draratro.songpal.app.actionlog.format.action;

/**
 * Close(Questionnaire) of SongPal
 */
public class SongPalQuestionnaireCloseAction extends SongPalQuestionnaireActionBase<SongPalQuestionnaireCloseAction>
{
    /**
     * Constructor
     */
    public SongPalQuestionnaireCloseAction()
    {
        super();
    }

    @Override
    public int getActionTypeId()
    {
        return 8016;
    }
}
