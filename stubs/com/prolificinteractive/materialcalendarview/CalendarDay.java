// Stand-in for material-calendarview 2.x (com.prolificinteractive:material-calendarview), which is
// not served: a day with a 1-based month.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** month runs from 1 (January) to 12. */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay today() {
        Calendar now = Calendar.getInstance();
        return from(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private int key() {
        return (year * 100 + month) * 100 + day;
    }

    /** Whether this day lies between min and max, both included; a null bound is open. */
    public boolean isInRange(CalendarDay min, CalendarDay max) {
        return (min == null || key() >= min.key()) && (max == null || key() <= max.key());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalendarDay && ((CalendarDay) other).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
