// Stand-in for material-calendarview 2.x (not served): what a decorator adds to a day's label.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();

    /** A span over the whole day label. */
    public void addSpan(Object span) {
        spans.add(span);
    }
}
