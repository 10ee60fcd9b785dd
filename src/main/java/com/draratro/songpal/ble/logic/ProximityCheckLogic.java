package com.draratro.songpal.ble.logic;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Decides from a run of RSSI samples whether a device is near: the device counts as near once
 * the last {@code sampleCount} samples are all in and their average reaches the threshold (dBm).
 */
class ProximityCheckLogic {

    private static final int DEFAULT_SAMPLE_COUNT = 5;

    private final int threshold;
    private final int sampleCount;
    private final Deque<Integer> samples = new ArrayDeque<>();

    ProximityCheckLogic(int threshold) {
        this(threshold, DEFAULT_SAMPLE_COUNT);
    }

    ProximityCheckLogic(int threshold, int sampleCount) {
        this.threshold = threshold;
        this.sampleCount = sampleCount;
    }

    /**
     * Adds one sample; only the newest sampleCount samples are kept.
     */
    synchronized void addRssi(int rssi) {
        samples.addLast(rssi);
        while (samples.size() > sampleCount) {
            samples.removeFirst();
        }
    }

    /**
     * False until sampleCount samples are in.
     */
    synchronized boolean isInProximity() {
        if (samples.size() < sampleCount) {
            return false;
        }
        int sum = 0;
        for (int rssi : samples) {
            sum += rssi;
        }
        return sum >= threshold * sampleCount;
    }

    /**
     * Drops the samples, so the next check starts over.
     */
    synchronized void reset() {
        samples.clear();
    }
}
