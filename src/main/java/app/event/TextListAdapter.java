/*
 * Shows a list of SimpleText items in a RecyclerView, one textItem row each. The list passed to
 * the constructor is stored as given. Every element must be a SimpleText, because bindItem casts
 * it before putting its text into the row's TextView.
 */
package app.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class TextListAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    /**
     * Overwritten on every bind, so it holds only the item bound most recently.
     */
    private SimpleText current;

    public TextListAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(TextHolder cHolder, int position) {
        current = (SimpleText) items.get(position);
        cHolder.textView.setText(current.getText());
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View questionView = inflater.inflate(R.layout.textItem, parent, false);
        return new TextHolder(questionView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns TextHolder.
        TextListAdapter.TextHolder cHolder = (TextListAdapter.TextHolder) holder;
        bindItem(cHolder, position);
    }

    static class TextHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TextHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.itemText);
        }
    }

}
