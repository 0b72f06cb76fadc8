/*
 * A plain holder for one counting session with getters and setters only. Every setter stores its
 * value as given, negatives included. Nothing keeps duration equal to endTime minus startTime.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

/**
 * One fetal-movement counting record. Times are epoch milliseconds, the duration is in
 * milliseconds.
 */
public class FetalModel {
    private int actualCount;
    private int validCount;
    /**
     * Set on its own, apart from the two timestamps.
     */
    private long duration;
    private long startTime;
    private long endTime;

    public int getActualCount() {
        return actualCount;
    }

    public int getValidCount() {
        return validCount;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setActualCount(int actualCount) {
        this.actualCount = actualCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
