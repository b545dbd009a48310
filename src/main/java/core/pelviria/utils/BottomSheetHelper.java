/*
 * Shows a Material bottom sheet with one padded text row per DropdownItem passed to newInstance.
 * The item list and tag are kept in the fragment's arguments, and onCreateView builds the rows
 * from them. Tapping a row reports that item to the host activity and dismisses the sheet.
 */
package core.pelviria.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A bottom sheet listing DropdownItems. Picking one tells the host activity, which implements
 * BottomSheetListener, with the item's value, the sheet's tag and the item's data, and closes
 * the sheet.
 */
public class BottomSheetHelper extends BottomSheetDialogFragment {

    public interface BottomSheetListener {
        void onItemSelected(String value, String tag, Serializable data);
    }

    /**
     * Create sheets through this factory, because onCreateView reads "items" and "tag" from the
     * arguments it sets. Every element of items must be a DropdownItem, or the cast while building
     * rows throws.
     */
    public static BottomSheetHelper newInstance(ArrayList items, String tag) {
        BottomSheetHelper sheet = new BottomSheetHelper();
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putString("tag", tag);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        String tag = requireArguments().getString("tag");
        int padding = AppUtils.dpToPx(requireContext(), 16);
        for (Object o : (ArrayList) requireArguments().getSerializable("items")) {
            DropdownItem item = (DropdownItem) o;
            TextView row = new TextView(requireContext());
            row.setText(item.getText());
            row.setPadding(padding, padding, padding, padding);
            // The activity is cast only when a row is tapped. A host that does not implement
            // BottomSheetListener therefore fails with ClassCastException on the first tap, not
            // when the sheet opens.
            row.setOnClickListener(v -> {
                ((BottomSheetListener) requireActivity()).onItemSelected(item.getValue(), tag, item.getData());
                dismiss();
            });
            list.addView(row);
        }
        return list;
    }
}
