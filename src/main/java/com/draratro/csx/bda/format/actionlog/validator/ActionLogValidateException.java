/*
 * Checked exception whose message names the failing class and getter.
 */
package com.draratro.csx.bda.format.actionlog.validator;

public class ActionLogValidateException extends Exception {

    public ActionLogValidateException(String message) {
        super(message);
    }
}
