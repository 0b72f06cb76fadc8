package app.model;

/**
 * One cell of widget.CalendarView: a day (month 1-12), an empty leading cell, or a day of the
 * next month. status is the day's mark: 0-2 show a point and make the day selectable when the
 * view shows checkable points (appointments: 0 morning, 1 afternoon, 2 both; fetal records: 1 has
 * data), any other value none.
 */
public class CalendarDate {
    public int year;
    public int month;
    public int day;
    public boolean empty;
    public boolean otherMonth;
    public int status = -1;

    public CalendarDate(boolean empty) {
        this.empty = empty;
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
