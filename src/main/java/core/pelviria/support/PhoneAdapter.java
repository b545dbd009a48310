/*
 * Lists phone number strings as rows labelled with the translated "Call Us" text. Tapping a row
 * passes that row's number to the OnPhoneClickListener given at construction. setItems replaces
 * the backing list with the caller's list and redraws all rows.
 */
package core.pelviria.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class PhoneAdapter extends RecyclerView.Adapter {

    /**
     * Holds String numbers; onBindViewHolder casts each element to String.
     */
    private ArrayList items = new ArrayList();
    private OnPhoneClickListener listener;

    public PhoneAdapter(OnPhoneClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhoneClickListener {
        void onPhoneClick(String phone);
    }

    public class PhoneViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView number;
        private RelativeLayout layout;

        public PhoneViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.phone_label);
            number = view.findViewById(R.id.phone_number);
            layout = view.findViewById(R.id.phone_layout);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only PhoneViewHolder rows are filled, and onCreateViewHolder creates no other kind.
        if (holder instanceof PhoneViewHolder) {
            final String number = (String) items.get(position);
            Context context = holder.itemView.getContext();
            PhoneViewHolder phoneHolder = (PhoneViewHolder) holder;

            // The label text is the same for every row; only the number varies.
            phoneHolder.label.setText(AppUtils.translate("Call Us"));
            phoneHolder.label.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            phoneHolder.number.setText(number);
            phoneHolder.number.setTextColor(ContextCompat.getColor(context, R.color.text_link));
            // The listener captures the number from this bind, and each rebind replaces it with a
            // new listener, so a recycled row reports the number it currently shows.
            phoneHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhoneClick(number);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone, parent, false);
        return new PhoneViewHolder(view);
    }
}
