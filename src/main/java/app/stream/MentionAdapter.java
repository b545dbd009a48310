/*
 * RecyclerView adapter that shows mention rows, each with an avatar and a name, and passes the
 * tapped mention to a listener. Call setItems to supply the context, list, display mode and
 * listener before the rows are useful. onCreateViewHolder inflates a row and MentionViewHolder
 * looks up its two views once. onBindViewHolder then fills those views from the S_Mention at that
 * position.
 */
package app.stream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;
import core.pelviria.wall.S_Mention;

import java.util.ArrayList;

import miraro.pelviria.R;

public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.MentionViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setItems is called.
     */
    private ArrayList mentions = new ArrayList();
    private Context context;
    private OnMentionClickListener listener;
    /**
     * When false, the first whitespace in a name becomes a line break when the row is bound.
     */
    private boolean plainText;

    public interface OnMentionClickListener {
        void onMentionClick(S_Mention m);
    }

    // Shows at most 10 mentions
    public int getItemCount() {
        return Math.min(mentions.size(), 10);
    }

    /**
     * Replaces every piece of adapter state at once and redraws all rows. The caller's list is
     * stored as given, so later changes to it show up on the next bind.
     */
    public void setItems(Context aContext, ArrayList aMentions, boolean aplainText, OnMentionClickListener aListener) {
        context = aContext;
        listener = aListener;
        plainText = aplainText;
        mentions = aMentions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MentionViewHolder holder, int position) {
        if (holder instanceof MentionViewHolder) {
            MentionViewHolder vh = holder;
            // Every element of the list must be an S_Mention, or this cast throws.
            S_Mention m = (S_Mention) mentions.get(position);
            // The cleaned photo value is both tested and loaded.
            String url = AppUtils.cleanString(m.getPhoto());

            if (url != null) {
                // Picasso shows the placeholder while the image loads.
                Picasso.get().load(url).placeholder(R.drawable.avatarPlaceholder).into(vh.avatar);
            } else {
                vh.avatar.setImageResource(R.drawable.avatarPlaceholder);
            }
            if (plainText) {
                vh.nameText.setText(m.getName());
            } else {
                // Only the first whitespace character is replaced. For example, "Ann Lee Smith"
                // displays as "Ann" on one line and "Lee Smith" on the next.
                vh.nameText.setText(m.getName().replaceFirst("\\s", "\n"));
            }
            // The position is stored on the row view so the click handler can read it back when
            // the row is tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener from setItems must be non-null by the time a row is tapped.
                    listener.onMentionClick((S_Mention) mentions.get((int) v.getTag()));
                }
            });
        }
    }

    @NonNull
    @Override
    public MentionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row layout used for every item; no view types are distinguished.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mentionItem, null);
        MentionViewHolder vh = new MentionViewHolder(v);
        return vh;
    }

    public class MentionViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;
        private TextView nameText;

        public MentionViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.mentionPhoto);
            nameText = (TextView) itemView.findViewById(R.id.mentionName);
        }
    }
}
