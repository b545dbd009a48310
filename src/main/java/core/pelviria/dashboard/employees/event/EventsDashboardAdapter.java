/*
 * Feeds a RecyclerView with event rows and, optionally, a footer row in the last position. setData
 * supplies the context, list, listener and mode, and it must run before the list is laid out,
 * since getItemCount reads the list. In selection mode a tap highlights one row through the items'
 * selected flags and reports the item to the listener. Otherwise a tap opens
 * Activity_EventsDashboardMembersListing with the event passed as intent extras.
 */
package core.pelviria.dashboard.employees.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.EventItem;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.List;

import miraro.pelviria.R;

public class EventsDashboardAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of EventItem rows; while the footer is shown, its last entry is taken by the footer
     * and is not bound as an event.
     */
    private List items;
    private Context context;
    private EventsListingFragment.OnEventSelectedListener listener;
    /**
     * Chooses what a tap does: select the row and notify the listener, or open the members screen.
     */
    private boolean selectionMode;
    private boolean footerShown = false;

    EventsDashboardAdapter() {
    }


    public class EventViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView photo;
        private TextView rateValue;
        private TextView rateLabel;
        private TextView nameView;
        private TextView attendeesView;
        private TextView dateView;
        private TextView offerView;
        private LinearLayout extraInfoLayout;
        private TextView extraInfoText;

        public EventViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            photo = itemView.findViewById(R.id.event_photo);
            nameView = itemView.findViewById(R.id.event_name);
            offerView = itemView.findViewById(R.id.multiple_offer);
            dateView = itemView.findViewById(R.id.event_date);
            attendeesView = itemView.findViewById(R.id.event_attendees);
            rateLabel = itemView.findViewById(R.id.attendance_rate_label);
            rateValue = itemView.findViewById(R.id.attendance_rate_value);
            extraInfoText = itemView.findViewById(R.id.extra_info_text);
            extraInfoLayout = itemView.findViewById(R.id.extra_info_layout);

        }

    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {

        View row;
        // 0 is the event row type from getItemViewType; any other value gets the footer layout.
        if (viewType == 0) {
            row = LayoutInflater.from(vg.getContext())
                    .inflate(R.layout.events_dashboard_item, vg, false);
        } else {
            row = LayoutInflater.from(vg.getContext())
                    .inflate(R.layout.list_footer, vg, false);
        }
        return (viewType == 0) ? new EventViewHolder(row) : new FooterViewHolder(row);
    }

    // Bind data to views
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (holder instanceof EventViewHolder) {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;


            EventItem item = (EventItem) items.get(position);

            eventViewHolder.nameView.setText(item.getName());
            // Event type 1 gets its own placeholder image, used both while loading and when
            // loading fails.
            Picasso.get().load(item.getPhoto()).placeholder(item.getEventType() == 1 ? R.drawable.event_type_one_placeholder : R.drawable.event_placeholder).error(item.getEventType() == 1 ? R.drawable.event_type_one_placeholder : R.drawable.event_placeholder).into(eventViewHolder.photo);

            // The offer count arrives as a string, and a non-numeric value makes parseInt throw.
            // With a count such as "2" the total attendee count is shown; with "0" or null, the
            // plain attendee count is shown.
            if(item.getOfferCount() != null && Integer.parseInt(item.getOfferCount()) > 0){
                // The text is translated before formatting, so translate receives the template
                // "%s Attendees" and the count is inserted afterwards.
                eventViewHolder.attendeesView.setText(String.format(AppUtils.translate("%s Attendees"), item.getTotalAttendeesCount()));
            } else {
                eventViewHolder.attendeesView.setText(String.format(AppUtils.translate("%s Attendees"), item.getAttendeesCount()));
            }


            eventViewHolder.rateLabel.setText(AppUtils.translate("Attendance Rate:"));
            // The rate is shown as given with a percent sign appended, so 85 becomes 85%.
            eventViewHolder.rateValue.setText(item.getAttendanceRate() + "%");

            // Bundles show a start to end date range; single events show one session date with its
            // times and time zone.
            if(item.isBundle()) {
                String date = DateUtils.localizeDate(DateUtils.formatDate(item.getStartDate(),"MMM d, yyyy"));
                date+= " - " + DateUtils.localizeDate(DateUtils.formatDate(item.getEndDate(),"MMM d, yyyy"));
                eventViewHolder.dateView.setText(date);
            }else{
                eventViewHolder.dateView.setText(DateUtils.formatSessionDate(item.getSessionDate(),
                        item.getStartTime(),
                        item.getEndTime(),
                        item.getTimeZone()));
            }
            if(item.getOfferCount() != null && Integer.parseInt(item.getOfferCount()) > 0){
                eventViewHolder.offerView.setVisibility(View.VISIBLE);
                eventViewHolder.offerView.setText(AppUtils.translate("Multiple Offer"));

            }else{
                // INVISIBLE hides the badge but keeps its space in the row.
                eventViewHolder.offerView.setVisibility(View.INVISIBLE);
            }
            // Extra info is hidden with GONE when nullIfEmpty yields null, so its space collapses.
            if(AppUtils.nullIfEmpty(item.getExtraInfo()) != null){
                eventViewHolder.extraInfoText.setText(item.getExtraInfo());
                eventViewHolder.extraInfoLayout.setVisibility(View.VISIBLE);
            }else{
                eventViewHolder.extraInfoLayout.setVisibility(View.GONE);
            }
            // The background follows the item's selected flag, which selectItem sets.
            if(item.isSelected()) {
                eventViewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item_background));
            }else{
                eventViewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.item_background));
            }


            // The tag carries the item to onItemClicked for the non-selection path, and the lambda
            // captures the position bound here for the selection path.
            eventViewHolder.itemView.setTag(item);
            eventViewHolder.itemView.setOnClickListener(v -> {
                onItemClicked(position, item, v);
            });
        }
    }

    private void onItemClicked(int position, EventItem item, View v) {
        // The selection is updated before the listener is called.
        if (selectionMode) {
            selectItem(position);
            listener.onEventSelected(item);
        } else {
            // Extra keys and types must match what Activity_EventsDashboardMembersListing reads;
            // eventId travels as an int.
            EventItem menuItem = (EventItem) v.getTag();
            Intent intent = new Intent(context, Activity_EventsDashboardMembersListing.class);
            Bundle b = new Bundle();
            b.putInt("eventId", menuItem.getEventId());
            b.putString("eventName", menuItem.getName());
            b.putInt("eventType", menuItem.getEventType());
            b.putString("eventPhoto", menuItem.getPhoto());
            b.putBoolean("eventBundle", menuItem.isBundle());
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    // Selection logic
    private void clearSelection() {
        // Every item is cleared, so after markSelected at most one stays selected.
        for (EventItem item : (List<EventItem>) items) {
            item.setSelected(false);
        }
    }

    private void markSelected(int position) {
        ((EventItem) items.get(position)).setSelected(true);
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    // The last row uses the footer view type while the footer is shown
    @Override
    public int getItemViewType(int position) {
        // With the footer shown and 5 entries, positions 0 to 3 are events and position 4 is the
        // footer.
        if (footerShown && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }



    @Override
    public int getItemCount() {
        // The count includes the footer slot, since the footer occupies an entry of items.
        return items.size();
    }

    /**
     * Replaces all state and rebinds every row; it must be called before the adapter is asked for
     * its count.
     */
    public void setData(Context _context, List items, EventsListingFragment.OnEventSelectedListener listener, boolean selectionMode) {
        this.context = _context;
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * A full refresh rebinds every row, so both the previously selected row and the new one
     * repaint.
     */
    public void selectItem(int position) {
        clearSelection();
        markSelected(position);
        notifyDataSetChanged();
    }

}
