/*
 * Lists time slots as one-line date ranges, with the start date and the end date joined by a
 * hyphen. Every row shares one background, chosen by a single highlighted flag that setItems sets
 * together with the list before redrawing. When the footer flag is on, the last position uses the
 * footer layout.
 */
package core.pelviria.coaching.coaching_new_session;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import coaching.TimeSlot;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import miraro.pelviria.R;

public class DateRangeAdapter extends RecyclerView.Adapter {

    /**
     * Holds TimeSlot objects, and onBindViewHolder casts each entry to that type.
     */
    private ArrayList items = new ArrayList();

    private boolean footerVisible;
    /**
     * Applies to the whole list, not to single rows.
     */
    private boolean highlighted;

    DateRangeAdapter() {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.R7 : R.layout.C8, parent, false);

        return viewType == 0 ? new RangeViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RangeViewHolder) {
            final RangeViewHolder viewHolder = (RangeViewHolder) holder;

            final TimeSlot slot = (TimeSlot) items.get(position);

            // DateUtils turns each end of the slot into milliseconds, and each value then goes
            // into a Calendar in the device's default time zone before formatting.
            long startAsLong = DateUtils.toMillis(slot.getStartTime());
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startAsLong);

            long endAsLong = DateUtils.toMillis(slot.getEndTime());
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endAsLong);

            // Only the short date of each end is shown, so a slot that starts and ends on the same
            // day shows that date on both sides of the hyphen.
            String text = DateUtils.formatShortDate(startCalendar.getTime()) + "-" + DateUtils.formatShortDate(endCalendar.getTime());
            RangeViewHolder.getRangeView(viewHolder).setText(text);

            // The drawables are loaded from the application instance, so the holder's own context
            // is not needed here.
            if (highlighted) {
                RangeViewHolder.getRangeView(viewHolder).setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.O));

            } else {
                RangeViewHolder.getRangeView(viewHolder).setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.P2));

            }
        }
    }

    /**
     * Setting the list and the flag together, then notifying, keeps every row drawn with the same
     * background.
     */
    public void setItems(ArrayList items, boolean highlighted) {
        this.items = items;
        this.highlighted = highlighted;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on and 3 slots, position 2 uses the footer layout in place of the third
        // slot.
        if (footerVisible && position == (getItemCount() - 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public class RangeViewHolder extends RecyclerView.ViewHolder {
        private TextView rangeView;

        public RangeViewHolder(View itemView) {
            super(itemView);

            rangeView = (TextView) itemView.findViewById(R.id.qZ);
        }

        static TextView getRangeView(RangeViewHolder rangeViewHolder) {
            return rangeViewHolder.rangeView;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
