package app.model;

/** One row of a born baby's growth table (baby_change_list of the pregnancy info reply). */
public final class BabyChange {
    public String weight;
    public String height;
    public String growSituation;
    public int startMonth;
    public int endMonth;
    public boolean currentMonth;
    public String timeDescription;
}
