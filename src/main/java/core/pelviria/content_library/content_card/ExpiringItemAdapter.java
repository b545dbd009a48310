/*
 * Lists CountItem rows, each showing a Picasso thumbnail, a title, a formatted date, a status icon
 * and a delete button. Each item decides whether its own button is visible. Tapping delete passes
 * that item's id to the DeleteListener, and the adapter does not remove the row itself. items is
 * set through setItems, which refreshes every row.
 */
package core.pelviria.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import miraro.pelviria.R;

public class ExpiringItemAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    /**
     * Stored and exposed through the getter and setter, but row binding uses each item's own
     * isDeletable().
     */
    private boolean deletable;
    private DeleteListener listener;
    private Context context;
    private ExpiringItemAdapter.ExpiringItemViewHolder currentHolder;
    private CountItem currentItem;

    public ExpiringItemAdapter(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public boolean isDeletable() {
        return this.deletable;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.currentHolder = (ExpiringItemAdapter.ExpiringItemViewHolder)holder;
        this.currentItem = (CountItem)this.items.get(position);
        Picasso.get().load(this.currentItem.getThumbnailUrl()).error(R.drawable.EXPIRING_ITEM_PLACEHOLDER).placeholder(R.drawable.EXPIRING_ITEM_PLACEHOLDER).into(this.currentHolder.thumbnail);
        this.currentHolder.titleText.setText(this.currentItem.getTitle());
        // The parsed value is multiplied by 1000 to go from seconds to the milliseconds Date
        // expects. For example, 1000 becomes 1,000,000 ms. The format used is entry 4 of
        // DATE_FORMATS.
        Date d = new Date(DateUtils.parseDate(this.currentItem.getDate(), DateUtils.DATE_FORMATS[4]) * 1000);
        this.currentHolder.dateText.setText(DateUtils.formatDate(d));
        AppUtils.applyStatusIcon(this.currentHolder.statusText, this.currentItem.getIconUrl(), true);
        // 0 and 8 are View.VISIBLE and View.GONE, so hidden buttons take up no space.
        this.currentHolder.deleteButton.setVisibility(this.currentItem.isDeletable() ? 0 : 8);
        // The click handler reads the position back from the tag to find the item in the current
        // list.
        this.currentHolder.deleteButton.setTag(position);
        this.currentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                CountItem item = (CountItem)ExpiringItemAdapter.this.items.get(position);
                // Only the id is passed on. Removing the row and calling setItems again are left
                // to the listener.
                ExpiringItemAdapter.this.listener.onDelete(item.getId());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.EXPIRING_ITEM, parent, false);
        this.context = parent.getContext();
        return new ExpiringItemAdapter.ExpiringItemViewHolder(v);
    }

    public interface DeleteListener {
        void onDelete(int id);
    }

    public class ExpiringItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleText;
        private TextView dateText;
        private TextView statusText;
        private Button deleteButton;

        public ExpiringItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView)view.findViewById(R.id.EXPIRING_ITEM_THUMBNAIL);
            this.titleText = (TextView)view.findViewById(R.id.EXPIRING_ITEM_TITLE);
            this.dateText = (TextView)view.findViewById(R.id.EXPIRING_ITEM_DATE);
            this.statusText = (TextView)view.findViewById(R.id.EXPIRING_ITEM_STATUS);
            this.deleteButton = (Button)view.findViewById(R.id.EXPIRING_ITEM_DELETE);
            // The label is translated once, when the holder is created, not on every bind.
            this.deleteButton.setText(AppUtils.translate("Delete"));
        }
    }
}
