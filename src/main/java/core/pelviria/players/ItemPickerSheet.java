/*
 * Shows a bottom sheet that lists strings as tappable rows, bolds the row at a given index and
 * reports the tapped row to a listener. newInstance puts the list and index into the fragment
 * arguments, and onCreateView reads them back. onCreateView then builds one TextView per item,
 * tagged with its position, and after the first layout opens the sheet fully expanded. A tap
 * dismisses the sheet and passes the item text, its position and selectedValue to the listener.
 */
package core.pelviria.players;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class ItemPickerSheet extends BottomSheetDialogFragment {
    private ArrayList items;
    private String selectedValue;
    /**
     * Starts at -1 so no row is bold until the argument is read in onCreateView.
     */
    private int selectedIndex = -1;

    public static ItemPickerSheet newInstance(OnItemSelectedListener listener, ArrayList items, int selected) {
        ItemPickerSheet instance = new ItemPickerSheet();
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        args.putInt("selected", selected);
        instance.setArguments(args);
        instance.listener = listener;
        instance.selectedValue = null;
        return instance;
    }

    private OnItemSelectedListener listener;
    private View rootView;

    /**
     * One handler is shared by every row; the row's position comes from the tag set in
     * onCreateView. For example, tapping the third row gives tag 2, so the listener receives
     * items.get(2) and 2.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            int position = (int) view.getTag();
            // The third argument is selectedValue, which newInstance sets to null.
            listener.onItemSelected((String) items.get(position),position, selectedValue);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        items = requireArguments().getStringArrayList("items");
        selectedIndex = requireArguments().getInt("selected");
        // The listener is resolved in order: the one set by newInstance, then the parent fragment,
        // then the activity. The first match is kept.
        if (listener == null && getParentFragment() instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) getParentFragment();
        }
        if (listener == null && getActivity() instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) getActivity();
        }
        rootView = inflater.inflate(R.layout.item_picker_sheet,container,false);
        LinearLayout itemContainer = (LinearLayout) rootView.findViewById(R.id.item_container);
        for (int i = 0; i < items.size(); i++){
            TextView item = new TextView(Application_Pelviria.getInstance());
            item.setText((CharSequence) items.get(i));
            item.setTextColor(getResources().getColor(R.color.itemText));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.CENTER);
            // With an index of -1 or one past the end of the list, no row is bolded.
            if (i == selectedIndex){
                item.setTypeface(AppUtils.typeface, Typeface.BOLD);
            }

            // Each row is a fixed 54dp high, converted to pixels, and spans the full width.
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(Application_Pelviria.getInstance(), 54)));
            item.setTag(i);
            item.setOnClickListener(itemClickListener);
            itemContainer.addView(item);
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sheet is expanded once and
                // not again on every later relayout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
                if (dialog != null) {
                    // This is the Material container that holds the sheet content. Setting it to
                    // expanded shows all rows instead of stopping at the peek height.
                    FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });
        return rootView;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(String value, int pos, String tag);
    }
}
