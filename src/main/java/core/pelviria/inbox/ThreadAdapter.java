/*
 * Binds a list of inbox messages to a RecyclerView as a conversation thread, choosing one of two
 * row layouts by whether the current user sent each message. The constructor captures the current
 * user's id and a Calendar for today. getItemViewType compares each sender id against that user
 * id, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills in
 * the body, a time or date label and an optional attachments row. Tapping an attachments row hands
 * that message's attachment list to the AttachmentListener supplied by the caller.
 */
package core.pelviria.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.RoundedImageView;

import pelviria.autoresponse.InboxMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import miraro.pelviria.R;

public class ThreadAdapter
        extends RecyclerView.Adapter {
    /**
     * today is set once at construction, so the same-day test compares against the day the adapter
     * was built; messageDate is a single Calendar that every bind overwrites.
     */
    private Calendar today,
            messageDate;
    private final Context context;
    /**
     * Receives attachment taps from both holder types, always with the tapped message's attachment
     * list.
     */
    private final AttachmentListener messageAdapter;
    /**
     * Raw list whose elements are cast to InboxMessage wherever they are read.
     */
    private final List messages;
    /**
     * Read once from the application singleton; getItemViewType compares each message's sender id
     * against it.
     */
    private long userId;
    /**
     * Implemented by the caller to handle a tap on a message's attachments row.
     */
    public interface AttachmentListener {
        void onAttachmentsClick(ArrayList attachments);
    }

    public ThreadAdapter(Context context, List messages, AttachmentListener listener) {
        this.context = context;
        this.messages = messages;
        messageAdapter = listener;
        today = Calendar.getInstance();
        messageDate = Calendar.getInstance();
        userId = Application_Pelviria.getInstance().getCurrentUserId();
    }
    /**
     * Forwards the message's attachment list to the listener; used by the own-message rows.
     */
    private void onAttachmentClick(InboxMessage message, View v) {
        messageAdapter.onAttachmentsClick(message.getAttachments());
    }
    @Override
    public int getItemCount() {
        return messages.size();
    }

    // own messages use type 1, messages from others type 2
    @Override
    public int getItemViewType(int position) {
        // Example: with userId 42, a message whose sender id is 42 gets type 1 and any other
        // sender id gets type 2.
        InboxMessage message = (InboxMessage) messages.get(position);
        if (userId == message.getSenderId())
            return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxMessage message = (InboxMessage) messages.get(position);
        holder.itemView.getContext();
        // Timestamps are in seconds; multiplying by 1000L converts them to milliseconds in long
        // arithmetic, e.g. 1700000000 becomes 1700000000000.
        messageDate.setTimeInMillis(message.getTimestamp() * 1000L);
        // Same day means year, month and day of month all match; such messages show only a time,
        // others a date.
        boolean sameDay = messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && messageDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && messageDate.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH);
        // Type 1 rows get a TextMessageViewHolder and type 2 rows an ImageMessageViewHolder, as
        // created in onCreateViewHolder.
        if (holder instanceof TextMessageViewHolder){
            TextMessageViewHolder txtHolder = (TextMessageViewHolder) holder;
            AppUtils.setText(txtHolder.previewView, message.getBody());
            if (sameDay) {
                txtHolder.timeView.setText(
                        DateUtils.formatTime(messageDate.getTime()));
            }
            else {
                txtHolder.timeView.setText(
                        DateUtils.formatDate(messageDate.getTime()));
            }
            // Holders are recycled, so the attachments row is set visible or gone on every bind;
            // without the GONE branch a row could keep the attachments block of an earlier
            // message.
            if(message.getAttachments()!=null && !message.getAttachments().isEmpty()){
                txtHolder.attachmentLabel.setText(AppUtils.translate("Attachments"));
                txtHolder.attachmentLayout.setVisibility(View.VISIBLE);
                txtHolder.attachmentLayout.setOnClickListener(view -> onAttachmentClick(message, view));
            }
            else
                txtHolder.attachmentLayout.setVisibility(View.GONE);
        }
        else  if (holder instanceof ImageMessageViewHolder){
            ImageMessageViewHolder imgHolder = (ImageMessageViewHolder) holder;
            // findViewById yields null when the inflated layout has no avatar view, so the avatar
            // and sender name are filled in only when it exists.
            if(imgHolder.avatar!=null){
                Picasso.get()
                        .load(message.getAvatarUrl())
                        .fit()
                        .placeholder(R.drawable.avatarPlaceholder)
                        .error(R.drawable.avatarPlaceholder)
                        .into(imgHolder.avatar);
                AppUtils.setText(imgHolder.senderName, message.getSenderName());
            }
            // Same visibility handling as for own messages, but with an inline listener that
            // passes the attachments straight to the listener.
            if(message.getAttachments()!=null && !message.getAttachments().isEmpty()){
                imgHolder.attachmentLabel.setText(AppUtils.translate("Attachments"));
                imgHolder.attachmentLayout.setVisibility(View.VISIBLE);
                imgHolder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageAdapter.onAttachmentsClick(message.getAttachments());
                    }
                });
            }
            else
                imgHolder.attachmentLayout.setVisibility(View.GONE);
            AppUtils.setText(imgHolder.previewView, message.getBody());
            if (sameDay) {
                imgHolder.timeView.setText(
                        DateUtils.formatTime(messageDate.getTime()));
            }
            else {
                imgHolder.timeView.setText(
                        DateUtils.formatDate(messageDate.getTime()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take its layout params
        // from the RecyclerView without adding it yet.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View view;
        // getItemViewType returns only 1 or 2, so holder is set for every type it produces.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.threadOwnMessageItem, parent, false);
                holder = new TextMessageViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.threadMessageItem, parent, false);
                holder = new ImageMessageViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Holder for the current user's own messages, with no avatar or sender name.
     */
    public static class TextMessageViewHolder
            extends RecyclerView.ViewHolder {
        TextView timeView, previewView, attachmentLabel;
        LinearLayout attachmentLayout;

        TextMessageViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.messageBody);
            timeView = itemView.findViewById(R.id.messageDate);
            attachmentLayout = itemView.findViewById(R.id.attachmentsLayout);
            attachmentLabel = itemView.findViewById(R.id.attachmentsLabel);
        }
    }

    /**
     * Holder for messages from others, which adds avatar and sender name views to the fields of
     * the own-message holder.
     */
    public static class ImageMessageViewHolder
            extends RecyclerView.ViewHolder {
        TextView timeView, previewView, senderName, attachmentLabel;
        RoundedImageView avatar;
        LinearLayout attachmentLayout;

        ImageMessageViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            senderName = itemView.findViewById(R.id.senderName);
            previewView = itemView.findViewById(R.id.messageBody);
            timeView = itemView.findViewById(R.id.messageDate);
            attachmentLayout = itemView.findViewById(R.id.attachmentsLayout);
            attachmentLabel = itemView.findViewById(R.id.attachmentsLabel);
        }
    }

}
