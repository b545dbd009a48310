/*
 * Receives the day picked in the first dialog of the date-and-time pick, stores it in
 * dateCalendar, then opens a time picker seeded with timeCalendar's hour and minute.
 * TimePickerListener then reads this object's dateCalendar and adapter fields to finish the value.
 */
package core.pelviria.profile;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    Context context;

    ProfileFieldAdapter adapter;
    Calendar timeCalendar;
    Calendar dateCalendar;

    DatePickerListener(ProfileFieldAdapter adapter, Calendar dateCalendar, Context context, Calendar timeCalendar) {
        this.adapter = adapter;
        this.dateCalendar = dateCalendar;
        this.context = context;
        this.timeCalendar = timeCalendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Sets only year, month and day; the hour and minute are overwritten by the time picker
        // next.
        dateCalendar.set(year, month, day);

        TimePickerDialog pickerDialog = new TimePickerDialog(
                context,
                new TimePickerListener(this),
                timeCalendar.get(Calendar.HOUR_OF_DAY),
                timeCalendar.get(Calendar.MINUTE),
                false
        );
        pickerDialog.show();
    }
}
