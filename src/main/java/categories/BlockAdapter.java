package categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The category browser's blocks; a tap opens the block.
 */
public class BlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BlockSelectListener {
        void onBlockSelected(CategoryBlock block);
    }

    private final Context context;
    private final ArrayList blocks;
    private final CategoryBlock selectedBlock;
    private final BlockSelectListener listener;

    public BlockAdapter(Context context, ArrayList blocks, CategoryBlock selectedBlock, BlockSelectListener listener) {
        this.context = context;
        this.blocks = blocks;
        this.selectedBlock = selectedBlock;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        view.findViewById(R.id.category_check).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryBlock block = (CategoryBlock) blocks.get(position);
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(block.getTitle());
        holder.itemView.setSelected(block == selectedBlock);
        holder.itemView.setOnClickListener(v -> listener.onBlockSelected(block));
    }
}
