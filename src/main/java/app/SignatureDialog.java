/*
 * Shows a white drawing pad in an AlertDialog, turns the strokes into a base64 PNG data URL and
 * posts it as a form to the URL given at creation. The creation arguments hold the URL and the
 * title. The listener is held only in a field, so after the dialog is recreated it is looked up
 * again from the parent fragment or the activity. Sign disables itself and starts SaveTask, whose
 * callbacks return to onSaved. onSaved either tells the listener and closes the dialog, or
 * re-enables Sign and shows a toast on error.
 */
package app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lets the user sign with a finger and sends the signature, a PNG as a data URL in the form field
 * "file", to the task's upload URL; the listener hears when it is saved.
 */
public class SignatureDialog extends AppCompatDialogFragment {

    /** Told when the signature is saved. */
    public interface Listener {
        void onSigned();
    }

    private String uploadUrl;
    private String title;
    private Listener listener;
    private SignaturePad pad;

    public static SignatureDialog newInstance(String uploadUrl, String title, boolean cancelable, Listener listener) {
        SignatureDialog dialog = new SignatureDialog();
        Bundle args = new Bundle();
        args.putString("uploadUrl", uploadUrl);
        args.putString("title", title);
        dialog.setArguments(args);
        // Kept out of the Bundle, so this field is lost when the system recreates the fragment;
        // onCreateDialog then fills it from the parent fragment or activity.
        dialog.listener = listener;
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            uploadUrl = getArguments().getString("uploadUrl");
            title = getArguments().getString("title");
        }
        // A listener passed to newInstance wins; otherwise the parent fragment, then the activity,
        // is used if it implements Listener, else nobody is told.
        if (listener == null && getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        }
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        pad = new SignaturePad(requireContext());
        // The pad asks for the full width and 200 dp of height; its laid-out size becomes the size
        // of the PNG.
        pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(requireContext(), 200)));
        // Both buttons get null listeners here; once the dialog is shown, the positive button gets
        // its own click listener, which replaces the default that would dismiss the dialog on
        // click.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(pad)
                .setPositiveButton(AppUtils.translate("Sign"), null)
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .create();
        // Sign keeps the dialog open until the signature is saved; an empty pad sends nothing.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!pad.isEmpty()) {
                // Disabling the button stops a second upload while one runs; onSaved re-enables it
                // on failure.
                v.setEnabled(false);
                new SaveTask(uploadUrl, pad.toDataUrl()).execute();
            }
        }));
        return dialog;
    }

    private void onSaved(boolean saved) {
        // Null once the dialog is gone, so a reply that arrives after dismissal is ignored.
        if (getDialog() == null) {
            return;
        }
        if (saved) {
            if (listener != null) {
                // The listener is told before dismiss, while the fragment is still attached.
                listener.onSigned();
            }
            dismiss();
        } else {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            AppUtils.showToast(requireContext(), AppUtils.translate("Something went wrong. Please try again."));
        }
    }

    /**
     * Runs the form post through HttpHelper.JsonCallbackTask; only onSuccess and onError act, each
     * reporting back through onSaved.
     */
    private class SaveTask extends HttpHelper.JsonCallbackTask {
        private final String url;
        private final String file;

        SaveTask(String url, String file) {
            super(new HttpHelper.ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject json) {
                    onSaved(true);
                }

                @Override
                public void onError(String error) {
                    onSaved(false);
                }

                @Override
                public void onFinish() {
                }
            });
            this.url = url;
            this.file = file;
        }

        @Override
        protected String runInBackground(Void... params) {
            HashMap<String, Object> form = new HashMap<>();
            // The whole data URL, prefix included, is the value of the single form field "file".
            form.put("file", file);
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, form, null, true);
        }
    }

    /** A white pad that draws the finger's strokes in black. */
    static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Becomes false only on a move, so taps that never move leave the pad empty and Sign sends
         * nothing.
         */
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils.dpToPx(context, 3));
        }

        boolean isEmpty() {
            return empty;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each down starts a new stroke in the same path, so all strokes are kept and drawn
            // together; returning true keeps the following move events coming.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        /** The drawing as "data:image/png;base64,...". */
        String toDataUrl() {
            // Math.max gives at least 1×1, because createBitmap throws for a zero width or height,
            // as before the pad is laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background as well as the strokes, so the PNG has no
            // transparent areas.
            draw(new Canvas(bitmap));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the base64 on one line; quality 100 has no effect on PNG, which is
            // lossless.
            return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
    }
}
