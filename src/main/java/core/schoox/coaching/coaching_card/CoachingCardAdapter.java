/*
 * Shows a card of custom fields, one row per field, with the input matching the field type: text,
 * number, dropdown, date or date and time. Edits are reported through CardFieldListener. items
 * holds the field definitions and each field's own value, and values holds stored answers that
 * findValue looks up by field id. On binding, a non-empty stored answer wins over the field's own
 * value. selectedItem is shared state that binding, focus and click handlers set; applyTime writes
 * the picked date into whichever field it points at, so a picker must be opened through
 * onDateClick or onDateTimeClick. Dropdown choices are left to the listener, and the clear icons
 * remove stored answers.
 */
package core.schoox.coaching.coaching_card;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import fields.CustomFieldParser;
import fields.FieldType;

import coaching2.CustomField;

import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import miraro.pelviria.R;

/**
 * It implements the date picker fragment's callback, so onDatePicked receives the result of the
 * picker that showDatePicker opens.
 */
public class CoachingCardAdapter extends RecyclerView.Adapter implements DatePickerFragment.CustomFieldListener {
    private Context context;
    /**
     * Holds the last bound row; each call to onBindViewHolder overwrites it.
     */
    private FieldViewHolder holder;
    private ArrayList<CustomFieldParser> items = new ArrayList<>();
    private ArrayList<CustomField> values = new ArrayList<>();
    /**
     * The field that the next picker result is written to. Binding also overwrites it, which is
     * why the date click handlers set it again just before they open a picker.
     */
    private CustomFieldParser selectedItem;
    private FragmentManager fragmentManager;
    private CardFieldListener listener;
    // Clears the stored answer of the field whose id is in the clicked view's tag
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Long field id set at bind time; whenever the tag is null, the click
            // listener is removed as well.
            long key = (Long) view.getTag();
            // A fresh CustomField that carries only the id replaces the field's value, which
            // clears its displayed text.
            CustomField field = new CustomField();
            if (values != null && !values.isEmpty()) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).getFieldId() == key) {
                        field.setFieldId(values.get(i).getFieldId());
                        setValueForId(key, field);
                        listener.onAnswerRemoved(key);
                        values.remove(i);
                        // Only the first stored answer with that id is removed.
                        break;
                    }
                }
            }
            // Every row is redrawn, even when no stored answer matched.
            notifyDataSetChanged();
        }
    };

    public CoachingCardAdapter(FragmentManager fragmentManager, CardFieldListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }


    /**
     * Finds the row index by field id and returns 0 when no field matches, so the first row is
     * refreshed in that case.
     */
    private int indexOfItem(CustomFieldParser customField) {
        for (int i = 0; i < items.size(); i++) {
            if (customField.getId() == items.get(i).getId()) {
                return i;
            }

        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FieldViewHolder) {
            this.holder = (FieldViewHolder) holder;
            selectedItem = items.get(position);
            // Captured per row so that its watcher keeps writing to this field after selectedItem
            // has moved on to another row.
            final CustomFieldParser boundItem = selectedItem;
            FieldType type = FieldType.findBy(selectedItem.getType());
            // Syncs the value's field id with the field, so any answer reported from this value
            // carries the right id.
            selectedItem.getValue().setFieldId(selectedItem.getId());
            this.holder.titleView.setText(selectedItem.getTitle());
            switch (type) {
                case TEXT:
                    this.holder.numberInput.setVisibility(View.GONE);
                    this.holder.dateContainer.setVisibility(View.GONE);
                    this.holder.dateTimeContainer.setVisibility(View.GONE);
                    this.holder.dropdownView.setVisibility(View.GONE);
                    this.holder.textInput.setVisibility(View.VISIBLE);
                    // The old watcher is removed before setText; otherwise filling the input
                    // during bind would fire it and report the text as an answer for the field the
                    // row showed before.
                    this.holder.textInput.removeTextChangedListener(this.holder.textWatcher);
                    // A stored, non-empty answer fills the input, otherwise the field's own value.
                    if (values != null && !values.isEmpty() && AppUtils.nullIfEmpty(findValue(selectedItem.getId())) != null) {
                        this.holder.textInput.setText(findValue(selectedItem.getId()));
                    } else {
                        this.holder.textInput.setText(selectedItem.getValue().getTitle());
                    }
                    this.holder.textInput.setHint(AppUtils.translate("Type text"));
                    this.holder.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.holder.textInput.clearFocus();
                    // The position tag lets the focus handler find the field again.
                    this.holder.textInput.setTag(position);
                    this.holder.textInput.setOnFocusChangeListener((view, b) -> onTextFocusChanged(view, b));
                    this.holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            // The typed text goes to the field this row was bound to.
                            if (boundItem.getType() == FieldType.TEXT.getFieldType()) {
                                boundItem.getValue().setTitle(charSequence.toString());
                                listener.onAnswerSaved(boundItem.getValue());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    this.holder.textInput.addTextChangedListener(this.holder.textWatcher);
                    break;
                case DROPDOWN:
                    ArrayList options;
                    this.holder.numberInput.setVisibility(View.GONE);
                    this.holder.dateContainer.setVisibility(View.GONE);
                    this.holder.dateTimeContainer.setVisibility(View.GONE);
                    this.holder.textInput.setVisibility(View.GONE);
                    this.holder.dropdownView.setVisibility(View.VISIBLE);
                    // Unlike the other types, the dropdown falls back to findValue, which gives ""
                    // when no answer is stored, and never to the field's own value.
                    if (values != null && !values.isEmpty()) {
                        this.holder.dropdownView.setText(findValue(selectedItem.getId()));
                    } else {
                        this.holder.dropdownView.setText("");
                    }
                    this.holder.dropdownView.setHint(AppUtils.translate("Select an option"));
                    this.holder.dropdownView.setTag(position);
                    // Null options become an empty list before they reach the listener.
                    options = selectedItem.getOptions() != null ? selectedItem.getOptions() : new ArrayList();
                    this.holder.dropdownView.setOnClickListener(view -> onDropdownClick(options, view));
                    break;
                case DATE:
                    this.holder.numberInput.setVisibility(View.GONE);
                    this.holder.textInput.setVisibility(View.GONE);
                    this.holder.dateTimeContainer.setVisibility(View.GONE);
                    this.holder.dropdownView.setVisibility(View.GONE);
                    this.holder.dateContainer.setVisibility(View.VISIBLE);
                    this.holder.dateView.setHint(AppUtils.translate("Pick a date"));
                    String date = "";
                    // A stored answer that is empty, for example "", falls through to the field's
                    // own title, and when that is null the text stays "".
                    if (values != null && !values.isEmpty() && AppUtils.nullIfEmpty(findValue(selectedItem.getId())) != null) {
                        date = findValue(selectedItem.getId());
                    } else if (selectedItem.getValue().getTitle() != null) {
                        date = selectedItem.getValue().getTitle();
                    }
                    this.holder.dateView.setText(date);
                    this.holder.dateView.setTag(position);
                    // The clear icon shows only when a date is displayed; its tag carries the
                    // field id that deleteListener reads.
                    if (AppUtils.nullIfEmpty(this.holder.dateView.getText().toString()) != null) {
                        this.holder.dateIcon.setVisibility(View.VISIBLE);
                        this.holder.dateIcon.setTag(selectedItem.getValue().getFieldId());
                        this.holder.dateIcon.setOnClickListener(deleteListener);
                    } else {
                        this.holder.dateIcon.setVisibility(View.GONE);
                        this.holder.dateIcon.setTag(null);
                        this.holder.dateIcon.setOnClickListener(null);
                    }
                    // Copied into an effectively final local so the lambda can capture it; it
                    // seeds the picker with the shown date.
                    String finalDate = date;
                    this.holder.dateView.setOnClickListener(view -> onDateClick(finalDate, view));
                    break;
                case DATE_TIME:
                    this.holder.numberInput.setVisibility(View.GONE);
                    this.holder.textInput.setVisibility(View.GONE);
                    this.holder.dropdownView.setVisibility(View.GONE);
                    this.holder.dateContainer.setVisibility(View.GONE);
                    this.holder.dateTimeContainer.setVisibility(View.VISIBLE);
                    this.holder.dateTimeView.setHint(AppUtils.translate("Pick date and time"));
                    String dt = "";
                    if (values != null && !values.isEmpty() && AppUtils.nullIfEmpty(findValue(selectedItem.getId())) != null) {
                        dt = findValue(selectedItem.getId());
                    } else if (selectedItem.getValue().getTitle() != null) {
                        dt = selectedItem.getValue().getTitle();
                    }
                    this.holder.dateTimeView.setText(dt);
                    this.holder.dateTimeView.setTag(position);
                    // Same rule as for dates: the clear icon is shown and tagged with the field id
                    // only when text is displayed.
                    if (AppUtils.nullIfEmpty(this.holder.dateTimeView.getText().toString()) != null) {
                        this.holder.dateTimeIcon.setVisibility((View.VISIBLE));
                        this.holder.dateTimeIcon.setTag(selectedItem.getValue().getFieldId());
                        this.holder.dateTimeIcon.setOnClickListener(deleteListener);
                    } else {

                        this.holder.dateTimeIcon.setVisibility(View.GONE);
                        this.holder.dateTimeIcon.setTag(null);
                        this.holder.dateTimeIcon.setOnClickListener(null);
                    }
                    String finalDt = dt;
                    this.holder.dateTimeView.setOnClickListener(view -> onDateTimeClick(finalDt, view));
                    break;
                case NUMBER:
                    this.holder.dateContainer.setVisibility(View.GONE);
                    this.holder.dateTimeContainer.setVisibility(View.GONE);
                    this.holder.dropdownView.setVisibility(View.GONE);
                    this.holder.textInput.setVisibility(View.GONE);
                    this.holder.numberInput.setVisibility(View.VISIBLE);
                    // Removed for the same reason as the text watcher, before setText fills the
                    // input.
                    this.holder.numberInput.removeTextChangedListener(this.holder.numberWatcher);
                    if (values != null && !values.isEmpty() && AppUtils.nullIfEmpty(findValue(selectedItem.getId())) != null) {
                        this.holder.numberInput.setText(findValue(selectedItem.getId()));
                    } else {
                        this.holder.numberInput.setText(selectedItem.getValue().getTitle());
                    }
                    this.holder.numberInput.setHint(AppUtils.translate("Type number"));
                    // Accepts signed and decimal numbers, such as -2.5.
                    this.holder.numberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    this.holder.numberInput.clearFocus();
                    this.holder.numberInput.setTag(position);
                    this.holder.numberInput.setOnFocusChangeListener((view, b) -> onNumberFocusChanged(view, b));
                    this.holder.numberWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            // The typed text goes to the field this row was bound to.
                            if (boundItem.getType() == FieldType.NUMBER.getFieldType()) {
                                boundItem.getValue().setTitle(charSequence.toString());
                                listener.onAnswerSaved(boundItem.getValue());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    this.holder.numberInput.addTextChangedListener(this.holder.numberWatcher);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the date and time dialogs, which showDateTimePicker builds with this context.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_coaching_card_field, parent, false);
        return new FieldViewHolder(view);
    }

    /**
     * Keeps the caller's list by reference; setValueForId writes new values into its fields.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, so removals in deleteListener and additions in
     * applyTime change that same list.
     */
    public void setValues(ArrayList values) {
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * selectedItem is updated whether focus is gained or lost.
     */
    private void onTextFocusChanged(View v, boolean hasFocus) {
        int index = (Integer) v.getTag();
        selectedItem = items.get(index);
    }

    private void onNumberFocusChanged(View v, boolean hasFocus) {
        int index = (Integer) v.getTag();
        selectedItem = items.get(index);
    }

    private void onDateTimeClick(String date, View v) {
        int index = (Integer) v.getTag();
        selectedItem = items.get(index);
        showDateTimePicker(date, context);

    }

    private void onDateClick(String date, View v) {
        int index = (Integer) v.getTag();
        selectedItem = items.get(index);
        showDatePicker(date);
    }

    /**
     * The listener shows and handles the choice, using the field id read from this row.
     */
    private void onDropdownClick(ArrayList options, View v) {
        int index = (Integer) v.getTag();
        long fieldId = items.get(index).getId();
        listener.showDropdown((TextView) v, options, fieldId);
    }

    /**
     * The dialogs start at the current time, or at the parsed existing value when one is given, in
     * the DateUtils time zone. A chosen date opens a time dialog in 12-hour mode, and the result
     * is applied with picker type 2, which stores date and time.
     */
    private void showDateTimePicker(String dateTime, Context context) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(DateUtils.getTimeZone());
        if (!TextUtils.isEmpty(dateTime)) {
            calendar.setTimeInMillis(DateUtils.parseDate(dateTime).getTime());
        }
        // Collects the picked year, month, day, hour and minute on a calendar separate from the
        // one that seeds the dialogs.
        final Calendar dateSelected = Calendar.getInstance();
        dateSelected.setTimeZone(DateUtils.getTimeZone());
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, year, month, day) -> {
            dateSelected.set(year, month, day);
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
                dateSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateSelected.set(Calendar.MINUTE, minute);
                applyTime(dateSelected.getTimeInMillis(), 2);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    /**
     * The fragment gets the existing date in seconds, the parsed millis divided by 1000, or -1
     * when no date is shown.
     */
    private void showDatePicker(String date) {
        DatePickerFragment.newInstance(this,
                (AppUtils.nullIfEmpty(date) != null) ? (DateUtils.parseDate(date).getTime() / 1000L) : -1L,
                -1L, -1L,
                1
        ).show(fragmentManager, "datePicker");
    }

    // The picker reports the selected time in seconds
    @Override
    public void onDatePicked(long seconds, long datePickerType) {
        applyTime(seconds * 1000L, datePickerType);
    }

    public interface CardFieldListener {
        void showDropdown(TextView textView, ArrayList dropdownOptions, long fieldId);

        void onAnswerSaved(CustomField savedAnswer);

        void onAnswerRemoved(long fieldId);
    }

    /**
     * Gives the answer to every field whose id matches, not only the first one.
     */
    private void setValueForId(long fieldId, CustomField answer) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == fieldId) {
                items.get(i).setValue(answer);
            }
        }
    }

    /**
     * Only DATE and DATE_TIME fields are written. Other types ignore the call. The value
     * replaces any stored answer for the field in values, is reported, and its row redrawn.
     */
    private void applyTime(long finalTime, long datePickerType) {
        if (selectedItem.getType() == FieldType.DATE.getFieldType() || selectedItem.getType() == FieldType.DATE_TIME.getFieldType()) {
            // Type 1 stores only the date, any other type stores date and time
            if (datePickerType == 1L) {
                selectedItem.getValue().setTitle(DateUtils.formatDate(finalTime));

            } else {
                selectedItem.getValue().setTitle(DateUtils.formatDateTime(finalTime));
            }

            // The value is tagged with its field id before it is stored, so findValue and the
            // listener match it to the field.
            selectedItem.getValue().setFieldId(selectedItem.getId());
            // The loop runs backwards so that a removal does not shift indices still to be
            // visited; every stored answer for this field is removed.
            for (int i = values.size() - 1; i >= 0; i--) {
                if (values.get(i).getFieldId() == selectedItem.getId()) {
                    values.remove(i);
                }
            }
            // The stored answer is the same object the field holds, so later changes to the
            // field's value also show up in values.
            values.add(selectedItem.getValue());
            listener.onAnswerSaved(selectedItem.getValue());
            // Only the row of the selected field is redrawn, and its date then comes from the new
            // stored answer.
            notifyItemChanged(indexOfItem(selectedItem));
        }

    }

    /**
     * Returns the title of the first stored answer with this field id, or "" when there is none;
     * the title itself may be null.
     */
    private String findValue(long fieldId) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getFieldId() == fieldId) {
                return values.get(i).getTitle();
            }
        }
        return "";
    }


    public class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private EditText textInput;
        private EditText numberInput;
        private TextView dropdownView;
        private RelativeLayout dateContainer;
        private TextView dateView;
        private ImageView dateIcon;
        private RelativeLayout dateTimeContainer;
        private TextView dateTimeView;
        private ImageView dateTimeIcon;
        /**
         * The watchers are kept on the holder so that the next bind can remove them before it
         * attaches new ones.
         */
        private TextWatcher textWatcher;
        private TextWatcher numberWatcher;

        public FieldViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.field_title);
            this.dropdownView = view.findViewById(R.id.field_dropdown);
            this.dateContainer = view.findViewById(R.id.date_container);
            this.dateView = view.findViewById(R.id.date_text);
            this.dateIcon = view.findViewById(R.id.date_clear);
            this.dateTimeContainer = view.findViewById(R.id.date_time_container);
            this.dateTimeView = view.findViewById(R.id.date_time_text);
            this.dateTimeIcon = view.findViewById(R.id.date_time_clear);
            this.textInput = view.findViewById(R.id.text_input);
            this.numberInput = view.findViewById(R.id.number_input);

        }
    }

}
