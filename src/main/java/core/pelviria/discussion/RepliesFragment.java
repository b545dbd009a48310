/*
 * Shows one comment with its replies and a reply form, and hands all loading and posting to the
 * host activity's CommentsFragmentListener. When the view is built it calls onReplyRequested with
 * itself, and the host then answers through setReplies, appendReplies, addReply, updateVotes and
 * removeReply. The replies list belongs to this fragment and is passed into the adapter, so
 * changes to the list show up after a notify. The parent comment comes either from newInstance or,
 * after recreation, from the arguments bundle.
 */
package core.pelviria.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import comments.Comment;
import core.pelviria.utils.AppUtils;
import miraro.pelviria.R;

/**
 * The replies to one comment: the comment, its replies (a page more while fewer than its count
 * are shown) and a new reply, through the host's CommentsFragmentListener.
 */
public class RepliesFragment extends Fragment {

    /**
     * Set in onAttach from the host activity; every button and the initial load go through it.
     */
    private CommentsFragment.CommentsFragmentListener listener;
    private Comment parent;
    /**
     * Same list object the adapter displays; it is cleared and appended in place, never replaced,
     * so the adapter keeps seeing it.
     */
    private final ArrayList<Comment> replies = new ArrayList<>();
    private CommentsFragment.CommentAdapter adapter;
    private Button loadMoreButton;
    private EditText input;

    public static RepliesFragment newInstance(int commentId, String message, String authorName, int authorId, String avatarUrl,
                                              String date, int voteCount, int replyCount, String myVote,
                                              boolean isCourseComment, boolean readOnly) {
        RepliesFragment fragment = new RepliesFragment();
        // Set directly for the first showing; the same values also go into the arguments so a
        // recreated fragment, whose field starts null, can rebuild the comment in onCreateView.
        fragment.parent = Comment.of(commentId, message, authorName, authorId, avatarUrl, date, voteCount, replyCount, myVote);
        Bundle args = new Bundle();
        args.putBoolean("isCourseComment", isCourseComment);
        args.putBoolean("readOnly", readOnly);
        args.putInt("commentId", commentId);
        args.putString("message", message);
        args.putString("authorName", authorName);
        args.putInt("authorId", authorId);
        args.putString("avatarUrl", avatarUrl);
        args.putString("date", date);
        args.putInt("voteCount", voteCount);
        args.putInt("replyCount", replyCount);
        args.putString("myVote", myVote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CommentsFragmentListener, or this cast throws
        // ClassCastException on attach.
        listener = (CommentsFragment.CommentsFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replies, container, false);
        boolean readOnly = getArguments().getBoolean("readOnly");
        // Null only when the system recreated the fragment without newInstance, so the comment is
        // rebuilt from the saved arguments.
        if (parent == null) {
            Bundle a = getArguments();
            parent = Comment.of(a.getInt("commentId"), a.getString("message"), a.getString("authorName"), a.getInt("authorId"),
                    a.getString("avatarUrl"), a.getString("date"), a.getInt("voteCount"), a.getInt("replyCount"), a.getString("myVote"));
        }
        ((TextView) view.findViewById(R.id.comment_author)).setText(parent.getAuthorName());
        ((TextView) view.findViewById(R.id.comment_message)).setText(parent.getMessage());
        RecyclerView list = view.findViewById(R.id.replies_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentsFragment.CommentAdapter(replies, listener, getArguments().getBoolean("isCourseComment"), readOnly, false);
        list.setAdapter(adapter);
        loadMoreButton = view.findViewById(R.id.load_more_replies);
        loadMoreButton.setText(AppUtils.translate("Load more"));
        // The number of replies already shown is the offset of the next page: with 10 shown, the
        // host is asked for replies from 10.
        loadMoreButton.setOnClickListener(v -> listener.onLoadMoreReplies(replies.size(), parent.getCommentId()));

        input = view.findViewById(R.id.reply_input);
        input.setHint(AppUtils.translate("Write a reply"));
        Button send = view.findViewById(R.id.reply_send);
        send.setText(AppUtils.translate("Reply"));
        send.setOnClickListener(v -> listener.onReplySubmitted(parent.getCommentId(), input.getText().toString()));
        // Read-only threads hide the whole reply form; the list still shows.
        view.findViewById(R.id.reply_form).setVisibility(readOnly ? View.GONE : View.VISIBLE);

        // Runs on every view creation, so the host reloads the first page each time the view is
        // rebuilt.
        listener.onReplyRequested(this, parent.getCommentId());
        return view;
    }

    /**
     * Replaces the shown replies with a first page. Call it only after onCreateView, since it uses
     * the button and adapter made there.
     */
    public void setReplies(ArrayList<Comment> page) {
        replies.clear();
        appendReplies(page);
    }

    public void appendReplies(ArrayList<Comment> page) {
        replies.addAll(page);
        // The button stays while fewer than the parent's reply count are shown: 10 of 25 shows it,
        // 25 of 25 hides it. An empty page leaves the count and button as they were.
        loadMoreButton.setVisibility(replies.size() < parent.getReplyCount() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** A posted reply goes last; null (held for approval) only clears the input. */
    public void addReply(Comment reply) {
        // Cleared whether or not a reply comes back, so the same text is not sent twice.
        input.setText("");
        if (reply != null) {
            replies.add(reply);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter works on the same list, so its changes are also changes to replies.
     */
    public void updateVotes(int commentId, int votes, String voteType) {
        adapter.updateVotes(commentId, votes, voteType);
    }

    public void removeReply(int commentId) {
        adapter.remove(commentId);
    }
}
