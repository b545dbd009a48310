/*
 * Builds a single-choice dialog from arguments that the nested Builder packs into a Bundle:
 * build() attaches them, and onCreateDialog reads them back under the same keys to make one radio
 * button per option inside an AlertDialog. Both buttons report through the hosting activity, which
 * must implement RecurrenceListener or the cast throws ClassCastException when the dialog is
 * created. The chosen option travels as its radio button's view tag, so the positive button hands
 * back the RecurrenceOption read from the arguments.
 */
package recurrence;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

/**
 * Asks which sessions of a recurring series an action applies to: one choice per option, the one
 * with the selected tag checked first. The host activity, a RecurrenceListener, gets the dialog's
 * tag, whether the positive button was pressed and the chosen option.
 */
public class RecurrenceDialog extends AppCompatDialogFragment {

    public interface RecurrenceListener {
        void onRecurrenceConfirmed(String dialogTag, boolean positiveClicked, RecurrenceOption selected);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Options are required: if setOptions was never called, options is null and the loop
        // throws NullPointerException, and each element must be a RecurrenceOption or the cast
        // fails.
        ArrayList options = (ArrayList) args.getSerializable("options");
        RadioGroup choices = new RadioGroup(requireContext());
        for (Object item : options) {
            RecurrenceOption option = (RecurrenceOption) item;
            RadioButton radio = new RadioButton(requireContext());
            radio.setText(option.getText());
            radio.setTag(option);
            choices.addView(radio);
            // setChecked comes after addView so the RadioGroup tracks the checked button and
            // unchecks any earlier one; if several options share the tag, the last stays checked,
            // and with no selectedTag set getInt gives 0, so an option tagged 0 starts checked.
            radio.setChecked(option.getTag() == args.getInt("selectedTag"));
        }
        RecurrenceListener listener = (RecurrenceListener) requireActivity();
        String dialogTag = args.getString("dialogTag");
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(choices)
                .setPositiveButton(args.getString("positiveText"), (d, which) -> {
                    // With nothing checked the id is -1, findViewById finds no view, and the
                    // listener receives a null option even though positiveClicked is true.
                    RadioButton checked = choices.findViewById(choices.getCheckedRadioButtonId());
                    listener.onRecurrenceConfirmed(dialogTag, true, checked == null ? null : (RecurrenceOption) checked.getTag());
                })
                .setNegativeButton(AppUtils.translate("CANCEL"), (d, which) -> listener.onRecurrenceConfirmed(dialogTag, false, null))
                .create();
    }

    /**
     * Each setter stores one argument under the key onCreateDialog reads; an unset string reads
     * back as null and an unset selectedTag as 0.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setDialogTag(String dialogTag) {
            args.putString("dialogTag", dialogTag);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            args.putString("positiveText", positiveText);
            return this;
        }

        public Builder setSelectedTag(int selectedTag) {
            args.putInt("selectedTag", selectedTag);
            return this;
        }

        public Builder setOptions(ArrayList options) {
            args.putSerializable("options", options);
            return this;
        }

        public RecurrenceDialog build() {
            RecurrenceDialog dialog = new RecurrenceDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
