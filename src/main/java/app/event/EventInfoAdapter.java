/*
 * Shows an event's custom fields in a RecyclerView, one title and value row each.
 * onCreateViewHolder inflates a row and records the parent's context, which bindItem later uses
 * for text colours. Date and dateTime fields are formatted from their UTC value, other types show
 * their raw value, and an empty result shows a translated placeholder in the secondary colour.
 */
package app.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.ViewHolder> {
    /**
     * Set only in onCreateViewHolder, so it is null until the first row is created; RecyclerView
     * binds a holder only after creating it, so bindItem can rely on it.
     */
    private Context context;
    private ArrayList<CustomField> customFields;
    /**
     * Translated once in the constructor and reused for every empty value.
     */
    private String empty;

    public EventInfoAdapter(ArrayList<CustomField> customFields) {
        this.customFields = customFields;
        empty = AppUtils.translate("No info to show");
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    public void bindItem(ViewHolder holder, int pos) {
        CustomField custom = customFields.get(pos);
        String value = "";

        // Matching ignores case, so DATE or datetime match as well.
        if (custom.getType().equalsIgnoreCase("date")) {
            value = DateUtils.formatDate(custom.getValueUtc());
        } else if (custom.getType().equalsIgnoreCase("dateTime")) {
            value = DateUtils.formatDateTime(custom.getValueUtc());
        } else {
            value = custom.getValue();
        }

        holder.title.setText(custom.getName());
        holder.value.setTextColor(value.isEmpty() ? context.getResources().getColor(R.color.text_secondary) : context.getResources().getColor(R.color.text_primary));
        holder.value.setText(value.isEmpty() ? empty : value);
    }

    @Override
    public EventInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_info, parent, false);
        context = parent.getContext();
        return new EventInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, value;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.info_title);
            value = (TextView) itemView.findViewById(R.id.info_value);
            line = itemView.findViewById(R.id.info_separator);
        }

    }
}
