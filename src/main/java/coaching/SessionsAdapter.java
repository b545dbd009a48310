/*
 * Binds a list of TimeSlot sessions to rows and, while loading is set, adds one extra row at the
 * end for progress. The owner supplies the items, the listener and the loading flag. None of these
 * setters notify the adapter, so the caller must call a notify method itself after changing them.
 * View type 0 is a session row and 1 is the trailing progress row.
 */
package coaching;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.DateUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The sessions list: each row shows the topic, coach and coachee and the start, and reports a tap
 * with the session's id. While a later page loads, a last row shows progress.
 */
public class SessionsAdapter extends RecyclerView.Adapter {

    public interface Listener {
        void onSessionClicked(long sessionId);
    }

    /**
     * Raw list whose elements are cast to TimeSlot when bound, so it must hold only TimeSlot
     * objects.
     */
    private ArrayList items = new ArrayList();
    private boolean loading;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        // Example: 20 sessions while loading give 21 rows, and position 20 is the progress row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the sessions is the progress row, which exists only while loading.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.item_coaching_session : R.layout.C8, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The progress row has nothing to bind.
        if (getItemViewType(position) != 0) return;
        TimeSlot session = (TimeSlot) items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.session_title)).setText(session.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.session_people)).setText(session.getCoachName() + " \u2022 " + session.getCoacheeName());
        ((TextView) holder.itemView.findViewById(R.id.session_date)).setText(DateUtils.formatDateTime(session.getStartTime()));
        // The listener is called without a null check, so it must be set before any row can be
        // tapped.
        holder.itemView.setOnClickListener(v -> listener.onSessionClicked(session.getId()));
    }
}
