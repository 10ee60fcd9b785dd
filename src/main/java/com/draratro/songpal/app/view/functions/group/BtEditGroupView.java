/*
 * Dialog operations a group edit screen exposes: progress, error and separate-all confirmation.
 */
package com.draratro.songpal.app.view.functions.group;

public interface BtEditGroupView {
    void showProgressDialog();
    void hideProgressDialog();
    void showError();
    void showSeparateAllDialog();
}
