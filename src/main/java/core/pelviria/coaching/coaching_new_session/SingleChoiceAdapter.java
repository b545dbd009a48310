/*
 * Shows topics as a radio list in which at most one is selected; the choice is kept in each
 * Topic's selected flag rather than in the adapter. A tap on either the radio button or the row
 * runs the same listener, which clears every topic, marks the tapped one, redraws the list and
 * reports that topic to OptionSelectedListener. When the footer flag is on, the last position uses
 * the empty footer layout.
 */
package core.pelviria.coaching.coaching_new_session;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coaching2.Topic;

import java.util.ArrayList;

import miraro.pelviria.R;

public class SingleChoiceAdapter extends RecyclerView.Adapter {

    /**
     * Holds Topic objects; the click handler casts the whole list to topics, so nothing else may
     * be in it.
     */
    private ArrayList items = new ArrayList();
    private boolean footerVisible;

    /**
     * Must be set before any tap, since the click handler calls it without a null check.
     */
    private OptionSelectedListener listener;

    SingleChoiceAdapter() {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate((viewType == 0 ? R.layout.I7 : R.layout.C8), parent, false);

        return (viewType == 0 ? new OptionViewHolder(view) : new EmptyViewHolder(view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionViewHolder) {
            final OptionViewHolder viewHolder = (OptionViewHolder) holder;
            final Topic topic = (Topic) items.get(position);

            OptionViewHolder.getLabelView(viewHolder).setText(topic.getTitle());

            // The checked state is taken from the topic at every bind, so a recycled row does not
            // keep the previous row's check.
            OptionViewHolder.getRadioButton(viewHolder).setChecked(topic.isSelected());
            // Both the button and the row carry the position, so one shared listener serves both.
            OptionViewHolder.getRadioButton(viewHolder).setTag(position);
            OptionViewHolder.getRadioButton(viewHolder).setOnClickListener(optionClickListener);

            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(optionClickListener);
        }
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing every topic first leaves exactly one selected after the tap; tapping the
            // topic that is already selected keeps it selected and reports it again.
            for (Topic topic : (ArrayList<Topic>) items) {
                topic.setSelected(false);
            }

            final int index = (int) v.getTag();

            final Topic topic = (Topic) items.get(index);
            topic.setSelected(true);

            // The whole list is redrawn because the previous selection may be on any row.
            notifyDataSetChanged();

            listener.onOptionSelected(topic);
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on and 4 topics, position 3 uses the footer layout in place of the
        // fourth topic.
        if (footerVisible && position == (getItemCount() - 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public void setListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.nz);
            labelView = (TextView) itemView.findViewById(R.id.Yk);
        }

        static RadioButton getRadioButton(OptionViewHolder optionViewHolder) {
            return optionViewHolder.radioButton;
        }

        static TextView getLabelView(OptionViewHolder optionViewHolder) {
            return optionViewHolder.labelView;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OptionSelectedListener {
        void onOptionSelected(Topic topic);
    }
}
