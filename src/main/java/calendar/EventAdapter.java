/*
 * Binds a fixed list of EventItem into rows showing a color bar, a start time or "All day", AM/PM,
 * status, title, and a date or date range. All times are computed in DateUtils' time zone from
 * seconds, and colors are parsed from each item's strings. Row taps go to OnEventClickListener,
 * except for items of type "socialEvent". The list is taken once in the constructor, and no method
 * replaces it.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

import miraro.pelviria.R;

public class EventAdapter extends RecyclerView.Adapter {

    /**
     * Used only to inflate rows.
     */
    private Context context;
    private List<EventItem> items;
    private OnEventClickListener listener;

    public EventAdapter(Context context, List<EventItem> items, OnEventClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_calendar_event, parent, false);
        return new EventHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEvent((EventHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Start and end times are in seconds and are converted to milliseconds as longs before being
     * loaded into Calendars in DateUtils' time zone.
     */
    public void bindEvent(EventHolder holder, int pos) {
        EventItem item = items.get(pos);
        Calendar from = Calendar.getInstance(DateUtils.getTimeZone());
        from.setTimeInMillis(item.getStartTime() * 1000L);

        Calendar to = Calendar.getInstance(DateUtils.getTimeZone());
        to.setTimeInMillis(item.getEndTime() * 1000L);

        holder.colorBar.setBackgroundColor(Color.parseColor(item.getColor()));

        //Time
        holder.timeLabel.setTextColor(Color.parseColor(item.getTextColor()));
        holder.timeLabel.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

        holder.timeLabel.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        // The formatted start time is the default text; the all-day branch below overwrites it.
        holder.timeLabel.setText(DateUtils.formatTime(from.getTime()));

        if (item.isAllDay()) {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.extraText.setVisibility(View.GONE);
            holder.ampmText.setVisibility(View.GONE);

            // All-day rows show the two translated words on separate lines and hide AM/PM.
            StringBuilder sb = new StringBuilder(AppUtils.translate("All"));
            sb.append("\n");
            sb.append(AppUtils.translate("day"));

            holder.timeLabel.setText(sb.toString());
        } else {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.ampmText.setVisibility(View.VISIBLE);
            holder.extraText.setVisibility(View.GONE);

            // The marker comes from the start time in DateUtils' zone, so a start of 14:30 shows
            // PM.
            String time = (from.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
            holder.ampmText.setText(time);
        }

        holder.ampmText.setTypeface(AppUtils.defaultTypeface);
        holder.ampmText.setTextColor(Color.parseColor(item.getTextColor()));

        //Status
        holder.statusText.setText(item.getStatus());
        holder.statusText.setTextColor(Color.parseColor(item.getTextColor()));
        holder.statusText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

        //Title
        holder.titleText.setTypeface(AppUtils.defaultTypeface);
        holder.titleText.setText(item.getTitle());
        // The listener is set on every bind, so a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Items of type socialEvent are not forwarded; all others are, provided a
                    // listener was given.
                    if (!item.getType().equals("socialEvent")) {

                        listener.onEventClick(item);
                    }
                }
            }
        });

        //Date

        holder.dateText.setTypeface(AppUtils.defaultTypeface);
        holder.dateText.setVisibility(View.VISIBLE);

        String date;
        // A single date appears only for all-day events that start and end on the same calendar
        // day. Every timed event shows "start - end", so an event from 9 to 10 on one day shows
        // that date twice.
        if (item.isAllDay() && to.get(Calendar.DAY_OF_MONTH) == from.get(Calendar.DAY_OF_MONTH)
                && to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && to.get(Calendar.YEAR) == from.get(Calendar.YEAR)) {
            date = String.format(AppUtils.translate("Date: %s"), DateUtils.formatDate(from.getTime()));
        } else {
            date = String.format(AppUtils.translate("Date: %s"), DateUtils.formatDate(from.getTime()) + " - " + DateUtils.formatDate(to.getTime()));
        }
        holder.dateText.setText(date);
    }


    /**
     * Looks up each row's views once, so binding does not search the tree again.
     */
    public class EventHolder extends RecyclerView.ViewHolder {

        TextView timeLabel;
        TextView ampmText;
        View colorBar;
        View spacer;
        TextView dateText;
        TextView statusText;
        TextView titleText;
        TextView extraText;

        public EventHolder(View itemView) {
            super(itemView);

            colorBar = itemView.findViewById(R.id.color_bar);
            timeLabel = itemView.findViewById(R.id.time_label);
            ampmText = itemView.findViewById(R.id.am_pm);
            spacer = itemView.findViewById(R.id.spacer);
            dateText = itemView.findViewById(R.id.date_text);
            statusText = itemView.findViewById(R.id.status_text);
            titleText = itemView.findViewById(R.id.title_text);
            extraText = itemView.findViewById(R.id.extra_text);
        }
    }

    public interface OnEventClickListener {

        void onEventClick(EventItem item);
    }
}
