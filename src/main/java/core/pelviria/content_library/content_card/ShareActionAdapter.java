/*
 * Shows share-menu actions as rows with an icon picked by action string and a label. Tapping a row
 * passes the whole ShareActionItem to the listener. The Context saved in onCreateViewHolder is
 * used for the icon lookups during binding. setItems replaces the list and redraws every row.
 */
package core.pelviria.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class ShareActionAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private ShareActionAdapter.ActionListener listener;
    private Context context;
    private ShareActionAdapter.ActionViewHolder currentHolder;
    /**
     * Overwritten on every bind, so these fields hold only the row bound most recently.
     */
    private ShareActionItem currentItem;

    public ShareActionAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the exact action string. The four share variants all fall through to the same share
     * icon. Switching on a String throws NullPointerException if the action is null, so every item
     * needs a non-null action.
     */
    private void applyActionBackground(ShareActionAdapter.ActionViewHolder holder, ShareActionItem item) {
        String action = item.getAction();
        switch(action) {
            case "save":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.SAVE_ICON));
                break;
            case "expiration_date":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.EXPIRATION_DATE_ICON));
                break;
            case "share_to_academy":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.SHARE_TO_ACADEMY_ICON));
                break;
            case "share_advanced":
            case "share_with_groups":
            case "share":
            case "share_standard":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.SHARE_ICON));
                break;
            case "edit":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.EDIT_ICON));
                break;
            case "add_to":
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ADD_TO_ICON));
                break;
            // Unknown actions clear the icon, so a recycled view does not keep the icon from its
            // previous row.
            default:
                holder.icon.setBackground(null);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The adapter keeps the caller's list, and getItemCount reads it, so it must be set before
     * rows are counted.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.currentHolder = (ShareActionAdapter.ActionViewHolder)holder;
        this.currentItem = (ShareActionItem)this.items.get(position);
        this.applyActionBackground(this.currentHolder, this.currentItem);
        this.currentHolder.label.setText(this.currentItem.getLabel());
        // The click handler reads the position back from the tag to find the item in the current
        // list.
        this.currentHolder.container.setTag(position);
        this.currentHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                ShareActionItem actionData = (ShareActionItem)ShareActionAdapter.this.items.get(position);
                // The whole item is passed, so the listener can read both the action and the
                // label.
                ShareActionAdapter.this.listener.onActionSelected(actionData);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.SHARE_ACTION_ITEM, parent, false);
        // Saved for applyActionBackground, which loads drawables outside any view callback.
        this.context = parent.getContext();
        return new ShareActionAdapter.ActionViewHolder(v);
    }

    public interface ActionListener {
        void onActionSelected(ShareActionItem item);
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView icon;
        private TextView label;

        public ActionViewHolder(View view) {
            super(view);
            this.container = (RelativeLayout)view.findViewById(R.id.SHARE_ACTION_CONTAINER);
            this.icon = (ImageView)view.findViewById(R.id.SHARE_ACTION_ICON);
            this.label = (TextView)view.findViewById(R.id.SHARE_ACTION_LABEL);
        }
    }
}
