/*
 * Event for a gesture. The type is fixed at construction, while distance and point are optional
 * extras filled in afterwards through setters.
 */
package com.draratro.songpal.app.eventbus.event;

import android.graphics.Point;

import com.draratro.songpal.app.view.gesturecontrol.GestureType;

public class GestureTypeControlEvent {

    private GestureType gestureType;
    /**
     * Stays 0 until setDistance is called.
     */
    private float distance;
    /**
     * Null until setPoint is called. Each call to setPoint replaces it with a new Point built from
     * the two ints.
     */
    private Point point;

    public GestureTypeControlEvent(GestureType gestureType) {
        this.gestureType = gestureType;
    }

    public GestureType getGestureType() {
        return gestureType;
    }

    public float getDistance() {
        return distance;
    }

    public Point getPoint() {
        return point;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setPoint(int x, int y) {
        this.point = new Point(x, y);
    }
}
