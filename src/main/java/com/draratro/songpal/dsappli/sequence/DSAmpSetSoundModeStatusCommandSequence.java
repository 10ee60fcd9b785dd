/*
 * Sends one SetSoundModeStatus built from soundModeType and soundModeNumber, which default to
 * NORMAL and OFF and must be set before start. It accepts an APL_ACK reply, command code 0, and
 * records that reply's result as a ResultCode.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.amplifier.SetSoundModeStatus;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.param.ResultCode;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeNumber;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;

public class DSAmpSetSoundModeStatusCommandSequence extends DSCommandSequence {
    private static final int commandListResId = R.xml.amp_set_sound_mode_status_command_sequence_command_list;

    /**
     * Null until an Ack is received.
     */
    private ResultCode resultCode;
    private SoundModeType soundModeType = SoundModeType.NORMAL;
    private SoundModeNumber soundModeNumber = SoundModeNumber.OFF;

    public DSAmpSetSoundModeStatusCommandSequence(Context context) {
        super(context, commandListResId, false, 1);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand lastCommand) {
        DsCommand command = null;
        // Any other element name yields no command, so nothing is sent for it.
        if (commandName.equals("APL_AMP_SET_SOUND_MODE_STATUS")) {
            command = new SetSoundModeStatus();
            ((SetSoundModeStatus) command).setSoundMode(soundModeType);
            ((SetSoundModeStatus) command).setSoundModeNumber(soundModeNumber);
        }

        return command;
    }

    public void setSoundModeNumber(SoundModeNumber soundModeNumber) {
        this.soundModeNumber = soundModeNumber;
    }

    public void setSoundModeType(SoundModeType soundModeType) {
        this.soundModeType = soundModeType;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String idString) {
        String expected = null;

        switch (command.getCommandCode()) {
            case 0:
                // isExpectedResponse runs before the base class classifies the Ack, so resultCode
                // is recorded even when the same Ack then triggers a command retry (result 6 or 7)
                // or a sequence retry (any other non-zero result).
                expected = "APL_ACK";
                Ack ack = (Ack) command;
                resultCode = ResultCode.fromValue((byte) (ack.getResultCode() & 0xFF));
                break;
        }
        return idString.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // Zero, so a block marked loop is not restarted after its first pass.
        return 0;
    }
}
