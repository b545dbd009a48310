package categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The categories of one block. A tap selects one category; in a multi-select block (one with the
 * OK / Clear footer) it toggles the category in the shared selection list instead. A loading row
 * ends the list while the next page loads.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CategorySelectListener {
        void onCategorySelected(Category category, int academyId, CategoryBlock block);
        void onCategoryToggled(Category category, int academyId, CategoryBlock block, boolean selected);
    }

    private final Context context;
    private CategoryBlock block;
    private final CategorySelectListener listener;
    private final Category selectedCategory;
    private final int selectedBlockId;
    private final ArrayList selectedCategories;
    private boolean loading;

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

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        return block.getCategories().size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < block.getCategories().size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_category : R.layout.item_loading, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) return;
        Category category = block.getCategories().get(position);
        int academyId = Application_Pelviria.getInstance().getAcademy().getId();
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(category.getName());
        CheckBox check = holder.itemView.findViewById(R.id.category_check);
        if (block.isFooterVisible()) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(selectedCategories.contains(category));
            holder.itemView.setOnClickListener(v -> {
                check.setChecked(!check.isChecked());
                listener.onCategoryToggled(category, academyId, block, check.isChecked());
            });
        } else {
            check.setVisibility(View.GONE);
            holder.itemView.setSelected(selectedCategory != null && selectedBlockId == block.getId() && selectedCategory.getId() == category.getId());
            holder.itemView.setOnClickListener(v -> listener.onCategorySelected(category, academyId, block));
        }
    }
}
