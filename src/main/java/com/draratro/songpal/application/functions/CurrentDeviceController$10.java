/*
 * Timer callback that, on timeout, applies state 2 to every item in the owning controller's
 * functionItems and then sets its playState to 3. Unlike the sibling timer, it does not call
 * super.onTimeout().
 */
package com.draratro.songpal.application.functions;

import com.draratro.songpal.util.TimerCall;

import java.util.ArrayList;

// Referenced classes of package com.draratro.songpal.application.functions:
//            CurrentDeviceController, FunctionItem

class CurrentDeviceController$10 extends TimerCall
{
    final CurrentDeviceController controller;

    CurrentDeviceController$10(CurrentDeviceController currentdevicecontroller, int i, int j, boolean flag)
    {
        super(i, j, flag);
        controller = currentdevicecontroller;
    }

    @Override
    public void onTimeout()
    {
        for (FunctionItem item : (ArrayList<FunctionItem>) controller.functionItems) {
            item.applyState(2);
        }
        controller.playState = 3;
    }
}
