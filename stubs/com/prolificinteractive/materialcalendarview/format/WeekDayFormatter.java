// Stand-in for material-calendarview 2.x (not served): the weekday headers.
package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {

    CharSequence format(DayOfWeek dayOfWeek);
}
