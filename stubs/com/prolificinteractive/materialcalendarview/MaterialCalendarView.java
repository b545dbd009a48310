// Stand-in for material-calendarview 2.x (com.prolificinteractive:material-calendarview), which is
// not served: one month at a time, with a title between arrows, weekday headers, a single selected
// day, decorators whose spans go on the day labels, and the month and date listeners.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public class MaterialCalendarView extends LinearLayout {

    private final TextView title;
    private final List<TextView> weekDayCells = new ArrayList<>();
    private final List<TextView> dayCells = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private CalendarDay currentMonth;
    private CalendarDay selectedDate;
    /**
     * Fixed at Sunday, whereas the library starts from the default locale's first day of the week
     * unless the layout sets one.
     */
    private DayOfWeek firstDayOfWeek = DayOfWeek.SUNDAY;
    private TitleFormatter titleFormatter = day -> {
        Calendar calendar = Calendar.getInstance();
        calendar.set(day.getYear(), day.getMonth() - 1, 1);
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    };
    private WeekDayFormatter weekDayFormatter = dayOfWeek -> dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CalendarDay today = CalendarDay.today();
        currentMonth = CalendarDay.from(today.getYear(), today.getMonth(), 1);

        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("<", v -> goToPrevious()));
        title = cell();
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(arrow(">", v -> goToNext()));
        addView(header);

        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView cell = cell();
            weekDayCells.add(cell);
            weekRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow);

        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = cell();
                cell.setOnClickListener(v -> onDayClicked((CalendarDay) v.getTag()));
                dayCells.add(cell);
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        show();
    }

    private TextView cell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        return cell;
    }

    private TextView arrow(String text, OnClickListener listener) {
        TextView arrow = cell();
        arrow.setText(text);
        arrow.setOnClickListener(listener);
        arrow.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return arrow;
    }

    private void show() {
        title.setText(titleFormatter.format(currentMonth));
        for (int i = 0; i < 7; i++) {
            weekDayCells.get(i).setText(weekDayFormatter.format(firstDayOfWeek.plus(i)));
        }

        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(currentMonth.getYear(), currentMonth.getMonth() - 1, 1);
        int firstWeekDay = first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : first.get(Calendar.DAY_OF_WEEK) - 1;
        int offset = (firstWeekDay - firstDayOfWeek.getValue() + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < dayCells.size(); i++) {
            TextView cell = dayCells.get(i);
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setTag(null);
                cell.setText("");
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            CalendarDay day = CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString label = new SpannableString(String.valueOf(dayOfMonth));
            for (Object span : facade.spans) {
                label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setTag(day);
            cell.setText(label);
            // A flat translucent grey background marks the selected day, where the library draws
            // its selection circle instead.
            cell.setBackgroundColor(day.equals(selectedDate) ? 0x33888888 : Color.TRANSPARENT);
        }
    }

    private void onDayClicked(CalendarDay day) {
        if (day == null) {
            return;
        }
        selectedDate = day;
        show();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    /**
     * Both arrows and these methods redraw at once, without the library's paging animation or its
     * check against a minimum or maximum date.
     */
    public void goToPrevious() {
        changeMonth(-1);
    }

    public void goToNext() {
        changeMonth(1);
    }

    private void changeMonth(int step) {
        int months = currentMonth.getYear() * 12 + currentMonth.getMonth() - 1 + step;
        currentMonth = CalendarDay.from(months / 12, months % 12 + 1, 1);
        show();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, currentMonth);
        }
    }

    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        show();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public void clearSelection() {
        setSelectedDate(null);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        show();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        show();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        show();
    }

    public void removeDecorators() {
        decorators.clear();
        show();
    }

    public State state() {
        return new State();
    }

    /** The calendar's settings; edit() starts a change that commit() applies. */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /**
     * Only the first day of the week can be set, unlike the library's StateBuilder, which also
     * takes minimum and maximum dates and the month or week display mode.
     */
    public class StateBuilder {

        private DayOfWeek firstDay = firstDayOfWeek;

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDay = day;
            return this;
        }

        public void commit() {
            firstDayOfWeek = firstDay;
            show();
        }
    }
}
