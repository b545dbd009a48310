/*
 * Lists the drawer's blocks as one-line rows and hands a tapped block to the listener. The caller
 * owns both the list and the selected block, and the adapter never changes either one. Bold is
 * decided on each bind by comparing a row's block with the selected block by reference.
 */
package categories;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import miraro.pelviria.R;

import java.util.ArrayList;

/**
 * The category drawer's list of blocks (e.g. Library, Skills, Groups): a tap opens a block, and
 * the selected block is shown in bold.
 */
public class BlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Untyped list: each element is cast to CategoryBlock when it is bound, so any other element
     * type fails with a ClassCastException only once its row appears.
     */
    private final ArrayList blocks;
    /**
     * Compared with == when binding, so only this exact object is bolded; an equal-looking copy,
     * such as one rebuilt from a bundle, is not.
     */
    private final CategoryBlock selectedBlock;
    private final BlockSelectListener listener;

    public interface BlockSelectListener {
        void onBlockSelected(CategoryBlock block);
    }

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
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; it caches no
        // views, so the title is looked up on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.category_block_row, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryBlock block = (CategoryBlock) blocks.get(position);
        TextView title = holder.itemView.findViewById(R.id.block_name);
        title.setText(block.getTitle());
        // Both weights are set on every bind because a recycled row would otherwise keep the bold
        // of the block it last showed.
        title.setTypeface(AppUtils.defaultTypeface, block == selectedBlock ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured block object is passed on rather than the position, so the listener
                // needs no lookup in the list.
                listener.onBlockSelected(block);
            }
        });
    }
}
