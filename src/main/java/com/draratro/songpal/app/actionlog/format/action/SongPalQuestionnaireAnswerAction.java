/*
 * Questionnaire answer action, type id 8015; the event id and displayed URL setters and their
 * length limits come from the base class.
 */
package com.draratro.songpal.app.actionlog.format.action;

/**
 * Answer(Questionnaire) of SongPal
 */
public class SongPalQuestionnaireAnswerAction extends SongPalQuestionnaireActionBase<SongPalQuestionnaireAnswerAction>
{
    /**
     * Constructor
     */
    public SongPalQuestionnaireAnswerAction()
    {
        super();
    }

    @Override
    public int getActionTypeId()
    {
        return 8015;
    }
}
