/*
 * Completes the date-and-time pick: writes the chosen hour and minute into the
 * DatePickerListener's dateCalendar, which already holds the picked day, and passes its millis to
 * the adapter with picker type 2, so applyDateValue stores both date and time.
 */
package core.pelviria.profile;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    DatePickerListener datePickerListener;


    TimePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        datePickerListener.dateCalendar.set(Calendar.HOUR_OF_DAY, hour);
        datePickerListener.dateCalendar.set(Calendar.MINUTE, minute);

        datePickerListener.adapter.applyDateValue(datePickerListener.dateCalendar.getTimeInMillis(), 2);
    }
}
