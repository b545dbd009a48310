package core.pelviria.groups;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.pelviria.utils.AppUtils;

/**
 * The group logo's picker: take a photo (0), choose one from the gallery (1) or, when the group has
 * a logo, remove it (2), under the upload terms and the size limit. The screen gets the choice.
 */
public class GroupDialogs extends AppCompatDialogFragment {

    public interface Listener {
        void onOptionSelected(int option);
    }

    public static GroupDialogs buildLogoHint(boolean hasLogo, String terms, String maxSize) {
        GroupDialogs dialog = new GroupDialogs();
        Bundle args = new Bundle();
        args.putBoolean("hasLogo", hasLogo);
        args.putString("hint", terms + "\n" + maxSize);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = {AppUtils.translate("Take photo"), AppUtils.translate("Choose from gallery"), AppUtils.translate("Remove logo")};
        if (!requireArguments().getBoolean("hasLogo")) {
            options = new String[]{options[0], options[1]};
        }
        TextView hint = new TextView(requireContext());
        int padding = AppUtils.dpToPx(requireContext(), 16);
        hint.setPadding(padding, padding, padding, padding);
        hint.setText(requireArguments().getString("hint"));
        return new AlertDialog.Builder(requireContext())
                .setCustomTitle(hint)
                .setItems(options, (dialog, which) -> ((Listener) requireActivity()).onOptionSelected(which))
                .create();
    }
}
