package calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

/**
 * Puts one coloured dot under each of the given days. The index-th dot of a day sits index times
 * spacing pixels to the right of the first, so a day's dots line up in a row.
 */
public class SessionDotDecorator implements DayViewDecorator {

    private final ArrayList<CalendarDay> days;
    private final int index;
    private final int spacing;
    private final int color;

    public SessionDotDecorator(ArrayList<CalendarDay> days, int index, int spacing, int color) {
        this.days = days;
        this.index = index;
        this.spacing = spacing;
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(index * spacing, color));
    }

    /** A dot below the day's number. */
    public static class DotSpan implements LineBackgroundSpan {

        private final int offset;
        private final int color;

        DotSpan(int offset, int color) {
            this.offset = offset;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lineNumber) {
            int oldColor = paint.getColor();
            paint.setColor(color);
            canvas.drawCircle((left + right) / 2f + offset, bottom + 6, 4, paint);
            paint.setColor(oldColor);
        }
    }
}
