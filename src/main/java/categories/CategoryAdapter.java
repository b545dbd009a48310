/*
 * Binds one CategoryBlock's categories and, while a page loads, one extra loading row at the end.
 * The block's footer flag chooses the mode: a tap either picks a category or toggles its check
 * box. The drawer keeps the selection state. It passes in the picked category and its block id for
 * bolding, and it shares selectedCategories, which this adapter only reads. Neither setBlock nor
 * setLoading notifies the RecyclerView, so a notify call has to follow them before the list shows
 * the change.
 */
package categories;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

import java.util.ArrayList;

/**
 * The categories of one block in the category drawer. A block with the OK/Clear footer takes
 * several categories: its rows have check boxes and a tap toggles one; in any other block a tap
 * picks the category. The selected category of the selected block is shown in bold, subcategories
 * are indented, and a loading row ends the list while a page loads.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any position below the block's category count is a category row; the one position past it is
     * the loading row.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_LOADING = 1;

    private final Context context;
    private CategoryBlock block;
    private final CategorySelectListener listener;
    private final Category selectedCategory;
    private final int selectedBlockId;
    /** Shared with the drawer, which adds and removes the toggled categories. */
    private final ArrayList selectedCategories;
    /**
     * When true, getItemCount adds one row: 10 categories give 11 rows, and position 10 is the
     * loading row.
     */
    private boolean loading;

    public interface CategorySelectListener {
        void onCategorySelected(Category category, int academyId, CategoryBlock block);
        void onCategoryToggled(Category category, int academyId, CategoryBlock block, boolean selected);
    }

    public CategoryAdapter(Context context, CategoryBlock block, CategorySelectListener listener, Category selectedCategory, int selectedBlockId, ArrayList selectedCategories) {
        this.context = context;
        this.block = block;
        this.listener = listener;
        this.selectedCategory = selectedCategory;
        this.selectedBlockId = selectedBlockId;
        this.selectedCategories = selectedCategories;
    }

    public void setBlock(CategoryBlock block) {
        this.block = block;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        return block.getCategories().size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Decided by the category count alone, so with loading false no position reaches
        // TYPE_LOADING.
        return position < block.getCategories().size() ? TYPE_CATEGORY : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CATEGORY ? R.layout.category_row : R.layout.item_loading;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to fill in.
        if (getItemViewType(position) != TYPE_CATEGORY)
            return;

        final Category category = block.getCategories().get(position);
        final boolean multiple = block.isFooterVisible();
        TextView name = holder.itemView.findViewById(R.id.category_name);
        final CheckBox check = holder.itemView.findViewById(R.id.category_check);

        name.setText(category.getName());
        // Both the block id and the category id must match, because categories in different blocks
        // can share an id; a null selectedCategory leaves every row normal.
        boolean selected = selectedCategory != null && block.getId() == selectedBlockId && category.getId() == selectedCategory.getId();
        // In a multi-select block the check box shows the choice, so bold is never used there.
        name.setTypeface(AppUtils.defaultTypeface, selected && !multiple ? Typeface.BOLD : Typeface.NORMAL);
        // A top-level category (parent id -1) gets 16dp of start padding and a subcategory 32dp;
        // the other three paddings keep their current values.
        int indent = AppUtils.dpToPx(context, category.getParentId() == -1 ? 16 : 32);
        holder.itemView.setPaddingRelative(indent, holder.itemView.getPaddingTop(), holder.itemView.getPaddingEnd(), holder.itemView.getPaddingBottom());

        check.setVisibility(multiple ? View.VISIBLE : View.GONE);
        // Category does not override equals, so contains only finds the very instances the drawer
        // put in the shared list.
        check.setChecked(selectedCategories != null && selectedCategories.contains(category));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The academy id is read at tap time, so the current academy is used even if it
                // changed after binding.
                int academyId = Application_Pelviria.getInstance().getAcademy().getId();
                if (multiple) {
                    // The state the box should take after the tap is sent, but the box itself is
                    // not touched here; it changes only when the row is rebound.
                    listener.onCategoryToggled(category, academyId, block, !check.isChecked());
                    // The rebind reads selectedCategories again, so the listener has to update
                    // that list inside onCategoryToggled for the new check to show.
                    notifyItemChanged(holder.getBindingAdapterPosition());
                } else {
                    listener.onCategorySelected(category, academyId, block);
                }
            }
        });
    }
}
