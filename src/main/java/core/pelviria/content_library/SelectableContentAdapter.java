/*
 * Shows Category items as a checkable list that can be narrowed by a text search run on a
 * background thread. items holds everything, filteredItems is what the RecyclerView shows, and
 * every position, tag and click refers to filteredItems. Selection is tracked by category id in
 * the selected list; clicks toggle membership and report through SelectionListener. When
 * multiSelect is false, preselected categories are drawn disabled and ignore clicks; when it is
 * true they are copied into selected at construction and behave like any other selection.
 * Categories with children get a plain indented row, the others a bold row.
 */
package core.pelviria.content_library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import categories.Category;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class SelectableContentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList items;
    /**
     * Starts as a copy of items and is replaced wholesale by each applied filter result.
     */
    private ArrayList filteredItems;
    /**
     * Kept by reference; read for the disabled state only when multiSelect is false.
     */
    private ArrayList preselected;
    private ArrayList selected;
    private SelectionListener listener;
    private SelectableContentAdapter self;
    private final boolean multiSelect;
    /**
     * Counts filter calls so that only the latest search result is applied.
     */
    private int filterGeneration;

    public SelectableContentAdapter(Context context, ArrayList items, ArrayList preselected, SelectionListener listener, boolean multiSelect) {
        this.context = context;
        this.items = items;
        this.filteredItems = new ArrayList(items);
        this.preselected = preselected;
        this.self = this;
        this.multiSelect = multiSelect;
        this.listener = listener;
        this.selected = new ArrayList<>();

        // In multi-select mode the preselected ids start out selected, and the listener hears each
        // one as a selection before any click.
        if(multiSelect) {
            for (Object preselectedCat : preselected) {
                selected.add((Category)preselectedCat);
                if(listener != null) {
                    listener.onItemSelected((Category)preselectedCat);
                }
            }
        }
    }

    /**
     * Drops entries with the given id from selected.
     */
    private void removeById(int id) {
        for(int i = 0; i < selected.size(); i++) {
            if(((Category)selected.get(i)).getId() == id) {
                selected.remove(i);
            }
        }
    }

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the filteredItems index set in bindItem.
            int position = (Integer) v.getTag();
            if (!multiSelect) {
                // With multiSelect false, a preselected category cannot be toggled.
                if(containsId(preselected, (Category)filteredItems.get(position))) {
                    return;
                }

                // Otherwise a click toggles by id: a matching entry is removed, else the category
                // is added; the refresh runs before the listener is told.
                if(containsId(selected, (Category)filteredItems.get(position))) {
                    removeById(((Category)filteredItems.get(position)).getId());
                    self.notifyDataSetChanged();
                    if(listener != null) {
                        listener.onItemDeselected(((Category)filteredItems.get(position)));
                    }
                }else {
                    selected.add((Category) filteredItems.get(position));
                    self.notifyDataSetChanged();
                    if(listener != null) {
                        listener.onItemSelected((Category)filteredItems.get(position));
                    }
                }

            } else {
                // Same toggle without the preselected check, so preselected ids copied in by the
                // constructor can be deselected.
                if(containsId(selected, (Category)filteredItems.get(position))) {
                    removeById(((Category)filteredItems.get(position)).getId());
                    self.notifyDataSetChanged();
                    if(listener != null) {
                        listener.onItemDeselected(((Category)filteredItems.get(position)));
                    }
                }else {
                    selected.add((Category) filteredItems.get(position));
                    self.notifyDataSetChanged();
                    if(listener != null) {
                        listener.onItemSelected((Category)filteredItems.get(position));
                    }
                }
            }
        }
    };

    /**
     * Compares ids only, so distinct Category objects with equal ids match; an empty list never
     * matches.
     */
    private boolean containsId(ArrayList list, Category category) {
        for(int i=0; i<list.size(); i++) {
            if(((Category)list.get(i)).getId() == category.getId()) return true;
        }

        return false;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0, for categories with children, uses the parent layout and
        // PlainItemViewHolder; every other type gets item_category and BoldItemViewHolder.
        if (viewType == 0) {
            View mView = LayoutInflater.from(context).inflate(R.layout.item_category_parent, parent, false);
            return new PlainItemViewHolder(mView);
        }
        View mView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new BoldItemViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A child count of zero or less gives type 1.
        if (((Category) filteredItems.get(position)).getChildCount() > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseItemViewHolder) holder, position);
    }

    public void filter(final String string){
        // Length of the trimmed query, used to skip names too short to contain it.
        final int queryLength = string.trim().length();
        final List<Category> res = new ArrayList<>();
        // Incremented on the calling thread before the worker starts; two quick calls take numbers
        // 1 and 2, and when the first result arrives filterGeneration is already 2, so that result
        // is dropped.
        final int generation = ++filterGeneration;

        // The worker posts back through the context, which must be an Activity for the cast below
        // to succeed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Case-insensitive substring match of the trimmed query against each trimmed name:
                // query " Ab " becomes "ab" and keeps "Cabin". An empty or blank query has length
                // 0 and matches every name.
                for(int i=0; i<items.size(); i++){
                    if(queryLength <= ((Category)items.get(i)).getName().length()) {
                        if (((Category) items.get(i))
                                .getName().toLowerCase().trim().contains(string.toLowerCase().trim())) {
                            res.add((Category)items.get(i));
                        }
                    }
                }

                // A new list is assigned rather than the old one changed. The assignment, the
                // empty-state callback and the refresh run on the UI thread.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results from an earlier call that finish after a newer call began are
                        // discarded here.
                        if(generation != filterGeneration) {
                            return;
                        }
                        filteredItems = new ArrayList<>(res);
                        if(listener != null) {
                            // Reports, after each applied filter, whether the visible list is
                            // empty.
                            listener.onEmptyStateChanged(filteredItems.isEmpty());
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Holder for type 0 rows; the name is shown in the regular typeface and indented by four
     * spaces.
     */
    class PlainItemViewHolder extends SelectableContentAdapter.BaseItemViewHolder {
        View itemView;
        ImageView icon;
        TextView nameView;

        public PlainItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = (ImageView) itemView.findViewById(R.id.category_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.category_name);
        }
    }

    /**
     * Holder for type 1 rows, drawn with the bold typeface.
     */
    class BoldItemViewHolder extends SelectableContentAdapter.BaseItemViewHolder {
        View itemView;
        ImageView icon;
        TextView nameView;

        public BoldItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = (ImageView) itemView.findViewById(R.id.category_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.category_name);
        }
    }

    /**
     * Common base so onCreateViewHolder and bindItem can handle both row kinds through one type.
     */
    public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sets text, tag and click handler, then picks the check icon and text colour from the
     * selection state; the background is white in every case.
     */
    public void bindItem(SelectableContentAdapter.BaseItemViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            SelectableContentAdapter.PlainItemViewHolder plainItemViewHolder = (SelectableContentAdapter.PlainItemViewHolder) holder;
            plainItemViewHolder.nameView.setTypeface(AppUtils.typeface);
            plainItemViewHolder.nameView.setText("    " + ((Category) filteredItems.get(position)).getName());
            plainItemViewHolder.itemView.setTag(position);
            plainItemViewHolder.itemView.setOnClickListener(selectClickListener);

            // With multiSelect false, preselected wins over selected: such rows show
            // check_disabled with lighter text, then selected rows show check_on and the rest
            // check_off.
            if(!multiSelect) {
                if(containsId(preselected, (Category)filteredItems.get(position))) {
                    plainItemViewHolder.icon.setImageResource(R.drawable.check_disabled);
                    plainItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    plainItemViewHolder.nameView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if(containsId(selected, (Category)filteredItems.get(position))) {
                    plainItemViewHolder.icon.setImageResource(R.drawable.check_on);
                    plainItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    plainItemViewHolder.nameView.setTextColor(Color.parseColor("#5a5a5a"));
                }else {
                    plainItemViewHolder.icon.setImageResource(R.drawable.check_off);
                    plainItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    plainItemViewHolder.nameView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            } else {
                // In multi-select mode only membership in selected matters.
                if (containsId(selected, (Category)filteredItems.get(position))) {
                    plainItemViewHolder.icon.setImageResource(R.drawable.check_on);
                    plainItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    plainItemViewHolder.nameView.setTextColor(Color.parseColor("#5a5a5a"));
                } else {
                    plainItemViewHolder.icon.setImageResource(R.drawable.check_off);
                    plainItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    plainItemViewHolder.nameView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            }
        } else {
            SelectableContentAdapter.BoldItemViewHolder boldItemViewHolder = (SelectableContentAdapter.BoldItemViewHolder) holder;
            // Bold rows follow the same state rules but use a darker text colour for enabled rows.
            boldItemViewHolder.nameView.setTypeface(AppUtils.typeface, Typeface.BOLD);
            boldItemViewHolder.nameView.setText(((Category) filteredItems.get(position)).getName());
            boldItemViewHolder.itemView.setTag(position);
            boldItemViewHolder.itemView.setOnClickListener(selectClickListener);

            if(!multiSelect) {
                if(containsId(preselected, (Category)filteredItems.get(position))) {
                    boldItemViewHolder.icon.setImageResource(R.drawable.check_disabled);
                    boldItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    boldItemViewHolder.nameView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if(containsId(selected, (Category)filteredItems.get(position))) {
                    boldItemViewHolder.icon.setImageResource(R.drawable.check_on);
                    boldItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    boldItemViewHolder.nameView.setTextColor(Color.parseColor("#2e2e2e"));
                }else {
                    boldItemViewHolder.icon.setImageResource(R.drawable.check_off);
                    boldItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    boldItemViewHolder.nameView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            } else {
                if (containsId(selected, (Category)filteredItems.get(position))) {
                    boldItemViewHolder.icon.setImageResource(R.drawable.check_on);
                    boldItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    boldItemViewHolder.nameView.setTextColor(Color.parseColor("#2e2e2e"));
                } else {
                    boldItemViewHolder.icon.setImageResource(R.drawable.check_off);
                    boldItemViewHolder.nameView.setBackgroundColor(Color.WHITE);
                    boldItemViewHolder.nameView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            }
        }
    }

    /**
     * onEmptyStateChanged fires once per applied filter result, not on selection changes.
     */
    public interface SelectionListener{
        void onItemSelected(Category c);
        void onItemDeselected(Category c);
        void onEmptyStateChanged(boolean isEmpty);
    }
}
