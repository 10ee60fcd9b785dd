/*
 * Logging contract with one method per level taking a tag and a message, plus a second overload
 * per level that also takes a Throwable to record with the message.
 */
package com.draratro.csx.bda.actionlog.tool.consolelogger;

public interface ILog {

    public void warn(String tag, String description);

    public void error(String tag, String description);

    public void verbose(String tag, String description);

    public void debug(String tag, String description);

    public void info(String tag, String description);

    public void warn(String tag, String description, Throwable tr);

    public void error(String tag, String description, Throwable tr);

    public void verbose(String tag, String description, Throwable tr);

    public void debug(String tag, String description, Throwable tr);

    public void info(String tag, String description, Throwable tr);

}
