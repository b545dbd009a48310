package core.pelviria.inbox;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.ImageLoader;
import core.pelviria.utils.RoundedImageView;

import pelviria.autoresponse.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import miraro.pelviria.R;

/**
 * Adapter for one inbox folder, with one row per InboxMessage. Row buttons do not change a message
 * themselves; they pass the row position and an action string to MessageListener.
 */
public class MessageListAdapter
        extends RecyclerView.Adapter {
    private final Activity activity;
    private ArrayList messages;
    private final MessageListener listener;
    private final ImageLoader helper;
    private final String folderType;
    private boolean selectionMode;
    /**
     * The action passed to onMessageAction is one of "delete_message", "recover_message",
     * "mark_read" or "mark_unread".
     */
    public interface MessageListener {
        void onMessageClick(InboxMessage message);
        void onMessageAction(int position, String action);
    }
    private final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position from the last bind, so it matches the list index only
            // while the list is unchanged since that bind.
            int position = (int) v.getTag();
            InboxMessage message = (InboxMessage) messages.get(position);
            // A delete state of 0 asks to remove the message, and any other value asks to recover
            // it. A state of -1 never gets here because its layout is hidden.
            if(message.getDeleteState()==0)
                listener.onMessageAction(position, "delete_message");
            else
                listener.onMessageAction(position, "recover_message");
        }
    };
    private final View.OnClickListener readListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            InboxMessage message = (InboxMessage) messages.get(position);
            // A read state of 0 asks to mark the message read, and any other value asks to mark it
            // unread.
            if(message.getReadState()==0)
                listener.onMessageAction(position, "mark_read");
            else
                listener.onMessageAction(position, "mark_unread");
        }
    };
    private final View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            listener.onMessageClick((InboxMessage) messages.get(position));
        }
    };
    private Calendar today, messageDate;
    private SimpleDateFormat dayFormat;

    public MessageListAdapter(Activity activity, String folderType, List messages, MessageListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.folderType = folderType;
        // The caller must pass an ArrayList, or this cast throws ClassCastException. The caller's
        // list is kept as is, so clearMessages empties it as well.
        this.messages = (ArrayList) messages;
        helper = new ImageLoader(activity,
                false);
        // today is taken once, so the same-day check in onBindViewHolder compares against the date
        // this adapter was created.
        today = Calendar.getInstance();
        messageDate = Calendar.getInstance();
        dayFormat = new SimpleDateFormat("yyyyMMdd",
                Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        InboxMessage message = (InboxMessage) messages.get(position);
        if(message.getReadTimestamp()==0)
            return 0;
        return 1;
    }

    /**
     * This does not notify the RecyclerView, so the caller has to refresh the view after clearing.
     */
    public void clearMessages(){
        messages.clear();
    }
    public boolean getSelectionMode(){
        return selectionMode;
    }
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxMessage message = (InboxMessage) messages.get(position);
        MessageViewHolder msgHolder = (MessageViewHolder) holder;
        Picasso.get()
                .load(message.getAvatarUrl())
                .fit()
                .placeholder(R.drawable.avatarPlaceholder)
                .error(R.drawable.avatarPlaceholder)
                .into(msgHolder.avatar);
        AppUtils.setText(msgHolder.preview, message.getBody());
        AppUtils.setText(msgHolder.subjectView, String.format(AppUtils.translate("Subject: %s"), message.getSubject()));
        AppUtils.setText(msgHolder.senderName, message.getSenderName());
        // the timestamp is in seconds; today's messages show only the time
        messageDate.setTimeInMillis(message.getTimestamp() * 1000L);
        if (messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && messageDate.get(Calendar.MONTH) == today
                .get(Calendar.MONTH) && messageDate.get(Calendar.DAY_OF_MONTH) == today
                .get(Calendar.DAY_OF_MONTH))
            msgHolder.timeView.setText(
                    DateUtils.formatTime(messageDate.getTime()));
        else {
            msgHolder.timeView.setText(
                    DateUtils.formatDate(messageDate.getTime()));
        }
        // Sent messages never show the read toggle or the unread dot, and their subject stays in
        // regular weight.
        if (folderType.equalsIgnoreCase("get_sent_messages")){
            msgHolder.markButton.setVisibility(View.GONE);
            msgHolder.unreadDot.setVisibility(View.INVISIBLE);
            msgHolder.subjectView.setTypeface(AppUtils.defaultTypeface);
        }
        else{
            // Every branch sets the button text, the dot and the typeface, so a recycled row keeps
            // nothing from the message it showed before.
            if (message.getReadTimestamp() == 0) {
                msgHolder.markButton.setText(AppUtils.translate("Mark as Read"));
                msgHolder.unreadDot.setVisibility(View.VISIBLE);
                msgHolder.subjectView.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            }
            else {
                msgHolder.markButton.setText(AppUtils.translate("Mark as Unread"));
                msgHolder.unreadDot.setVisibility(View.INVISIBLE);
                msgHolder.subjectView.setTypeface(AppUtils.defaultTypeface);
            }
            msgHolder.markButton.setVisibility(View.VISIBLE);
            msgHolder.markButton.setTag(position);
            msgHolder.markButton.setOnClickListener(readListener);
        }
        // A delete state other than -1, 0 or 1 leaves the layout visibility as the recycled view
        // had it.
        switch (message.getDeleteState()) {
            case -1:
                msgHolder.deleteLayout.setVisibility(View.GONE);
                break;
            case 0:
                msgHolder.deleteLayout.setVisibility(View.VISIBLE);
                msgHolder.deleteButton.setText(AppUtils.translate("Remove"));
                break;
            case 1:
                msgHolder.deleteLayout.setVisibility(View.VISIBLE);
                msgHolder.deleteButton.setText(AppUtils.translate("Recover"));
                break;
        }
        // The click listener is attached only when the layout can be seen.
        if(msgHolder.deleteLayout.getVisibility()==View.VISIBLE){
            msgHolder.deleteLayout.setTag(position);
            msgHolder.deleteLayout.setOnClickListener(deleteListener);
        }
        msgHolder.rowLayout.setTag(position);
        msgHolder.rowLayout.setOnClickListener(openListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // Every view type inflates the same row layout.
        View view = inflater.inflate(R.layout.inboxMessageItem, parent, false);
        holder = new MessageViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's child views once per inflated view.
     */
    public static class MessageViewHolder
            extends RecyclerView.ViewHolder {
        RoundedImageView avatar;
        TextView senderName, subjectView, timeView, preview, markButton, deleteButton;
        View unreadDot;
        RelativeLayout rowLayout;
        LinearLayout deleteLayout;
        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            senderName = itemView.findViewById(R.id.senderName);
            subjectView = itemView.findViewById(R.id.subject);
            preview = itemView.findViewById(R.id.preview);
            timeView = itemView.findViewById(R.id.date);
            rowLayout = itemView.findViewById(R.id.messageRow);
            markButton = itemView.findViewById(R.id.markButton);
            deleteLayout = itemView.findViewById(R.id.deleteLayout);
            unreadDot = itemView.findViewById(R.id.unreadDot);
            deleteButton = itemView.findViewById(R.id.deleteButton);

        }
    }
}
