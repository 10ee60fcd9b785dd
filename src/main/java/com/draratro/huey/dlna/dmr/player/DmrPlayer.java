package com.draratro.huey.dlna.dmr.player;

import android.view.SurfaceView;

/**
 * This interface provides activity object specific action for control point to application.
 */
public interface DmrPlayer {

    /**
     * clear current status of MediaPlayer.
     * This method resets current status of MediaPlayer
     * and detaches them.
     */
    public void releaseControl();
 
    /**
     * start playing.
     */
    public void play();

    /**
     * Returns surface view which has initialized by application.
     * 
     * @param iid - index of surface view
     * @return - SurfaceView for the given index.
     */
    public SurfaceView getSurfaceView(int iid);
}
