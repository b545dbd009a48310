/*
 * Binds a list of Badge objects to RecyclerView rows, each showing the badge title and an image
 * loaded by Picasso from the badge path. Every row gets the same click action: it opens
 * Activity_SystemBadges for the adapter's userId with the games flag set, whichever badge was
 * tapped.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.profile.Activity_SystemBadges;

import java.util.List;

import miraro.pelviria.R;

/**
 * The profile's game badges in a row: each badge's image and title; a tap opens the user's game
 * badges.
 */
public class GameBadgesAdapter extends RecyclerView.Adapter<GameBadgesAdapter.BadgeHolder> {
    /**
     * The list is held, not copied, so after changing it the owner must notify the adapter to keep
     * getItemCount and binding in step.
     */
    private final List<Badge> items;
    private final Activity activity;
    private final long userId;

    public GameBadgesAdapter(List<Badge> items, Activity activity, long userId) {
        this.items = items;
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BadgeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BadgeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_game_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeHolder holder, int position) {
        Badge badge = items.get(position);
        holder.titleText.setText(badge.getTitle());
        // The placeholder shows while the image loads and again on failure, so a bad path still
        // leaves an image in the row.
        Picasso.get().load(badge.getPath()).placeholder(R.drawable.game_badge_placeholder)
                .error(R.drawable.game_badge_placeholder).into(holder.image);
        // The listener is set again on each bind because holders are recycled. It captures no
        // position, since the screen it opens does not depend on the badge.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, Activity_SystemBadges.class);
            intent.putExtra("userId", userId);
            intent.putExtra("games", true);
            activity.startActivity(intent);
        });
    }

    /**
     * Looks up the two views once per inflated row, so binding does not repeat findViewById.
     */
    static class BadgeHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView titleText;

        BadgeHolder(View view) {
            super(view);
            image = view.findViewById(R.id.game_badge_image);
            titleText = view.findViewById(R.id.game_badge_title);
        }
    }
}
