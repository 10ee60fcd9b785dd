/*
 * Wraps an array of StateVar. The copy constructor deep-copies each element through the StateVar
 * copy constructor, and free drops the array reference.
 */
package com.draratro.huey.dlna;

class StateVariables
{
    private StateVar[] mVariables;

    StateVariables(StateVariables src)
    {
        mVariables = new StateVar[src.mVariables.length];

        for (int i = 0; i < mVariables.length; i++)
            mVariables[i] = new StateVar(src.mVariables[i]);
    }

    StateVariables()
    {
        mVariables = new StateVar[0];
    }

    void free()
    {
        mVariables = null;
    }

    StateVar[] getVariables()
    {
        return mVariables;
    }
}

// vim:ts=4:sw=4:et
