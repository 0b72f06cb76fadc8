/*
 * Plain record of a weight reading with its increase, day count and date.
 */
package app.model;

public final class Stats {
    public int id;
    public int increaseType;
    public float increaseValue;
    public int pregnantDays;
    public long recordDate;
    public float weight;
}
