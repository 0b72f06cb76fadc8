package app.model;

public final class Stats {
    public int hits;
    public int misses;
    public float ratio;
    public int count;
    public long elapsed;
    public float average;
}
