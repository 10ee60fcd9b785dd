package com.draratro.songpal.app.j2objc.presenter;

/**
 * This is a view contract that receives data of type T through show.
 */
public interface BaseView<T> {

    void show(T data);
}
