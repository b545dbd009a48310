/*
 * Shows an event's members awaiting approval in a RecyclerView, with an optional loading row after
 * the last member. Each member row shows the member's name and avatar and has approve and decline
 * buttons. Binding stores data in each view's tag: the avatar holds the user id and each button
 * holds the whole member. The shared click handlers read that tag back, so a tap opens the profile
 * or passes the member to the ApprovalListener given to the constructor.
 */
package core.schoox.events.eventCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;

import java.util.ArrayList;

import miraro.pelviria.R;

import app.profile.ProfileLauncher;

import app.event.EventMember;

public class ApprovalsAdapter extends RecyclerView.Adapter {
    private ArrayList<EventMember> items = new ArrayList<>();
    private boolean showLoading;

    private ApprovalListener listener;

    public ApprovalsAdapter(ApprovalListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates a member row and any other type inflates the loading row. The
        // holder class is chosen by the same test, so it always matches the layout that
        // getItemViewType asked for.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.itemApproval : R.layout.itemLoading, parent, false);
        return viewType == 0 ? new ApprovalViewHolder(view) : new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data and are skipped here. This means items.get is never called
        // for the extra trailing position.
        if (holder instanceof ApprovalViewHolder) {
            EventMember member = items.get(position);
            ApprovalViewHolder approvalHolder = (ApprovalViewHolder) holder;
            ApprovalViewHolder.getNameText(approvalHolder).setText(String.format("%s %s", member.getFirstName(), member.getLastName()));

            // A null or empty thumb URL shows the placeholder at once. A URL that fails to load
            // falls back to the same placeholder through Picasso's error image.
            if (member.getThumb() != null && !member.getThumb().isEmpty()) {
                Picasso.get().load(member.getThumb()).error(R.drawable.userPlaceholder).into(ApprovalViewHolder.getAvatar(approvalHolder));
            } else {
                ApprovalViewHolder.getAvatar(approvalHolder).setImageResource(R.drawable.userPlaceholder);
            }

            // onAvatarClicked casts this tag back to Long, so the stored user id must box to a
            // Long.
            ApprovalViewHolder.getAvatar(approvalHolder).setTag(member.getUserId());

            ApprovalViewHolder.getAvatar(approvalHolder).setOnClickListener(v -> onAvatarClicked(v));

            // INVISIBLE rather than GONE keeps the approve button's space in the layout, so the
            // decline button stays in the same place on every row.
            ApprovalViewHolder.getApproveButton(approvalHolder).setVisibility(member.isShowApprove() ? View.VISIBLE : View.INVISIBLE);
            ApprovalViewHolder.getApproveButton(approvalHolder).setTag(member);

            ApprovalViewHolder.getApproveButton(approvalHolder).setOnClickListener(v -> onApproveClicked(v));

            ApprovalViewHolder.getDeclineButton(approvalHolder).setTag(member);

            ApprovalViewHolder.getDeclineButton(approvalHolder).setOnClickListener(v -> onDeclineClicked(v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the loading row, and only while showLoading is set. For
        // example, 5 members with loading on give a count of 6, and position 5 returns type 1.
        return showLoading && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showLoading ? 1 : 0);
    }

    /**
     * The adapter keeps the caller's list itself and refreshes every row.
     */
    public void setItems(ArrayList<EventMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    /**
     * Only the flag is stored here. The row count changes when the RecyclerView next reads
     * getItemCount, for example after setItems calls notifyDataSetChanged.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    private static void onAvatarClicked(View v) {
        ProfileLauncher.openProfile(v.getContext(), (Long) v.getTag());
    }

    private void onApproveClicked(View v) {
        listener.onApprove((EventMember)v.getTag());
    }

    private void onDeclineClicked(View v) {
        listener.onDecline((EventMember)v.getTag());
    }

    /**
     * Each callback receives the member stored in the tapped button's tag during binding.
     */
    public interface ApprovalListener {
        void onApprove(EventMember member);
        void onDecline(EventMember member);
    }

    /**
     * The button labels are translated once, when the holder is created, not each time a row is
     * bound.
     */
    public class ApprovalViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatar;
        private TextView nameText;
        private TextView approveButton;
        private TextView declineButton;

        public ApprovalViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.memberAvatar);
            nameText = itemView.findViewById(R.id.memberName);
            approveButton = itemView.findViewById(R.id.approveButton);
            approveButton.setText(AppUtils.translate("Approve"));
            declineButton = itemView.findViewById(R.id.declineButton);
            declineButton.setText(AppUtils.translate("Decline"));
        }

        static TextView getApproveButton(ApprovalViewHolder approvalHolder) {
            return approvalHolder.approveButton;
        }

        static TextView getDeclineButton(ApprovalViewHolder approvalHolder) {
            return approvalHolder.declineButton;
        }

        static TextView getNameText(ApprovalViewHolder approvalHolder) {
            return approvalHolder.nameText;
        }

        static RoundedImageView getAvatar(ApprovalViewHolder approvalHolder) {
            return approvalHolder.avatar;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
