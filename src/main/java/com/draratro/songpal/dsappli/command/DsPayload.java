/*
 * Turns a received byte frame into a typed DsCommand. setBytes copies the frame into a buffer.
 * buildCommand then picks a command class from the first two bytes, creates it by reflection and
 * hands it the whole frame to parse.
 */
package com.draratro.songpal.dsappli.command;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class DsPayload {

    private static final String TAG = DsPayload.class.getSimpleName();
    private ByteArrayOutputStream buffer = null;

    /**
     * The factory's class list is set up here, so lookups in buildCommand have a table to search.
     */
    public DsPayload() {
        DsCommandClassFactory.initCommandClassList();
    }

    /**
     * setBytes must run first, because buffer starts as null. Any failure to find, create or fill
     * a command is logged and returns null.
     */
    public DsCommand buildCommand() {
        byte[] cmd = buffer.toByteArray();
        // A frame shorter than two bytes, or one a command's setData reads past the end of, throws
        // an array-index exception that is caught below.
        try {
            Class clazz = DsCommandClassFactory.getCommandClass(cmd[0], cmd[1]);
            if (clazz == null) {
                SpLog.error(TAG, "unexpected bytes are coming!");
                return null;
            }
            SpLog.info(TAG, "-- class = " + clazz.getSimpleName());

            try {
                // newInstance needs an accessible no-argument constructor; if that fails, control
                // falls through to the final null return.
                DsCommand command = (DsCommand) clazz.newInstance();
                command.setData(cmd);
                return command;
            } catch (InstantiationException e) {
                SpLog.error(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                SpLog.error(TAG, e.getMessage());
            }
        } catch (IndexOutOfBoundsException e) {
            SpLog.error(TAG, e.getMessage());
        }
        SpLog.debug(TAG, "getCommandData() : REACHED LAST...");
        return null;
    }

    public void setBytes(byte[] bytes) {
        buffer = new ByteArrayOutputStream();
        for (byte b : bytes) {
            buffer.write(b);
        }
    }
}
