/*
 * Shows an alert dialog and reports button clicks to a listener, along with an id and a
 * serializable payload. The static factory or the nested Builder packs the title, message, button
 * labels, id, payload and theme into the fragment arguments. onCreateDialog reads them back and
 * adds a title or button only when its text is non-empty. The listener comes from the parent
 * fragment or the hosting activity during attach, or from the target fragment in onCreate if
 * attach found none. Clicks are forwarded only when the id is non-empty, so a dialog with an empty
 * id just informs the user.
 */
package core.pelviria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Argument keys, each prefixed with the class's simple name so they stay distinct inside the
     * arguments Bundle; built in the static block below.
     */
    private static final String KEY_TITLE;
    private static final String KEY_MESSAGE;
    private static final String KEY_OK;
    private static final String KEY_CANCEL;
    private static final String KEY_ID;
    private static final String KEY_DATA;
    private static final String KEY_THEME;

    static {
        // For example, this makes the title key "AlertDialogFragment.title".
        final String TAG = AlertDialogFragment.class.getSimpleName();
        KEY_TITLE = TAG + ".title";
        KEY_MESSAGE = TAG + ".message";
        KEY_OK = TAG + ".ok";
        KEY_CANCEL = TAG + ".cancel";
        KEY_ID = TAG + ".id";
        KEY_DATA = TAG + ".data";
        KEY_THEME = TAG + ".theme";
    }

    /**
     * Assigned from the arguments in onCreateDialog; the click handlers use it to decide whether
     * to call back, and pass data through unchanged.
     */
    protected String targetId;
    protected Serializable data;
    /**
     * Set by onAttach or onCreate; both return early once it is set, so the first source found
     * wins.
     */
    protected AlertClickListener listener;

    /**
     * Null texts and id are stored as empty strings. onCreateDialog treats an empty title or
     * button text as "omit it", and the click handlers treat an empty id as "do not notify". data
     * may be null; theme 0 selects the default dialog theme.
     */
    public static AlertDialogFragment newInstance(String targetId, CharSequence title, CharSequence msg, CharSequence ok, CharSequence cancel, Serializable data, int theme) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title == null ? "" : title);
        args.putCharSequence(KEY_MESSAGE, msg == null ? "" : msg);
        args.putCharSequence(KEY_OK, ok == null ? "" : ok);
        args.putCharSequence(KEY_CANCEL, cancel == null ? "" : cancel);
        args.putString(KEY_ID, targetId == null ? "" : targetId);
        args.putSerializable(KEY_DATA, data);
        args.putInt(KEY_THEME, theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null)
            return;

        // A parent fragment takes priority over the activity. A host that does not implement the
        // interface leaves listener null unless the id is non-empty, in which case a
        // ClassCastException is thrown.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            try {
                listener = (AlertClickListener) parentFragment;
            } catch (ClassCastException cce) {
                if (!TextUtils.isEmpty(targetId))
                    throw new ClassCastException(parentFragment.toString() + " must implement PelviriaAlertDialogFragment.OnClickListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (AlertClickListener) activity;
            } catch (ClassCastException cce) {
                if (!TextUtils.isEmpty(targetId))
                    throw new ClassCastException(activity.toString() + " must implement PelviriaAlertDialogFragment.OnClickListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener != null)
            return;

        // Reached only when attach found no listener; casting a null target yields null without an
        // exception.
        Fragment target = getTargetFragment();
        try {
            listener = (AlertClickListener) target;
        } catch (ClassCastException cce) {
            if (!TextUtils.isEmpty(targetId))
                throw new ClassCastException(target.toString() + " must implement PelviriaAlertDialogFragment.OnClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        targetId = args.getString(KEY_ID);
        data = args.getSerializable(KEY_DATA);
        int theme = args.getInt(KEY_THEME);

        AlertDialog.Builder builder;
        // 0 (the Builder default) uses the activity's default dialog theme; any other value is
        // passed on as a theme resource id.
        if (theme == 0)
            builder = new AlertDialog.Builder(getActivity());
        else
            builder = new AlertDialog.Builder(getActivity(), theme);

        // The message is set even when empty, unlike the title and buttons below.
        builder.setMessage(args.getCharSequence(KEY_MESSAGE));

        CharSequence title = args.getCharSequence(KEY_TITLE);
        // An empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        CharSequence ok = args.getCharSequence(KEY_OK);
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is called only when an id was given; true marks the positive
                    // button.
                    if (!TextUtils.isEmpty(targetId))
                        listener.onAlertClick(targetId, true, data);
                }
            });
        }

        CharSequence cancel = args.getCharSequence(KEY_CANCEL);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same rule as the positive button, reporting false for cancel.
                    if (!TextUtils.isEmpty(targetId))
                        listener.onAlertClick(targetId, false, data);
                }
            });
        }

        return builder.create();
    }

    public interface AlertClickListener {

        /**
         * clickedOk is true for the positive button and false for the negative one; data is the
         * payload given when the dialog was built.
         */
        void onAlertClick(String targetId, boolean clickedOk, Serializable data);
    }

    /**
     * Fluent builder whose fields default to null and theme 0. build delegates to newInstance, so
     * any text left unset becomes empty and its title or button is omitted.
     */
    public static class Builder {

        private String targetId;
        private CharSequence title;
        private CharSequence message;
        private CharSequence okText;
        private CharSequence cancelText;
        private Serializable data;
        private int theme = 0;

        public AlertDialogFragment build() {
            return AlertDialogFragment.newInstance(targetId, title, message, okText, cancelText, data, theme);
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setData(Serializable data) {
            this.data = data;
            return this;
        }

        public Builder setTargetId(String id) {
            this.targetId = id;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
    }
}
