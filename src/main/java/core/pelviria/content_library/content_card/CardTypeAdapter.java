/*
 * Shows a list of CardTypeItem rows, each with an icon background picked by its integer type and a
 * text label. When a row is tapped, the listener gets that row's type. The Context is captured in
 * onCreateViewHolder and then used by applyTypeBackground during binding, so a holder is always
 * created before it is bound. setItems swaps in a new list and redraws every row.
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

public class CardTypeAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();
    private CardTypeAdapter.TypeSelectListener listener;
    private Context context;
    /**
     * Overwritten on every bind, so these two fields hold only the row bound most recently, not
     * any particular visible row.
     */
    private CardTypeAdapter.TypeViewHolder currentHolder;
    private CardTypeItem currentItem;

    public CardTypeAdapter(CardTypeAdapter.TypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Maps types 0 to 5 to their own drawables. Any other type leaves the icon background as it
     * was, so a recycled view keeps the background of the row it showed before. Uses the context
     * stored by onCreateViewHolder.
     */
    private void applyTypeBackground(CardTypeAdapter.TypeViewHolder holder, CardTypeItem item) {
        switch(item.getType()) {
            case 0:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_0));
                break;
            case 1:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_1));
                break;
            case 2:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_2));
                break;
            case 3:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_3));
                break;
            case 4:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_4));
                break;
            case 5:
                holder.icon.setBackground(ContextCompat.getDrawable(this.context, R.drawable.TYPE_BACKGROUND_5));
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(ArrayList items) {
        // The adapter keeps the caller's list itself, so later edits to that list show up only
        // after another notify call.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.currentHolder = (CardTypeAdapter.TypeViewHolder)holder;
        this.currentItem = (CardTypeItem)this.items.get(position);
        this.applyTypeBackground(this.currentHolder, this.currentItem);
        this.currentHolder.label.setText(this.currentItem.getLabel());
        // The row position is stored in the container's tag, and the click handler reads it back.
        // For example, tapping the third row looks up items.get(2) in the list held at that
        // moment.
        this.currentHolder.container.setTag(position);
        this.currentHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                CardTypeItem actionData = (CardTypeItem)CardTypeAdapter.this.items.get(position);
                // Only the integer type reaches the listener, not the item or its label.
                CardTypeAdapter.this.listener.onTypeSelected(actionData.getType());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.CARD_TYPE_ITEM, parent, false);
        // Kept for applyTypeBackground, which has no parent view of its own to get a Context from.
        this.context = parent.getContext();
        return new CardTypeAdapter.TypeViewHolder(v);
    }

    public interface TypeSelectListener {
        void onTypeSelected(int type);
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView icon;
        private TextView label;

        public TypeViewHolder(View view) {
            super(view);
            // Child views are looked up once per holder and reused each time the holder is
            // rebound.
            this.container = (RelativeLayout)view.findViewById(R.id.CARD_TYPE_CONTAINER);
            this.icon = (ImageView)view.findViewById(R.id.CARD_TYPE_ICON);
            this.label = (TextView)view.findViewById(R.id.CARD_TYPE_LABEL);
        }
    }
}
