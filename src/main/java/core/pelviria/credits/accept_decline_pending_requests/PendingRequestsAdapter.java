/*
 * Shows one row per pending credit request in a RecyclerView and turns button taps into calls on a
 * PendingRequestListener. onBindViewHolder hands each row to bindItem, which sets the translated
 * button labels and builds a two-colour "Comment:" line. It also switches between the
 * accept/decline/comment actions for requests not yet accepted and the revoke button for accepted
 * ones. Each RequestViewHolder attaches its click handlers once and keeps the request it was last
 * bound to, so a tap always reports the row's current request. The listener must be set before any
 * row is clicked.
 */
package core.pelviria.credits.accept_decline_pending_requests;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import databinding.ItemPendingRequestBinding;

import java.util.ArrayList;
import java.util.List;

import requests.PendingCreditRequest;

import miraro.pelviria.R;

public class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsAdapter.RequestViewHolder> {

    /**
     * Raw list whose elements bindItem casts to PendingCreditRequest; setItems swaps in the
     * caller's list reference as is.
     */
    private List items = new ArrayList<>();
    private PendingRequestListener listener;

    /**
     * One callback per row button; each receives the request most recently bound to the holder
     * whose button was tapped.
     */
    interface PendingRequestListener {
        void onAccept(PendingCreditRequest request);
        void onDecline(PendingCreditRequest request);
        void onComment(PendingCreditRequest request);
        void onRevoke(PendingCreditRequest request);
        void onViewFile(PendingCreditRequest request);
    }

    public void setListener(PendingRequestListener listener) {
        this.listener = listener;
    }

    public void setItems(List reqs) {
        items = reqs;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemPendingRequestBinding binding = ItemPendingRequestBinding.inflate(inflater, parent, false);
        return new RequestViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Every bind rewrites all labels, the comment text and every visibility, so a recycled holder
     * carries nothing over from the row it showed before.
     */
    public void bindItem(RequestViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        PendingCreditRequest req = (PendingCreditRequest) items.get(position);

        holder.binding.acceptText.setText(AppUtils.translate("Accept"));
        holder.binding.declineText.setText(AppUtils.translate("Decline"));
        holder.binding.commentText.setText(AppUtils.translate("Comment"));
        holder.binding.revokeButton.setText(AppUtils.translate("Revoke"));
        holder.binding.noFileText.setText(AppUtils.translate("No file to show"));

        String label = AppUtils.translate("Comment:");
        String comment = req.getComment();
        // For example, if the label comes back as "Comment:" and the comment is "Hi", text is
        // "Comment: Hi". The label colour covers 0 to 8, and the body colour covers 9 to 11,
        // skipping the joining space.
        String text = label + " " + comment;

        SpannableString spannable = new SpannableString(text);
        int labelEnd = label.length();
        int valueStart = labelEnd + 1;
        int valueEnd = valueStart + comment.length();

        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.label_text)),
                0, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.body_text)),
                valueStart, valueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        holder.binding.commentContentText.setText(spannable);
        // The comment line appears only for accepted requests that have a non-empty comment;
        // otherwise it takes no space in the layout.
        holder.binding.commentContentText.setVisibility(req.isAccepted() && !req.getComment().isEmpty() ? View.VISIBLE : View.GONE);

        // The revoke button and the action row are always shown opposite each other: revoke for
        // accepted requests, accept/decline/comment for the rest.
        holder.binding.revokeButton.setVisibility(req.isAccepted() ? View.VISIBLE : View.GONE);
        holder.binding.actionsLayout.setVisibility(req.isAccepted() ? View.GONE : View.VISIBLE);

        // Must run on every bind so the click handlers and the data-binding layout both point at
        // this position's request.
        holder.bindRequest(req);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner (non-static) class, so its click handlers read the adapter's listener field at tap
     * time rather than when the holder was built.
     */
    class RequestViewHolder extends RecyclerView.ViewHolder {
        final ItemPendingRequestBinding binding;
        PendingCreditRequest request;

        public RequestViewHolder(ItemPendingRequestBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // Handlers are attached once per holder and read the request field when tapped, so
            // they follow whatever bindRequest stored last.
            binding.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccept(request);
                }
            });

            binding.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDecline(request);
                }
            });

            binding.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onComment(request);
                }
            });

            binding.revokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRevoke(request);
                }
            });

            binding.viewFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewFile(request);
                }
            });
        }

        public void bindRequest(PendingCreditRequest req) {
            request = req;
            binding.setRequest(req);
        }
    }
}
