/*
 * Shows a list of users, one row per user, with the full name and a circular avatar that Picasso
 * loads. The Context is taken from the parent in onCreateViewHolder. Both the avatar rounding and
 * the profile opening need it later. Each row stores the user's id as its container tag, and one
 * shared click listener reads that tag to open the profile.
 */
package app.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.RoundedImageView;

import java.util.ArrayList;

import miraro.pelviria.R;

public class UserListAdapter extends RecyclerView.Adapter {
    /**
     * Null until the first onCreateViewHolder; the Picasso callback and openUserProfile both
     * depend on it.
     */
    private Context context;
    private ArrayList<UserSummary> items;

    UserListAdapter(ArrayList<UserSummary> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userListItem, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userHolder = (UserViewHolder) holder;

        UserSummary currentUser = items.get(position);

        // Joins the first and last name with one space. A null part prints as "null", e.g. "Ana
        // null".
        userHolder.nameText.setText(String.format("%s %s", currentUser.getFirstName(), currentUser.getLastName()));

        //Load the avatar
        Picasso.get().load(currentUser.getImageUrl())
                .placeholder(R.drawable.avatarPlaceholder)
                .error(R.drawable.avatarPlaceholder)
                .into(userHolder.avatar, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The cast needs the loaded drawable to be a BitmapDrawable.
                        Bitmap imageBitmap = ((BitmapDrawable) userHolder.avatar.getDrawable()).getBitmap();
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                        // A radius of half the shorter side rounds the corners fully, e.g. a 120×80
                        // bitmap gets radius 40.
                        roundedBitmapDrawable.setCornerRadius(Math.min(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                        // Circular mode makes the avatar a full circle whatever the image's aspect
                        // ratio.
                        roundedBitmapDrawable.setCircular(true);
                        userHolder.avatar.setImageDrawable(roundedBitmapDrawable);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Puts the placeholder back explicitly after a failed load.
                        userHolder.avatar.setImageResource(R.drawable.avatarPlaceholder);
                    }
                });

        // openUserProfile casts this tag to Long, so getId must box to a Long; an Integer tag
        // would throw ClassCastException on tap.
        userHolder.container.setTag(currentUser.getId());
        userHolder.container.setOnClickListener(userProfileListener);
    }

    private void openUserProfile(View v) {
        // Uses the context captured in onCreateViewHolder together with the id stored on the row.
        ProfileLauncher.openProfile(context, (Long) v.getTag());
    }

    /**
     * One listener is shared by all rows; the row's tag, not the listener, tells which user was
     * tapped.
     */
    private final View.OnClickListener userProfileListener = this::openUserProfile;

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameText;
        RoundedImageView avatar;

        UserViewHolder(@NonNull View view) {
            super(view);

            // The container view in the layout must be a RelativeLayout for this cast to succeed.
            container = (RelativeLayout) view.findViewById(R.id.container);
            nameText = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
        }
    }
}
