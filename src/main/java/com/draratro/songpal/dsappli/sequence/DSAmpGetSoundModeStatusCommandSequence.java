/*
 * Requests the status of every sound mode type in soundModeTypes: createCommand builds a
 * GetSoundModeStatus for the type at nextIndex and then advances it, and each code 30 response
 * stores its reported number under its reported type in soundModeNumbers. getLoopLimit returns the
 * list size, which the base class uses as the pass count of a loop block and reads when it enters
 * that block. For this reason the types must be set before start.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.amplifier.GetSoundModeStatus;
import com.draratro.songpal.dsappli.command.amplifier.ReturnSoundModeStatus;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeNumber;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSAmpGetSoundModeStatusCommandSequence extends DSCommandSequence {
    private static final int commandListResId = R.xml.amp_get_sound_mode_status_command_sequence_command_list;

    private List<SoundModeType> soundModeTypes = new ArrayList<>();
    private int nextIndex = 0;
    private final Map<SoundModeType, SoundModeNumber> soundModeNumbers = new HashMap<>();

    public DSAmpGetSoundModeStatusCommandSequence(Context context) {
        super(context, commandListResId, false, 1);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand lastCommand) {
        DsCommand command = null;
        // nextIndex only grows; with types [A, B] the first two calls send A and then B, and a
        // third call returns null because 2 < 2 is false.
        if (commandName.equals("APL_AMP_GET_SOUND_MODE_STATUS") && nextIndex < getLoopLimit()) {
            command = new GetSoundModeStatus();
            ((GetSoundModeStatus) command).setSoundMode(soundModeTypes.get(nextIndex));
            nextIndex++;
        }

        return command;
    }

    /**
     * Returns null for a type whose response has not arrived.
     */
    public SoundModeNumber getSoundModeNumber(SoundModeType soundModeType) {
        return soundModeNumbers.get(soundModeType);
    }

    public List<SoundModeType> getSoundModeTypes() {
        return soundModeTypes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list alter both the loop limit and
     * the types sent.
     */
    public void setSoundModeTypes(List<SoundModeType> soundModeTypes) {
        this.soundModeTypes = soundModeTypes;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String idString) {
        String expected = null;

        switch (command.getCommandCode()) {
            case 30:
                expected = "APL_AMP_RET_SOUND_MODE_STATUS";
                ReturnSoundModeStatus response = (ReturnSoundModeStatus) command;
                SoundModeType soundModeType = response.getSoundMode();
                SoundModeNumber soundModeNumber = response.getSoundModeNumber();
                soundModeNumbers.put(soundModeType, soundModeNumber);
                break;
        }

        return idString.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        return soundModeTypes.size();
    }
}
