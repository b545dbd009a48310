/*
 * Binds one day's segments into rows that show the title, a numbered label and a time range, and
 * sends a tapped segment to the SectionListener. showTimes chooses between formatted timestamps
 * and the segment's own from/to strings.
 */
package core.pelviria.events.eventCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.EventSegment;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class SegmentAdapter extends RecyclerView.Adapter {
    private ArrayList segments;
    private SectionAdapter.SectionListener listener;
    private boolean showTimes;

    public SegmentAdapter(ArrayList segments, SectionAdapter.SectionListener listener, boolean showTimes) {
        this.segments = segments;
        this.listener = listener;
        this.showTimes = showTimes;
    }

    private void onItemClick(View view) {
        // The position comes from the tag written during binding, so the tapped row maps to the
        // segment at that index.
        int position = (int) view.getTag();
        listener.onSegmentSelected((EventSegment) segments.get(position));
    }

    @Override
    public int getItemCount() {
        return segments == null ? 0 : segments.size();
    }

    /**
     * Rebinds every row so the time text switches format.
     */
    public void setShowTimes(boolean showTimes) {
        this.showTimes = showTimes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EventSegment data = (EventSegment) segments.get(position);

        SegmentViewHolder segmentHolder = (SegmentViewHolder) holder;

        segmentHolder.titleText.setText(data.getTitle());
        // Labels count from 1, so the row at position 0 fills the translated "Segment %d" with 1.
        segmentHolder.labelText.setText(String.format(AppUtils.translate("Segment %d"), position + 1));

        if (showTimes) {
            // The timestamps are in seconds; multiplying by 1000 gives the milliseconds the
            // formatter takes, for example 90 becomes 90000.
            segmentHolder.timeText.setText(String.format("%s - %s", DateUtils.formatDateTime(data.getFromTimestamp() * 1000L), DateUtils.formatDateTime(data.getToTimestamp() * 1000L)));
        } else {
            segmentHolder.timeText.setText(String.format("%s - %s", data.getFrom(), data.getTo()));
        }

        segmentHolder.row.setTag(position);
        segmentHolder.row.setOnClickListener(this::onItemClick);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_segment, parent, false);
        return new SegmentViewHolder(row);
    }

    public static class SegmentViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;
        private TextView titleText;
        private TextView labelText;
        private TextView timeText;

        SegmentViewHolder(View itemView) {
            super(itemView);
            row = (RelativeLayout) itemView.findViewById(R.id.row);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            labelText = (TextView) itemView.findViewById(R.id.label_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }
}
