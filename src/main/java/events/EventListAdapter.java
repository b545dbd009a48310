/*
 * Shows a list of Event objects as RecyclerView rows, one row layout per event. setItems keeps the
 * caller's list and redraws every row, and the fragment later appends pages to that same list. For
 * each row, onBindViewHolder hands the event to the holder's bind and attaches a click handler
 * that forwards the event to the listener given through setListener. bind fills every widget, and
 * it calls the outer bindThumbnail to load the logo with Picasso and tint the type icon. Holders
 * are reused, so bind sets the visibility of each optional view in both branches; otherwise values
 * from an earlier event would stay on screen.
 */
package events;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems is called.
     */
    private List<Event> items = new ArrayList<>();
    private long selectedEventId;
    private OnEventClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the held list itself, not a copy; EventsFragment reads its size to decide whether to
     * show the empty-state button.
     */
    public List<Event> getItems() {
        return items;
    }

    public void setSelectedEventId(long eventId) {
        this.selectedEventId = eventId;
    }

    /**
     * Stores the reference rather than copying, so changes the caller makes to the list later show
     * up after the next notify; notifyDataSetChanged rebinds all rows.
     */
    public void setItems(List<Event> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // Each bind sets a new click listener, which replaces the one left on the reused view, so
        // a click always reports the event bound last.
        Event event = items.get(position);
        holder.bind(event);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before any row is clicked, because this call
                // uses the field directly.
                listener.onEventClick(event);
            }
        });
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params, while the
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eventListItem, parent, false);
        return new EventViewHolder(view);
    }

    interface OnEventClickListener {
        void onEventClick(Event event);
    }

    /**
     * Looks up all row views once in the constructor so that bind only sets their values.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CircleImageView logo;
        TextView seatsView;
        TextView attendingView;
        TextView locationView;
        TextView dateView;
        TextView timeView;
        ImageView thumbnail;
        RelativeLayout thumbnailContainer;
        TextView badge;
        LinearLayout courseContainer;
        TextView courseLabel;
        TextView courseName;
        TextView offersView;
        ColorStateList badgeDefaultColors;

        public EventViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.eventTitle);
            logo = (CircleImageView) itemView.findViewById(R.id.eventLogo);
            badge = (TextView) itemView.findViewById(R.id.eventBadge);
            // Captures the layout's original badge colors before any bind changes them, so the
            // "Multiple Offer" branch can restore them on a row that was last shown in the red
            // archived color.
            badgeDefaultColors = badge.getTextColors();
            locationView = (TextView) itemView.findViewById(R.id.eventLocation);
            attendingView = (TextView) itemView.findViewById(R.id.eventAttending);
            seatsView = (TextView) itemView.findViewById(R.id.eventSeats);
            offersView = (TextView) itemView.findViewById(R.id.eventOffers);
            dateView = (TextView) itemView.findViewById(R.id.eventDate);
            timeView = (TextView) itemView.findViewById(R.id.eventTime);
            thumbnail = (ImageView) itemView.findViewById(R.id.eventTypeIcon);
            thumbnailContainer = (RelativeLayout) itemView.findViewById(R.id.eventTypeContainer);
            courseContainer = (LinearLayout) itemView.findViewById(R.id.eventParentContainer);
            courseLabel = (TextView) itemView.findViewById(R.id.eventParentLabel);
            courseName = (TextView) itemView.findViewById(R.id.eventParentName);
        }

        /**
         * The order of steps matters, because later steps override the visibility set by earlier
         * ones. An attending status hides the seats line, a location hides the "Multiple Offer"
         * badge, and an archived or canceled event shows the badge again and hides the location.
         */
        void bind(Event event) {
            Context context = itemView.getContext();
            // Forced visible on every bind, because a reused holder could have carried some other
            // state.
            timeView.setVisibility(View.VISIBLE);
            // The start timestamp is multiplied by 1000L (seconds to milliseconds) in long
            // arithmetic. For example, 1,700,000,000 becomes 1,700,000,000,000, a value that would
            // overflow an int.
            dateView.setText(DateUtils.formatDate(event.getStartTimestamp() * 1000L));
            timeView.setText(DateUtils.formatTime(event.getStartTimestamp() * 1000L));
            title.setText(event.getTitle());

            if (event.hasSeatsAvailable()) {
                seatsView.setVisibility(View.VISIBLE);
                // The translated template needs to keep its %d placeholder for the count to
                // appear; with 12 seats it reads "12 Seats Available".
                seatsView.setText(String.format(AppUtils.translate("%d Seats Available"), event.getAvailableSeats()));
            } else {
                seatsView.setVisibility(View.GONE);
            }

            // Only type 0 gets the event placeholder, color and icon; every other value, including
            // negative ones, gets the "other" set.
            if (event.getEventType() == 0) {
                bindThumbnail(context, event.getImageUrl(), R.drawable.eventPlaceholder, logo,
                        R.color.eventColor, R.drawable.eventIcon, thumbnail, thumbnailContainer);
            } else {
                bindThumbnail(context, event.getImageUrl(), R.drawable.otherEventPlaceholder, logo,
                        R.color.otherEventColor, R.drawable.otherEventIcon, thumbnail, thumbnailContainer);
            }

            // When a status is present, the attending line replaces the seats line, even if seats
            // were shown just above.
            if (AppUtils.nullIfEmpty(event.getAttendingStatus()) != null) {
                attendingView.setVisibility(View.VISIBLE);
                seatsView.setVisibility(View.GONE);
                // Matches exact uppercase strings. An unknown status falls to default and hides
                // the attending line, while the seats line stays hidden.
                switch (event.getAttendingStatus()) {
                    case "YES":
                        attendingView.setText(AppUtils.translate("Attending: Yes"));
                        attendingView.setTextColor(ContextCompat.getColor(context, R.color.statusPositive));
                        break;

                    case "NO":
                        attendingView.setText(AppUtils.translate("Attending: No"));
                        attendingView.setTextColor(ContextCompat.getColor(context, R.color.statusNegative));
                        break;

                    // MAYBE uses the same positive color as YES, and CANCEL below uses the same
                    // pending color as PENDING.
                    case "MAYBE":
                        attendingView.setText(AppUtils.translate("Attending: Maybe"));
                        attendingView.setTextColor(ContextCompat.getColor(context, R.color.statusPositive));
                        break;

                    case "PENDING":
                        attendingView.setText(AppUtils.translate("Attending: Pending"));
                        attendingView.setTextColor(ContextCompat.getColor(context, R.color.statusPending));
                        break;

                    case "CANCEL":
                        attendingView.setText(AppUtils.translate("Attending: Cancel"));
                        attendingView.setTextColor(ContextCompat.getColor(context, R.color.statusPending));
                        break;

                    default:
                        attendingView.setVisibility(View.GONE);
                }
            } else {
                attendingView.setVisibility(View.GONE);
            }

            // The badge and the offers count are shown only for events with sub-events. The text
            // color is reset each time because a reused row may still be red from an archived or
            // canceled event.
            if (event.getSubEventCount() > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(AppUtils.translate("Multiple Offer"));
                badge.setTextColor(badgeDefaultColors);

                if (event.getOfferCount() > 0) {
                    offersView.setVisibility(View.VISIBLE);
                    // One offer uses its own singular string; larger counts fill the plural
                    // template, so 3 gives "3 Offers Available".
                    if (event.getOfferCount() == 1) {
                        offersView.setText(AppUtils.translate("1 Offer Available"));
                    } else {
                        offersView.setText(String.format(AppUtils.translate("%d Offers Available"), event.getOfferCount()));
                    }
                } else {
                    offersView.setVisibility(View.GONE);
                }
            } else {
                badge.setVisibility(View.GONE);
                offersView.setVisibility(View.GONE);
                }

            // A location takes the place of the "Multiple Offer" badge, so the two are never shown
            // together after this step.
            if (AppUtils.nullIfEmpty(event.getLocation()) != null) {
                badge.setVisibility(View.GONE);
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(event.getLocation());
            } else {
                locationView.setVisibility(View.GONE);
            }

            // Archived is checked first, so an event that is both archived and canceled shows
            // "Archived". Either state turns the badge red and hides the location set in the step
            // above.
            if (event.isArchived() || event.isCanceled()) {
                if (event.isArchived()) {
                    badge.setText(AppUtils.translate("Archived"));
                } else {
                    badge.setText(AppUtils.translate("Canceled"));
                }

                badge.setTextColor(ContextCompat.getColor(context, R.color.statusNegative));
                locationView.setVisibility(View.GONE);
                badge.setVisibility(View.VISIBLE);

            }

            // Course info of type "course" gets the course label and "curriculum" gets the
            // learning-path label. Both show the name next to the label.
            if (event.getCourseInfo() != null) {
                courseContainer.setVisibility(View.VISIBLE);
                if (event.getCourseInfo().getType().equals("course")) {
                    courseLabel.setText(AppUtils.translate("Part of course:"));
                    courseName.setText(event.getCourseInfo().getName());
                } else if (event.getCourseInfo().getType().equals("curriculum")) {
                    courseLabel.setText(AppUtils.translate("Part of learning path:"));
                    courseName.setText(event.getCourseInfo().getName());
                }
            } else {
                courseContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a URL, Picasso loads the image into the logo, showing the placeholder while it loads
     * and if it fails, and the icon container becomes visible on a tinted background. Without a
     * URL, the logo shows the placeholder resource and the container is hidden.
     */
    private void bindThumbnail(Context context, String url, int placeholder, ImageView logo,
                               int color, int background, ImageView thumbnail, RelativeLayout container) {
        if (AppUtils.nullIfEmpty(url) != null) {
            Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(logo);
            container.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state. Without it, tinting would change the
            // drawable shared by every view inflated from the same resource, and rows would
            // overwrite each other's color.
            Drawable mutatedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.iconBackground).mutate());
            DrawableCompat.setTint(mutatedDrawable, ContextCompat.getColor(context, color));
            container.setBackground(mutatedDrawable);
            thumbnail.setBackground(ContextCompat.getDrawable(context, background));
        } else {
            Picasso.get().load(placeholder).into(logo);
            container.setVisibility(View.GONE);
        }
    }

    public void setListener(OnEventClickListener listener) {
        this.listener = listener;
    }
}
