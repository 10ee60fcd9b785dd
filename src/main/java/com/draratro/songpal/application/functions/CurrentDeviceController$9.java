/*
 * Timer callback that, on timeout, applies state 2 to every item in the controller's
 * functionItems, sets playState to 3, and only then runs the base TimerCall timeout handling.
 */
package com.draratro.songpal.application.functions;

import com.draratro.songpal.util.TimerCall;

import java.util.ArrayList;

// Referenced classes of package com.draratro.songpal.application.functions:
//            CurrentDeviceController, FunctionItem

class CurrentDeviceController$9 extends TimerCall
{

    final CurrentDeviceController controller;

    CurrentDeviceController$9(CurrentDeviceController currentdevicecontroller, int i, int j, boolean flag)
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
        // Base handling runs last, after the controller state has already been updated.
        super.onTimeout();
    }
}
