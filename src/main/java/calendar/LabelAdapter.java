/*
 * Shows each LabelItem's name in a cell whose background is the label_background drawable, tinted
 * with that label's color. The fragment supplies both the list and the Context through setData,
 * which redraws every cell.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class LabelAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty, so the count is 0 and nothing is bound until setData has set the context.
     */
    private List items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Replaces the list reference and redraws every cell; context is kept for the drawable lookup
     * during binding.
     */
    public void setData(Context context, List items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LabelHolder) {
            LabelHolder labelHolder = (LabelHolder) holder;
            LabelItem labelItem = (LabelItem) items.get(position);

            labelHolder.label.setText(labelItem.getName());

            Drawable back = ContextCompat.getDrawable(context, R.drawable.label_background);
            if (back != null) {
                // Mutating gives this cell its own drawable state, so the tint does not spread to
                // every cell sharing the resource.
                back = back.mutate();
                back.setTint(Color.parseColor(labelItem.getColor()));
            }

            labelHolder.container.setBackground(back);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_label, parent, false);
        return new LabelHolder(v);
    }

    public class LabelHolder extends RecyclerView.ViewHolder {

        private View container;
        private TextView label;

        public LabelHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.label_color);
            label = itemView.findViewById(R.id.label_text);
        }
    }
}
