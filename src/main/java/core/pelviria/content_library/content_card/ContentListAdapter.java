/*
 * Shows a list of content items with an optional trailing footer row. Items appear either as plain
 * rows with a title and image, or as checkable rows that can hold a nested list of children.
 * Checkable rows and their nested GroupAdapter lists share one selectedIds list, and child
 * selection events are forwarded to the same ItemListener used for parent rows. Neither adapter
 * changes selectedIds itself: a click only reports select or deselect to the listener, based on
 * current membership. The adapter then redraws, so the checkboxes reflect whatever the list holds
 * afterwards.
 */
package core.pelviria.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class ContentListAdapter extends RecyclerView.Adapter implements GroupAdapter.ChildSelectionListener
{
    public interface ItemListener
    {
        void onItemSelected(int id);
        void onItemClicked(ListItem item);

        void onItemDeselected(int id);
    }

    private ArrayList items;
    private ItemListener listener;
    private boolean footerShown;
    /**
     * Set only by setItemsWithSelection; containsId walks it for every checkable row, so checkable
     * rows need it non-null. Its elements are read as Integer.
     */
    private ArrayList selectedIds;
    private String type;

    public ContentListAdapter(ItemListener listener, String type)
    {
        this.listener = listener;
        this.type = type;
    }

    /**
     * This is a linear scan, so with n selected ids each check costs up to n comparisons; a
     * duplicated id still returns true at its first match.
     */
    private boolean containsId(int id)
    {
        for (int selectedId : (ArrayList<Integer>) selectedIds)
            if (selectedId == id)
                return true;
        return false;
    }

    public class FooterHolder extends RecyclerView.ViewHolder
    {
        public FooterHolder(View itemView)
        {
            super(itemView);

        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        private ImageView icon;
        private TextView title;

        public ItemHolder(View itemView)
        {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    public class CheckableItemHolder extends RecyclerView.ViewHolder
    {
        private CheckBox checkBox;
        private TextView title;
        private RelativeLayout container;
        private RecyclerView childList;

        public CheckableItemHolder(View itemView)
        {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            title = (TextView) itemView.findViewById(R.id.item_title);
            container = (RelativeLayout) itemView.findViewById(R.id.item_children_container);
            childList = (RecyclerView) itemView.findViewById(R.id.item_children_list);
        }
    }

    private void loadImage(Context context, String url, ImageView imageView)
    {
        com.squareup.picasso.Picasso.get().load(url).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(imageView);
    }

    /**
     * Child ids reach the same listener methods as parent ids, so the listener cannot tell them
     * apart by method.
     */
    @Override public void onChildSelected(int id)
    {
         listener.onItemSelected(id);
    }

    @Override public void onChildDeselected(int id)
    {
        listener.onItemDeselected(id);
    }

    @Override
    public int getItemCount()
    {
        return items.size() + (footerShown ? 1 : 0);
    }

    // 10: footer, 11: plain item, 12: checkable item
    @Override
    public int getItemViewType(int position)
    {
        // Example: with 5 items and the footer shown, the count is 6, position 5 is the footer and
        // positions 0 to 4 are items.
        if (footerShown && position == getItemCount() - 1)
            return 10;
        if (type == "acad_listing")
           return 11;
        return 12;
    }

    public boolean isFooterShown()
    {
        return footerShown;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Context ctx = holder.itemView.getContext();
        // Footer holders match neither branch, so they are left as inflated.
        if (holder instanceof ItemHolder)
        {
            ListItem item = (ListItem) items.get(position);

            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.title.setText(item.getTitle());
            loadImage(ctx, item.getImageUrl(), itemHolder.icon);
            // The position is kept on the view, so the click handler looks up the item at the
            // position this row was last bound to.
            itemHolder.itemView.setTag(position);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    if (listener != null) {
                        ListItem item = (ListItem) items.get((Integer)view.getTag());
                        listener.onItemClicked(item);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        else if (holder instanceof CheckableItemHolder)
        {
            ListItem item = (ListItem)items.get(position);

            CheckableItemHolder itemHolder = (CheckableItemHolder)holder;
            itemHolder.title.setText(item.getTitle());
            // This value is overwritten at the end of the method by selectedIds membership, so the
            // item's own checked flag does not decide what is shown.
            itemHolder.checkBox.setChecked(item.isChecked());


            if (item.getChildCount() > 0) {
                // A new child adapter is built on every bind and given the same selectedIds
                // reference, so the child checkboxes read the shared selection.
                GroupAdapter groupAdapter = new GroupAdapter(this, item.getChildren(), selectedIds);
                itemHolder.childList.setLayoutManager(new LinearLayoutManager(ctx));
                itemHolder.childList.setHasFixedSize(true);
                itemHolder.childList.setAdapter(groupAdapter);
                itemHolder.container.setVisibility(View.VISIBLE);
            }
            else
                itemHolder.container.setVisibility(View.GONE);

            itemHolder.itemView.setTag(position);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    if (listener != null) {
                        ListItem item = (ListItem) items.get((Integer)view.getTag());

                        // Toggles by membership: an id already in selectedIds is reported as
                        // deselected, and any other id as selected.
                        if (containsId(item.getId()))
                            listener.onItemDeselected(item.getId());
                        else
                            listener.onItemSelected(item.getId());
                    }
                    notifyDataSetChanged();
                }
            });
            itemHolder.checkBox.setChecked(containsId(item.getId()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        RecyclerView.ViewHolder vh = null;

        switch (viewType)
        {
            case 10:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_footer, parent, false);
                vh = new FooterHolder(v);
                break;
            case 11:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false);
                vh = new ItemHolder(v);
                break;
            case 12:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_checkable, parent, false);
                vh = new CheckableItemHolder(v);
                break;
        }

        // getItemViewType yields only 10, 11 or 12, so one of these cases always creates the
        // holder.
        return vh;
    }

    public void setItems(ArrayList items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both lists are kept by reference rather than copied, so later changes the caller makes to
     * selectedIds show up at the next redraw.
     */
    public void setItemsWithSelection(ArrayList items, ArrayList selectedIds)
    {
        this.items = items;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Only the flag changes here; getItemCount and getItemViewType read it on their next call.
     */
    public void setFooterShown(boolean shown)
    {
        footerShown = shown;
    }
}
