// Stand-in for material-calendarview 2.x (not served): the month title.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {

    CharSequence format(CalendarDay day);
}
