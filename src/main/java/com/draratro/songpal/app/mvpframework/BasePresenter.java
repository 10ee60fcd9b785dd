package com.draratro.songpal.app.mvpframework;

/**
 * Abstract of Presenter with Base View
 */
public interface BasePresenter {

    /**
     * Entry point with no arguments or result. Each implementation defines what it begins.
     */
    public void start();

}
