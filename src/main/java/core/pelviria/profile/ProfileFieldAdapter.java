/*
 * Renders editable custom profile fields in one row layout, showing a text input, number input,
 * dropdown, date or date-time view depending on each field's type. Typing updates the field's
 * value in place and calls FieldActionListener.onItemChanged, and dropdown taps are handed to
 * showDropdownOptions. Date taps open DatePickerFragment, whose result comes back in seconds
 * through onDatePicked; date-time taps instead chain a DatePickerDialog and a TimePickerDialog
 * through DatePickerListener and TimePickerListener. Both routes end in applyDateValue. Bind,
 * click and watcher code share the mutable fields viewHolder, currentItem and selectedPosition.
 */
package core.pelviria.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import miraro.pelviria.R;
import app.profile.ProfileField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The adapter is also the DatePickerFragment callback target: newInstance receives this adapter,
 * which gets the result in onDatePicked.
 */
public class ProfileFieldAdapter extends RecyclerView.Adapter implements DatePickerFragment.CustomFieldListener {

    /**
     * Starts empty, so getItemCount is 0 before setItems; setItems keeps the caller's list by
     * reference, and field values are edited on its elements.
     */
    private List<ProfileField> items = new ArrayList<>();
    private List dropdownOptions = new ArrayList<>();

    private FragmentManager fragmentManager;
    /**
     * This always refers to the holder bound most recently. applyDateValue writes into it only
     * while it shows the row whose picker is open.
     */
    private FieldViewHolder viewHolder;

    private FieldActionListener listener;

    /**
     * Value of the dropdown field bound last; it is also the text that dropdown view shows after
     * binding.
     */
    private String selectedText;

    /**
     * Position of the row last focused or clicked, read back from the view's tag; dropdown and
     * date clicks use it to pick their item.
     */
    private int selectedPosition;

    /**
     * Adapter position of the row whose date picker is open. Binds and focus changes leave it as
     * it is, so applyDateValue writes into that row.
     */
    private int pickedPosition;

    /**
     * Replaced on every bind, on date clicks, on every text change and by applyDateValue, which
     * takes the item of the row whose picker is open.
     */
    private ProfileField currentItem;

    /**
     * fragmentManager hosts DatePickerFragment; listener receives every value change and every
     * dropdown request.
     */
    public ProfileFieldAdapter(FragmentManager fragmentManager, FieldActionListener listener) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A datePickerType of 1 means date only; any other value means date and time. The picked value
     * goes to the row whose picker is open (pickedPosition), even when other rows were bound
     * meanwhile. Its text is set here when the last bound holder shows that row, else by the
     * rebind below; the item itself is updated only when its type is "date" or "dateTime",
     * compared ignoring case.
     */
    void applyDateValue(long millis, long datePickerType) {
        currentItem = items.get(pickedPosition);
        if (viewHolder.getBindingAdapterPosition() == pickedPosition) {
            if (datePickerType == 1) {
                viewHolder.getDateText().setText(DateUtils.formatDate(millis));
            } else {
                viewHolder.getDateTimeText().setText(DateUtils.formatDateTime(millis));
            }
        }

        if (currentItem.getType().equalsIgnoreCase("date") || currentItem.getType().equalsIgnoreCase("dateTime")) {
            if (datePickerType == 1) {
                // The stored format follows the picker type, not the field type: type 1 stores
                // only the day, and any other type also stores the time.
                currentItem.setValue(DateUtils.formatWithPattern(millis, "yyyy-MM-dd"));
            } else {
                // hh with a gives a 12-hour clock, so a time of 14:30 is stored as "02:30 PM"
                // after the day.
                currentItem.setValue(DateUtils.formatWithPattern(millis, "yyyy-MM-dd hh:mm a"));
            }

            // The display text always uses PATTERNS[0], whichever picker type produced the value.
            currentItem.setDisplayText(DateUtils.formatWithPattern(millis, DateUtils.PATTERNS[0]));

            listener.onItemChanged(currentItem);
            // notifyItemChanged rebinds the row, which redraws its date view from the stored
            // value.
            notifyItemChanged(indexOfItem(currentItem));
        }
    }

    /**
     * Matches by getId() with ==; returns 0 when no id matches, so in that case row 0 is the one
     * refreshed.
     */
    private int indexOfItem(ProfileField item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getId() == items.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Example: a startDate of 1500 ms is passed as 1 s and comes back through onDatePicked as 1000
     * ms, so sub-second parts are dropped.
     */
    private void showDatePicker(long startDate, long datePickerType) {
        // The picker works with seconds, not milliseconds
        DatePickerFragment.newInstance(this, startDate / 1000, -1, -1, (int) datePickerType).show(fragmentManager, "datePicker");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FieldViewHolder) {

            Context context = holder.itemView.getContext();

            // Shared state: later callbacks of other rows read viewHolder and currentItem, which
            // this bind overwrites.
            viewHolder = (FieldViewHolder) holder;
            currentItem = items.get(position);

            // The switch matches the type case-sensitively, while the watchers and applyDateValue
            // ignore case. A type that matches no case changes no input visibility, so a recycled
            // holder keeps the views its previous bind showed, and only the title and container
            // are set.
            switch (currentItem.getType()) {
                case "text":

                    viewHolder.getTextInput().setVisibility(View.VISIBLE);
                    viewHolder.getNumberInput().setVisibility(View.GONE);
                    viewHolder.getDateText().setVisibility(View.GONE);
                    viewHolder.getDateTimeText().setVisibility(View.GONE);
                    viewHolder.getDropdownText().setVisibility(View.GONE);

                    viewHolder.getTextInput().setInputType(InputType.TYPE_CLASS_TEXT);
                    // clearFocus runs before the new tag and focus listener are set, so if this
                    // field had focus, the focus listener from the earlier bind fires and reads
                    // the earlier position.
                    viewHolder.getTextInput().clearFocus();
                    // The tag carries the bind position; the focus listener reads it to update
                    // selectedPosition, and the watchers to find their item, so it is set before
                    // setText.
                    viewHolder.getTextInput().setTag(position);
                    viewHolder.getTextInput().setText(currentItem.getValue());
                    viewHolder.getTextInput().setEnabled(currentItem.isEnabled());

                    viewHolder.getTextInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            selectedPosition = (int) v.getTag();
                        }
                    });

                    // A new watcher is added on every bind and earlier ones stay, so a recycled
                    // input may run several; each looks up its item by the current tag, so they
                    // all act on the same item.
                    viewHolder.getTextInput().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The item is looked up by this row's tag, the position it is bound to
                            // now. The equality check skips the callbacks (this row's watchers of
                            // earlier binds too) fired when setText above applies the stored value
                            // during binding. getValue() must not be null here.
                            currentItem = items.get((int) ((FieldViewHolder) holder).getTextInput().getTag());
                            if (currentItem.getType().equalsIgnoreCase("text") && !currentItem.getValue().equals(s.toString())) {
                                currentItem.setValue(s.toString());
                                listener.onItemChanged(currentItem);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }

                    });
                    break;
                case "number":

                    viewHolder.getNumberInput().setVisibility(View.VISIBLE);
                    viewHolder.getTextInput().setVisibility(View.GONE);
                    viewHolder.getDateText().setVisibility(View.GONE);
                    viewHolder.getDateTimeText().setVisibility(View.GONE);
                    viewHolder.getDropdownText().setVisibility(View.GONE);

                    viewHolder.getNumberInput().setInputType(InputType.TYPE_CLASS_NUMBER);
                    viewHolder.getNumberInput().clearFocus();
                    viewHolder.getNumberInput().setTag(position);
                    viewHolder.getNumberInput().setText(currentItem.getValue());
                    viewHolder.getNumberInput().setEnabled(currentItem.isEnabled());

                    viewHolder.getNumberInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            selectedPosition = (int) v.getTag();
                        }
                    });

                    // Same lookup and skip as the text watcher, gated on type "number"; the value
                    // is stored as the typed string.
                    viewHolder.getNumberInput().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            currentItem = items.get((int) ((FieldViewHolder) holder).getNumberInput().getTag());
                            if (currentItem.getType().equalsIgnoreCase("number") && !currentItem.getValue().equals(s.toString())) {
                                currentItem.setValue(s.toString());
                                listener.onItemChanged(currentItem);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    break;
                case "dropdown":

                    viewHolder.getDropdownText().setVisibility(View.VISIBLE);
                    viewHolder.getNumberInput().setVisibility(View.GONE);
                    viewHolder.getDateText().setVisibility(View.GONE);
                    viewHolder.getDateTimeText().setVisibility(View.GONE);
                    viewHolder.getTextInput().setVisibility(View.GONE);

                    // A null options list is replaced by an empty one.
                    dropdownOptions = currentItem.getOptions() != null ? currentItem.getOptions() : new ArrayList<>();

                    selectedText = currentItem.getValue();

                    viewHolder.getDropdownText().setEnabled(currentItem.isEnabled());
                    viewHolder.getDropdownText().setTag(position);
                    viewHolder.getDropdownText().setText(selectedText);
                    viewHolder.getDropdownText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = (int) v.getTag();
                            // The options passed are read from the item at click time, not from
                            // dropdownOptions; the listener receives the whole field list and the
                            // position.
                            listener.showDropdownOptions((TextView) v, items, items.get(selectedPosition).getOptions(), selectedPosition);
                        }
                    });
                    break;
                case "date":

                    viewHolder.getDateText().setVisibility(View.VISIBLE);
                    viewHolder.getNumberInput().setVisibility(View.GONE);
                    viewHolder.getTextInput().setVisibility(View.GONE);
                    viewHolder.getDropdownText().setVisibility(View.GONE);
                    viewHolder.getDateTimeText().setVisibility(View.GONE);

                    // An empty value shows an empty date; otherwise the text is formatted from
                    // getDateValue().
                    viewHolder.getDateText().setText(AppUtils.nullIfEmpty(currentItem.getValue()) != null ?
                            DateUtils.formatDateFromValue(currentItem.getDateValue()) :
                            "");
                    viewHolder.getDateText().setEnabled(currentItem.isEnabled());
                    viewHolder.getDateText().setTag(position);
                    viewHolder.getDateText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = (int) v.getTag();
                            currentItem = items.get(selectedPosition);
                            pickedPosition = selectedPosition;
                            // Type 1 asks DatePickerFragment for a date only; its result arrives
                            // through onDatePicked.
                            showDatePicker(DateUtils.parseToMillis(currentItem.getDateValue()), 1);
                        }
                    });
                    break;
                case "dateTime":
                    viewHolder.getDateTimeText().setVisibility(View.VISIBLE);
                    viewHolder.getNumberInput().setVisibility(View.GONE);
                    viewHolder.getTextInput().setVisibility(View.GONE);
                    viewHolder.getDropdownText().setVisibility(View.GONE);
                    viewHolder.getDateText().setVisibility(View.GONE);

                    // Unlike the date case, the empty check here is on getDateValue() itself.
                    viewHolder.getDateTimeText().setText(AppUtils.nullIfEmpty(currentItem.getDateValue()) != null ?
                            DateUtils.formatDateTimeFromValue(currentItem.getDateValue()) :
                            "");
                    viewHolder.getDateTimeText().setEnabled(currentItem.isEnabled());
                    viewHolder.getDateTimeText().setTag(position);
                    viewHolder.getDateTimeText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = (int) v.getTag();
                            currentItem = items.get(selectedPosition);
                            pickedPosition = selectedPosition;
                            // This path does not use DatePickerFragment: the two dialogs chain
                            // through DatePickerListener and TimePickerListener, which pass
                            // milliseconds straight to applyDateValue with type 2.
                            showDateTimePicker(DateUtils.parseToMillis(currentItem.getDateValue()), context);
                        }
                    });
                    break;
            }

            // Set for every type, including one that matched no case.
            viewHolder.getTitleText().setText(currentItem.getTitle());

            // The container is shown only for fields that can't be edited
            viewHolder.getContainer().setVisibility(currentItem.isEnabled() ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view;
        // A single layout serves every field type; each bind shows one input view and hides the
        // rest.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_custom_field, viewGroup, false);
        return new FieldViewHolder(view);
    }

    /**
     * Keeps the list by reference; notifyDataSetChanged rebinds every row.
     */
    public void setItems(List<ProfileField> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void showDateTimePicker(long startDate, Context context) {

        final Calendar dateTime = Calendar.getInstance();
        // The zone is set before the millis, so the year, month, day, hour and minute read from
        // this calendar are in DateUtils' zone.
        dateTime.setTimeZone(DateUtils.getTimeZone());
        dateTime.setTimeInMillis(startDate);

        // Receives the picked day and time. It is created with the current time in the default
        // zone, so its seconds and milliseconds stay those of now, and the picked fields are read
        // in the default zone rather than in DateUtils' zone.
        final Calendar filterCalendar = Calendar.getInstance();

        // dateTime seeds both dialogs: its day here, and its hour and minute in
        // DatePickerListener's time picker.
        new DatePickerDialog(
                context,
                new DatePickerListener(this, filterCalendar, context, dateTime),
                dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.MONTH),
                dateTime.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    @Override
    public void onDatePicked(long date, long datePickerType) {
        // DatePickerFragment reports seconds, so they are scaled back to milliseconds; for
        // example, 1000 becomes 1,000,000.
        applyDateValue(date * 1000, datePickerType);
    }

    /**
     * Implemented by the host: onItemChanged follows each typed or picked value change, and
     * showDropdownOptions gets the tapped view, all fields, that field's options and its position.
     */
    public interface FieldActionListener {
        void showDropdownOptions(TextView dropdownText, List fields, List options, int selectedPosition);
        void onItemChanged(ProfileField field);
    }

    /**
     * Holds every input view of the shared layout; bind code toggles which one is visible.
     */
    private static class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private EditText textInput;
        private TextView dropdownText;
        private TextView dateText;
        private TextView dateTimeText;

        private EditText numberInput;

        private RelativeLayout container;

        public FieldViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.custom_field_title);
            dropdownText = (TextView) view.findViewById(R.id.custom_field_dropdown);
            dateText = (TextView) view.findViewById(R.id.custom_field_date);
            dateTimeText = (TextView) view.findViewById(R.id.custom_field_date_time);

            textInput = (EditText) view.findViewById(R.id.custom_field_text);
            numberInput = (EditText) view.findViewById(R.id.custom_field_number);

            container = (RelativeLayout) view.findViewById(R.id.custom_field_disabled);
        }

        public TextView getDropdownText() {
            return dropdownText;
        }

        public TextView getDateText() {
            return dateText;
        }

        public TextView getDateTimeText() {
            return dateTimeText;
        }

        public EditText getNumberInput() {
            return numberInput;
        }

        public EditText getTextInput() {
            return textInput;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }
}
