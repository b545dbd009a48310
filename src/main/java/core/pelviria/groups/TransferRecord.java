/*
 * Builds the group options dialog from the user's Settings. Moderators see edit, upload logo,
 * pending requests, leave and delete, while everyone else sees only leave. ids holds the option
 * number for the label at the same index, so the tapped row maps to its number, which goes to the
 * activity as an OptionsListener.
 */
package core.pelviria.groups;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

/**
 * The group card's options: edit the group (0), upload a logo (1), pending requests (6) and delete
 * the group (5) for those who moderate it, and leave it (4). The screen gets the chosen option.
 */
public class TransferRecord extends AppCompatDialogFragment {

    public interface OptionsListener {
        void onMenuItemSelected(int menuId);
    }

    public static TransferRecord newOptionsDialog(GroupModel.Settings settings) {
        TransferRecord dialog = new TransferRecord();
        Bundle args = new Bundle();
        // Settings is Serializable, so it can be stored in the arguments and read back when the
        // dialog is recreated.
        args.putSerializable("settings", settings);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The settings must not be null, because canModerate is called on them right away.
        GroupModel.Settings settings = (GroupModel.Settings) requireArguments().getSerializable("settings");
        // ids and labels always grow together, and their order is the order in which the rows are
        // shown.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (settings.canModerate()) {
            ids.add(0);
            labels.add(AppUtils.translate("Edit group"));
            ids.add(1);
            labels.add(AppUtils.translate("Upload logo"));
            ids.add(6);
            labels.add(AppUtils.translate("Pending requests"));
        }
        // Leave comes between the moderator options and delete. For a moderator the ids are 0, 1,
        // 6, 4, 5, so tapping the last row sends 5; for anyone else the single row sends 4.
        ids.add(4);
        labels.add(AppUtils.translate("Leave group"));
        if (settings.canModerate()) {
            ids.add(5);
            labels.add(AppUtils.translate("Delete group"));
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels.toArray(new String[0]), (dialog, which) -> ((OptionsListener) requireActivity()).onMenuItemSelected(ids.get(which)))
                .create();
    }
}
