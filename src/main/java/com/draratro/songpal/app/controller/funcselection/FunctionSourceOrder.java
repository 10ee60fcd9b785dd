/*
 * Declares one method, getOrder, giving an int that implementers report for ordering.
 */
package com.draratro.songpal.app.controller.funcselection;

public interface FunctionSourceOrder {
    int getOrder();
}
