/*
 * Shows the attachments given to newInstance as a tappable list: onCreateDialog reads them from
 * the arguments and builds one label per attachment in the same order, so a tap's position indexes
 * straight back into the list. The dialog must be shown as a child of a fragment implementing
 * SelectionListener, or the cast fails when an item is tapped.
 */
package sa;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists a message's attachments by name; the one tapped goes to the parent fragment, a
 * SelectionListener.
 */
public class RecipientPickerFragment extends AppCompatDialogFragment {

    public interface SelectionListener {
        void onAttachmentChosen(AttachmentItem attachment);
    }

    private ArrayList attachments;

    public static RecipientPickerFragment newInstance(ArrayList attachments) {
        RecipientPickerFragment fragment = new RecipientPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("attachments", attachments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field so the click lambda can index it by the tapped position; the arguments
        // must hold the list, or size() throws.
        attachments = (ArrayList) requireArguments().getSerializable("attachments");
        String[] names = new String[attachments.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((AttachmentItem) attachments.get(i)).getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppUtils.translate("Attachments"))
                .setItems(names, (dialog, which) -> ((SelectionListener) getParentFragment()).onAttachmentChosen((AttachmentItem) attachments.get(which)))
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .create();
    }
}
