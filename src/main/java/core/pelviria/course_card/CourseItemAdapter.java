/*
 * RecyclerView adapter that shows course items. Each row has a title, an icon chosen from the item
 * type, and an action button. A tap on the button is forwarded to the ItemClickListener with that
 * row's item.
 */
package core.pelviria.course_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import miraro.pelviria.R;

import core.pelviria.utils.FilePickerUtils;

import courses.CourseItem;

import java.util.ArrayList;

public class CourseItemAdapter extends RecyclerView.Adapter
{
    /**
     * A raw list, so each element must be a CourseItem, because bindItem casts it.
     */
    private ArrayList items = new ArrayList();
    private final ItemClickListener clickListener;

    /**
     * A callback interface that is used to handle click events on the courseItems.
     */
    public interface ItemClickListener
    {
        void onItemClick(CourseItem item);
    }

    public CourseItemAdapter(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position)
    {
        CourseItem item = (CourseItem) items.get(position);
        holder.titleView.setText(item.title);
        holder.iconView.setImageResource(FilePickerUtils.getIconResource(item.type));
        // The listener is replaced on every bind, so a recycled holder reports the item now at its
        // position rather than the one it showed before.
        holder.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                clickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Replaces the list reference without notifying the adapter, so callers must signal the change
     * for the rows to update.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView iconView;
        ImageButton actionButton;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.item_title);
            this.iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            this.actionButton = (ImageButton) itemView.findViewById(R.id.item_action);
        }
    }
}
