/*
 * Shows a dialog asking for a numeric course id and, on OK, opens Activity_EmailCourseCard for
 * that id. onCreateDialog inflates the layout, builds an untitled AlertDialog around it and wires
 * the two buttons; the typed text is read only when OK is pressed. newInstance attaches an empty
 * argument bundle.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.emails.Activity_EmailCourseCard;
import core.pelviria.utils.AppUtils;

import miraro.pelviria.R;

public class CourseIdDialog extends AppCompatDialogFragment {
    private EditText courseIdInput;
    private TextView okButton;

    public static CourseIdDialog newInstance() {
        Bundle bundle = new Bundle();
        CourseIdDialog fragment = new CourseIdDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.courseIdDialog, null);


        Dialog dialog = new AlertDialog.Builder(ctx, R.style.dialogTheme)
                .setView(view)
                .create();


        // Removes the title area and makes the window background transparent so only the inflated
        // layout's own drawing shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView title = (TextView) view.findViewById(R.id.dialogTitle);
        title.setText(AppUtils.translate("Type course id (number)"));


        courseIdInput = (EditText) view.findViewById(R.id.courseIdInput);

        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        cancelButton.setText(AppUtils.translate("Cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = (TextView) view.findViewById(R.id.okButton);
        okButton.setText(AppUtils.translate("OK"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Integer.parseInt rejects empty text, non-digits and values beyond int range
                    // (for example "12a" or "3000000000"), and each of these falls to the catch
                    // below.
                    int courseId = Integer.parseInt(courseIdInput.getText().toString());
                    Intent courseIntent = new Intent(getContext(), Activity_EmailCourseCard.class);
                    Bundle bundle = new Bundle();
                    // The target activity receives the id under "courseid" and fromPush as false;
                    // these keys must match what that activity reads.
                    bundle.putInt("courseid", courseId);
                    bundle.putBoolean("fromPush", false);
                    courseIntent.putExtras(bundle);
                    startActivity(courseIntent);
                } catch (Exception ex) {
                    // The message replaces the typed value in the input itself, so the user has to
                    // clear it before another id can parse.
                    courseIdInput.setText("Please type only the course id");
                }


            }
        });


        return dialog;
    }
}
