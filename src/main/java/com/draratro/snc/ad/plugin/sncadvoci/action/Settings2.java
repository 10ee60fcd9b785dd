package com.draratro.snc.ad.plugin.sncadvoci.action;

/**
 * The outcome of evaluating a condition of the questionnaire: whether it is satisfied, whether
 * the evaluation has finished, and whether it is locked (a process was not ready).
 */
public class Settings2 {

    private boolean satisfied;

    private boolean finished;

    private boolean locked;

    public Settings2() {
    }

    public Settings2(boolean satisfied) {
        this.satisfied = satisfied;
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
