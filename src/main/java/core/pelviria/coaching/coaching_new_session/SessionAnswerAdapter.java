/*
 * Renders a form of custom questions, one row per field, and shows only the input that suits the
 * field's type: a dropdown, a date, a date and time, free text or a number. Each answer is written
 * into the field's value object and passed to AnswerListener.saveAnswer; dropdown choices are left
 * to the listener's showOptions. The callbacks share one currentItem: binding, focus and clicks
 * point it at a row, and the later picker callbacks and text watchers write into whatever it
 * points at then. Dates go through DatePickerFragment, which calls back onDatePicked, while date
 * and time uses a date dialog followed by a time dialog.
 */
package core.pelviria.coaching.coaching_new_session;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import fields.CustomFieldParser;
import fields.FieldType;

import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import coaching2.CustomField;

import java.util.ArrayList;
import java.util.Calendar;

import miraro.pelviria.R;

public class SessionAnswerAdapter extends RecyclerView.Adapter implements DatePickerFragment.CustomFieldListener {

    private Context context;
    /**
     * Used only to show the date picker fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * Holds CustomFieldParser objects; each lookup casts the entry found at the position stored in
     * a view's tag.
     */
    private ArrayList items = new ArrayList();

    /**
     * The field most recently bound, focused or clicked; updateAnswer writes into it, so it must
     * point at the picked row when a picker returns.
     */
    private CustomFieldParser currentItem;
    /**
     * The holder bound last; it is read only inside onBindViewHolder.
     */
    private AnswerViewHolder currentHolder;
    private AnswerListener listener;

    public SessionAnswerAdapter(FragmentManager fragmentManager, AnswerListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the date and time dialogs, which need a context to open.
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.L7, parent, false);
        AnswerViewHolder viewHolder = new AnswerViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AnswerViewHolder) {
            // Both shared fields are repointed on every bind, so after a scroll they may belong to
            // a row other than the one the user last touched.
            currentHolder = (AnswerViewHolder) holder;
            currentItem = (CustomFieldParser) items.get(position);

            // The numeric type is mapped to a FieldType, and the switch below shows one input and
            // hides the other four; a type outside the five cases leaves visibility as the
            // recycled view last had it.
            final FieldType fieldType = FieldType.findBy(currentItem.getType());

            // Stamping the field id on the value at every bind means any answer saved later
            // carries the id of its field.
            currentItem.getValue().setFieldId(currentItem.getId());

            AnswerViewHolder.getQuestionView(currentHolder).setText(currentItem.getTitle());

            switch (fieldType) {
                case DROPDOWN:
                    AnswerViewHolder.getNumberInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateTimeView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getTextInput(currentHolder).setVisibility(View.GONE);

                    AnswerViewHolder.getDropdownView(currentHolder).setVisibility(View.VISIBLE);
                    AnswerViewHolder.getDropdownView(currentHolder).setHint(AppUtils.translate("Select an option"));

                    // The position tag lets onDropdownClicked find the field id.
                    AnswerViewHolder.getDropdownView(currentHolder).setTag(position);

                    // A missing option list becomes an empty one, so the listener always receives
                    // a list.
                    final ArrayList beeOptions = (currentItem.getOptions() != null ? currentItem.getOptions() : new ArrayList());

                    AnswerViewHolder.getDropdownView(currentHolder).setOnClickListener(v -> onDropdownClicked(beeOptions, v));

                    break;

                case DATE:
                    AnswerViewHolder.getNumberInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getTextInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDropdownView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateTimeView(currentHolder).setVisibility(View.GONE);

                    AnswerViewHolder.getDateView(currentHolder).setVisibility(View.VISIBLE);
                    AnswerViewHolder.getDateView(currentHolder).setHint(AppUtils.translate("Pick a date"));

                    // A null stored answer shows as empty text, and the same string is captured
                    // for the picker so it opens on the saved date.
                    final String existingDate = (currentItem.getValue().getTitle() != null ? currentItem.getValue().getTitle() : "");

                    AnswerViewHolder.getDateView(currentHolder).setText(existingDate);

                    AnswerViewHolder.getDateView(currentHolder).setTag(position);

                    AnswerViewHolder.getDateView(currentHolder).setOnClickListener(v -> onDateClicked(existingDate, v));

                    break;

                case DATE_TIME:
                    AnswerViewHolder.getNumberInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getTextInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDropdownView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateView(currentHolder).setVisibility(View.GONE);

                    AnswerViewHolder.getDateTimeView(currentHolder).setVisibility(View.VISIBLE);
                    AnswerViewHolder.getDateTimeView(currentHolder).setHint(AppUtils.translate("Pick date and time"));

                    final String existingDateTime = (currentItem.getValue().getTitle() != null ? currentItem.getValue().getTitle() : "");

                    AnswerViewHolder.getDateTimeView(currentHolder).setText(existingDateTime);

                    AnswerViewHolder.getDateTimeView(currentHolder).setTag(position);

                    AnswerViewHolder.getDateTimeView(currentHolder).setOnClickListener(v -> onDateTimeClicked(existingDateTime, v));

                    break;

                case TEXT:
                    AnswerViewHolder.getNumberInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateTimeView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDropdownView(currentHolder).setVisibility(View.GONE);

                    AnswerViewHolder.getTextInput(currentHolder).setVisibility(View.VISIBLE);
                    AnswerViewHolder.getTextInput(currentHolder).setHint(AppUtils.translate("Type text"));

                    AnswerViewHolder.getTextInput(currentHolder).setInputType(InputType.TYPE_CLASS_TEXT);
                    AnswerViewHolder.getTextInput(currentHolder).clearFocus();

                    // The tag is set before setText because any watcher already attached to this
                    // recycled input finds its item through this tag, and setText fires those
                    // watchers, which can save the same answer again.
                    AnswerViewHolder.getTextInput(currentHolder).setTag(position);
                    AnswerViewHolder.getTextInput(currentHolder).setText(currentItem.getValue().getTitle());

                    // Focus only repoints currentItem at this row.
                    AnswerViewHolder.getTextInput(currentHolder).setOnFocusChangeListener((v, hasFocus) -> onTextFocusChanged(v, hasFocus));

                    AnswerViewHolder.getTextInput(currentHolder).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // do nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Writes go to currentItem, which is first pointed at this input's
                            // row. The type check stops typing from overwriting the answer
                            // of a field that is not text. Every keystroke saves.
                            currentItem = (CustomFieldParser) items.get((int) AnswerViewHolder.getTextInput((AnswerViewHolder) holder).getTag());
                            if (currentItem.getType() == FieldType.TEXT.getFieldType()) {
                                currentItem.getValue().setTitle(s.toString());

                                listener.saveAnswer(currentItem.getValue());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // do nothing
                        }
                    });

                    break;

                case NUMBER:
                    AnswerViewHolder.getTextInput(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDateTimeView(currentHolder).setVisibility(View.GONE);
                    AnswerViewHolder.getDropdownView(currentHolder).setVisibility(View.GONE);

                    AnswerViewHolder.getNumberInput(currentHolder).setVisibility(View.VISIBLE);
                    AnswerViewHolder.getNumberInput(currentHolder).setHint(AppUtils.translate("Type number"));

                    // The keyboard allows a sign and a decimal point; the text is stored as typed,
                    // as a string.
                    AnswerViewHolder.getNumberInput(currentHolder).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    AnswerViewHolder.getNumberInput(currentHolder).clearFocus();

                    AnswerViewHolder.getNumberInput(currentHolder).setTag(position);
                    AnswerViewHolder.getNumberInput(currentHolder).setText(currentItem.getValue().getTitle());

                    AnswerViewHolder.getNumberInput(currentHolder).setOnFocusChangeListener((v, hasFocus) -> onNumberFocusChanged(v, hasFocus));

                    AnswerViewHolder.getNumberInput(currentHolder).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // do nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same guard as the text watcher: the answer is only written when this
                            // input's item is a number field.
                            currentItem = (CustomFieldParser) items.get((int) AnswerViewHolder.getNumberInput((AnswerViewHolder) holder).getTag());
                            if (currentItem.getType() == FieldType.NUMBER.getFieldType()) {
                                currentItem.getValue().setTitle(s.toString());

                                listener.saveAnswer(currentItem.getValue());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // do nothing
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    }

    private void onDropdownClicked(ArrayList options, View v) {
        // Only the anchor view, the options and the field id go to the listener; the chosen option
        // is not written here, so storing it is left to the listener.
        final long fieldId = ((CustomFieldParser) items.get((int) v.getTag())).getId();

        listener.showOptions((TextView) v, options, fieldId);
    }

    private void onDateClicked(String date, View v) {
        // Points currentItem at the tapped row before the picker opens, since onDatePicked writes
        // into currentItem.
        currentItem = (CustomFieldParser) items.get((int) v.getTag());

        showDatePicker(date);
    }

    private void onDateTimeClicked(String date, View v) {
        currentItem = (CustomFieldParser) items.get((int) v.getTag());

        showDateTimePicker(date, context);
    }

    /**
     * hasFocus is not read, so both gaining and losing focus repoint currentItem.
     */
    private void onTextFocusChanged(View v, boolean hasFocus) {
        currentItem = (CustomFieldParser) items.get((int) v.getTag());
    }

    private void onNumberFocusChanged(View v, boolean hasFocus) {
        currentItem = (CustomFieldParser) items.get((int) v.getTag());
    }

    private void showDatePicker(String existingDate) {
        // The picker works in seconds: a saved date that parses to 1,700,000,000,000 ms is passed
        // as 1,700,000,000, and an empty one is passed as -1.
        long date = (AppUtils.nullIfEmpty(existingDate) != null ? (DateUtils.parseDate(existingDate).getTime() / 1000) : -1);

        // The adapter registers itself as the fragment's callback, and the picked value arrives at
        // onDatePicked.
        DatePickerFragment mDateFragMessage = DatePickerFragment.newInstance(this, date, -1, -1, 1);
        mDateFragMessage.show(fragmentManager, "datePicker");
    }

    private void showDateTimePicker(String existingDate, Context context) {
        // Starts at the current time in DateUtils' time zone, is replaced by the saved answer when
        // there is one, and gives the dialogs their starting values.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeZone(DateUtils.getTimeZone());

        if (!TextUtils.isEmpty(existingDate)) {
            timeCalendar.setTimeInMillis(DateUtils.parseDate(existingDate).getTime());
        }

        // Receives the picked date and time; since it is a fresh instance, its seconds and
        // milliseconds stay at the moment the dialog opened.
        final Calendar dateCalendar = Calendar.getInstance(DateUtils.getTimeZone());

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> onDateSet(dateCalendar, context, timeCalendar, view, year, month, dayOfMonth), timeCalendar.get(Calendar.YEAR), timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void onDateSet(Calendar dateCalendar, Context context, Calendar timeCalendar, DatePicker view, int year, int month, int dayOfMonth) {
        dateCalendar.set(year, month, dayOfMonth);

        // The time dialog opens only after a date is chosen, in 12-hour mode, starting from the
        // saved or current hour and minute.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view1, hourOfDay, minute) -> onTimeSet(dateCalendar, view1, hourOfDay, minute), timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), false);

        timePickerDialog.show();
    }

    private void onTimeSet(Calendar dateCalendar, TimePicker view, int hourOfDay, int minute) {
        dateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateCalendar.set(Calendar.MINUTE, minute);

        // Passing 2 makes updateAnswer use the date-and-time format.
        updateAnswer(dateCalendar.getTimeInMillis(), 2);
    }

    // fieldType 1 stores a date only, any other value stores date and time
    private void updateAnswer(long time, long fieldType) {
        // Only date and date-time fields are written, so if currentItem has moved to a field of
        // another type, the picked value is dropped.
        if (currentItem.getType() == FieldType.DATE.getFieldType() || currentItem.getType() == FieldType.DATE_TIME.getFieldType()) {
            if (fieldType == 1) {
                currentItem.getValue().setTitle(DateUtils.formatDate(time));
            } else {
                currentItem.getValue().setTitle(DateUtils.formatDateTime(time));
            }

            currentItem.getValue().setFieldId(currentItem.getId());

            listener.saveAnswer(currentItem.getValue());
            // Redraws only the changed row, so its date view shows the new text.
            notifyItemChanged(indexOfItem(currentItem));
        }
    }

    /**
     * Matches by field id rather than by object identity; when nothing matches it returns 0, so
     * the first row is refreshed.
     */
    private int indexOfItem(CustomFieldParser pair) {
        for (int i = 0; i < items.size(); i++) {
            if (pair.getId() == ((CustomFieldParser) items.get(i)).getId()) {
                return i;
            }
        }

        return 0;
    }

    public void setItems(ArrayList items) {
        // Keeps the given list reference and rebinds every row, which also repoints currentItem.
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public void onDatePicked(long time, long fieldType) {
        // The fragment reports seconds, and multiplying by 1000 gives the milliseconds that
        // updateAnswer formats, so 1,700,000,000 becomes 1,700,000,000,000.
        updateAnswer(time * 1000, fieldType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * saveAnswer is called on every stored change, and showOptions is called when a dropdown is
     * tapped.
     */
    public interface AnswerListener {
        void saveAnswer(CustomField customField);

        void showOptions(TextView anchor, ArrayList options, long fieldId);
    }

    /**
     * Each row holds all five input views, and binding decides which one is visible.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView questionView;

        private TextView dropdownView;
        private TextView dateView;
        private TextView dateTimeView;

        private EditText textInput;
        private EditText numberInput;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            questionView = (TextView) itemView.findViewById(R.id.iK);
            dropdownView = (TextView) itemView.findViewById(R.id.nf);
            dateView = (TextView) itemView.findViewById(R.id.gd);
            dateTimeView = (TextView) itemView.findViewById(R.id.kd);
            textInput = (EditText) itemView.findViewById(R.id.ug);
            numberInput = (EditText) itemView.findViewById(R.id.wg);
        }

        static TextView getQuestionView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.questionView;
        }

        static TextView getDropdownView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.dropdownView;
        }

        static TextView getDateView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.dateView;
        }

        static TextView getDateTimeView(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.dateTimeView;
        }

        static EditText getTextInput(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.textInput;
        }

        static EditText getNumberInput(AnswerViewHolder answerViewHolder) {
            return answerViewHolder.numberInput;
        }
    }
}
