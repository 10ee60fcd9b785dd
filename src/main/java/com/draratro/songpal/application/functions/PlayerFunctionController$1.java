/*
 * Delayed auto-play timer for a PlayerFunctionController: each advance is logged, and on timeout
 * command 18 is sent only if the controller is in state 4 or 6.
 */
package com.draratro.songpal.application.functions;

import com.draratro.songpal.util.Logger;
import com.draratro.songpal.util.TimerCall;

// Referenced classes of package com.draratro.songpal.application.functions:
//            PlayerFunctionController, AudioCompCommand

class PlayerFunctionController$1 extends TimerCall
{

    final PlayerFunctionController controller;

    PlayerFunctionController$1(PlayerFunctionController playerfunctioncontroller, int i, int j, boolean flag)
    {
        super(i, j, flag);
        controller = playerfunctioncontroller;
    }

    @Override
    public boolean advance()
    {
        Logger.verbose("autoplaytimer");
        return super.advance();
    }

    @Override
    public void onTimeout()
    {
        Logger.info("[AutoPlay] SendPlayCommand");
        switch(controller.state)
        {
        default:
            break;

        case 6: // '\006'
        case 4: // '\004'
            controller.sendCommand(new AudioCompCommand(18));
            break;
        }
        // The pending flag is cleared in every state, so a timeout in any other state drops the
        // auto-play without sending anything.
        controller.autoPlayPending = false;
        super.onTimeout();
    }
}
