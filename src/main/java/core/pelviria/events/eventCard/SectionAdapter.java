/*
 * Lists event days as expandable rows, each holding a nested list of its segments built with
 * SegmentAdapter. A day's open or closed state lives on the EventDay itself through setCurrent, so
 * a rebound row restores it. showTimes chooses between formatting the timestamps and showing the
 * day's UTC date with its from/to strings. The same listener receives both day openings and
 * segment taps.
 */
package core.pelviria.events.eventCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventDay;
import app.event.EventSegment;

import core.pelviria.utils.DateUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class SectionAdapter extends RecyclerView.Adapter {

    private ArrayList sections;
    private SectionListener listener;
    private boolean showTimes;
    /**
     * Nested adapter of the most recently bound day. setShowTimes forwards the flag to this one
     * only; the other nested lists pick up the new flag when their day is rebound.
     */
    private SegmentAdapter segmentAdapter;

    public SectionAdapter(ArrayList sections, SectionListener listener, boolean showTimes) {
        this.sections = sections;
        this.listener = listener;
        this.showTimes = showTimes;
    }

    /**
     * The position comes from the tag set in onBindViewHolder. The listener hears only about
     * openings: the check runs before the toggle, while the list is still hidden, so closing a day
     * is silent.
     */
    private void onHeaderClick(SectionViewHolder holder, View view) {
        int position = (int) view.getTag();

        if (listener != null && holder.segmentList.getVisibility() == View.GONE) {
            listener.onSectionOpened(position);
        }

        // Toggles the list and stores the new state on the day, so rebinding keeps it.
        holder.segmentList.setVisibility(holder.segmentList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((EventDay)sections.get(position)).setCurrent(holder.segmentList.getVisibility() == View.VISIBLE);

        //Animate
        if (holder.segmentList.getVisibility() == View.VISIBLE) {
            // Rotating 180 degrees about the x axis flips the arrow to mark the open state.
            holder.arrowIcon.setRotationX(180);
        } else {
            holder.arrowIcon.setRotationX(0);
        }
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public void setShowTimes(boolean showTimes) {
        this.showTimes = showTimes;
        // Rebinds every day so its header uses the new format.
        notifyDataSetChanged();
        if (segmentAdapter != null)
            segmentAdapter.setShowTimes(showTimes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;

        EventDay data = (EventDay) sections.get(position);

        if (showTimes) {
            // The timestamps are in seconds and the formatters take milliseconds; for example, 90
            // becomes 90000.
            sectionHolder.dateText.setText(DateUtils.formatDate( data.getFromTimestamp() * 1000L));
            sectionHolder.rangeText.setText(String.format("%s - %s", DateUtils.formatDateTime( data.getFromTimestamp() * 1000L), DateUtils.formatDateTime(data.getToTimestamp() * 1000L)));
        } else {
            sectionHolder.dateText.setText(DateUtils.formatUtcDate( data.getDateUtc()));
            sectionHolder.rangeText.setText(String.format("%s - %s", data.getFrom(), data.getTo()));
        }

        if (data.getTopic().isEmpty()) {
            sectionHolder.descriptionText.setVisibility(View.GONE);
        } else {
            sectionHolder.descriptionText.setVisibility(View.VISIBLE);
            sectionHolder.descriptionText.setText(data.getTopic());
        }

        // Only days with segments can expand. Each bind creates a fresh nested adapter and
        // reattaches the header click.
        if (data.getSegments() != null && data.getSegments().size() > 0) {
            sectionHolder.toggleArea.setVisibility(View.VISIBLE);
            sectionHolder.segmentList.setVisibility(data.isCurrent() ? View.VISIBLE : View.GONE);
            sectionHolder.arrowIcon.setRotationX(data.isCurrent() ? 180f : 0);


            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            sectionHolder.segmentList.setLayoutManager(layoutManager);
            segmentAdapter = new SegmentAdapter(data.getSegments(), listener,showTimes);
            sectionHolder.segmentList.setAdapter(segmentAdapter);

            sectionHolder.row.setTag(position);
            sectionHolder.row.setOnClickListener(view -> onHeaderClick(sectionHolder, view));
        } else {
            // Clearing the listener and the tag keeps a recycled row, once used for a day with
            // segments, from staying clickable.
            sectionHolder.toggleArea.setVisibility(View.GONE);
            sectionHolder.segmentList.setVisibility(View.GONE);
            sectionHolder.arrowIcon.setRotationX(0);
            sectionHolder.row.setOnClickListener(null);
            sectionHolder.row.setTag(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
        return new SectionViewHolder(row);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;
        private TextView dateText;

        private TextView rangeText;

        private TextView descriptionText;
        private ImageView arrowIcon;
        private FrameLayout toggleArea;
        private RecyclerView segmentList;

        SectionViewHolder(View itemView) {
            super(itemView);
            row = (RelativeLayout) itemView.findViewById(R.id.row);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            rangeText = (TextView) itemView.findViewById(R.id.range_text);
            descriptionText = (TextView) itemView.findViewById(R.id.title_text);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_icon);
            toggleArea = (FrameLayout) itemView.findViewById(R.id.toggle_area);
            segmentList = (RecyclerView) itemView.findViewById(R.id.segment_list);
        }
    }

    public interface SectionListener {
        public void onSectionOpened(int position);
        public void onSegmentSelected(EventSegment segment);
    }
}
