package core.pelviria.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker that reports the picked day to its listener with the tag it was opened with. The
 * start date is in seconds (-1: today), the earliest and latest days in milliseconds (-1: no
 * limit); the picked day comes back in seconds, at the start of the day.
 */
public class DatePickerFragment extends DialogFragment {

    /** Receives the picked day (seconds) and the tag. */
    public interface CustomFieldListener {
        void onDatePicked(long date, long tag);
    }

    private CustomFieldListener listener;

    public static DatePickerFragment newInstance(CustomFieldListener listener, long date, long minDate, long maxDate, int tag) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("date", date);
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        args.putInt("tag", tag);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Calendar start = Calendar.getInstance();
        if (args.getLong("date") != -1) {
            start.setTimeInMillis(args.getLong("date") * 1000);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            CustomFieldListener target = listener;
            if (target == null && getParentFragment() instanceof CustomFieldListener) {
                target = (CustomFieldListener) getParentFragment();
            } else if (target == null && getActivity() instanceof CustomFieldListener) {
                target = (CustomFieldListener) getActivity();
            }
            if (target != null) {
                target.onDatePicked(picked.getTimeInMillis() / 1000, args.getInt("tag"));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (args.getLong("minDate") != -1) {
            dialog.getDatePicker().setMinDate(args.getLong("minDate"));
        }
        if (args.getLong("maxDate") != -1) {
            dialog.getDatePicker().setMaxDate(args.getLong("maxDate"));
        }
        return dialog;
    }
}
