/*
 * Lets a view be handed the presenter that drives it, typed to a BasePresenter.
 */
package com.draratro.songpal.app.mvpframework;

/**
 * Abstract of View
 */
public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);

}
