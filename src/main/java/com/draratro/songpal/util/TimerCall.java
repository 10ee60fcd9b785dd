/*
 * Counts timer ticks toward a timeout, and can be written to and restored from a Parcel. A caller
 * invokes advance once per tick and acts when it returns true; subclasses override onTimeout,
 * which does nothing here.
 */
package com.draratro.songpal.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TimerCall
implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        public TimerCall createTimerCall(Parcel parcel) {
            return new TimerCall(parcel);
        }

        public TimerCall[] newTimerCallArray(int size) {
            return new TimerCall[size];
        }

        public Object createFromParcel(Parcel parcel) {
            return this.createTimerCall(parcel);
        }

        public Object[] newArray(int size) {
            return this.newTimerCallArray(size);
        }
    };
    private int count;
    private int interval;
    private boolean repeat;
    private int ticks;

    public TimerCall(int interval, int timeout, boolean repeat) {
        this.count = 0;
        this.ticks = 0;
        this.repeat = false;
        this.interval = interval;
        this.count = 0;
        // one tick every 200 ms
        this.ticks = timeout / 200;
        this.repeat = repeat;
    }

    TimerCall(Parcel parcel) {
        this.count = 0;
        this.ticks = 0;
        this.repeat = false;
        int[] values = new int[3];
        parcel.readIntArray(values);
        this.interval = values[0];
        this.count = values[1];
        this.ticks = values[2];
        boolean[] flags = new boolean[1];
        parcel.readBooleanArray(flags);
        this.repeat = flags[0];
    }

    public boolean advance() {
        boolean expired = true;
        this.count = 1 + this.count;
        // Example: a timeout of 1000 gives 5 ticks, so calls one to four return false and the
        // fifth returns true. A timeout under 200 gives 0 ticks, so the very first call returns
        // true.
        if (this.count < this.ticks) {
            expired = false;
        } else if (this.repeat) {
            // A repeating timer restarts from zero after reporting expiry, while a non-repeating
            // one keeps counting and keeps returning true.
            this.count = 0;
            return expired;
        }
        return expired;
    }

    public int describeContents() {
        return 0;
    }

    public int getInterval() {
        return this.interval;
    }

    public boolean isExpired() {
        // A repeating timer is never reported expired, because advance resets its count.
        if (this.repeat) return false;
        if (this.count < this.ticks) return false;
        return true;
    }

    public void onTimeout() {
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor, which reads interval, count, ticks and
        // then repeat.
        int[] values = new int[]{this.interval, this.count, this.ticks};
        parcel.writeIntArray(values);
        boolean[] repeatFlags = new boolean[]{this.repeat};
        parcel.writeBooleanArray(repeatFlags);
    }

}
