/*
 * Plain holder for a picker's range, step, current value and labels, shared by this package's
 * dialogs.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

public class PickerInfo {

    int min;
    int max;
    int current = 0;
    int step = 1;
    int decimalDigits = 0;
    String label = null;
    String[] displayedValues = null;
}
