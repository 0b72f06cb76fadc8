package app.model;

import java.io.Serializable;

/**
 * One day of blood-sugar readings, eight time slots. Each slot has its value (-1 when nothing was
 * recorded), its level (1 low, 2 high, anything else normal) and the record id.
 */
public final class BloodDateModel implements Serializable {
    public long recordTime;

    public float emptyValue = -1;
    public int emptyLevel;
    public int emptyId;

    public float breakfastValue = -1;
    public int breakfastLevel;
    public int breakfastId;

    public float beforeLunchValue = -1;
    public int beforeLunchLevel;
    public int beforeLunchId;

    public float lunchValue = -1;
    public int lunchLevel;
    public int lunchId;

    public float beforeDinnerValue = -1;
    public int beforeDinnerLevel;
    public int beforeDinnerId;

    public float dinnerValue = -1;
    public int dinnerLevel;
    public int dinnerId;

    public float beforeSleepValue = -1;
    public int beforeSleepLevel;
    public int beforeSleepId;

    public float beforeDawnValue = -1;
    public int beforeDawnLevel;
    public int beforeDawnId;
}
