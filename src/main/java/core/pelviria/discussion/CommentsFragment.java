/*
 * Renders one discussion's topic, comment list, approval filter, load more button and comment
 * form, and routes every user action to a CommentsFragmentListener taken from the host context. It
 * never loads data itself. Once the view is built, it hands itself to the host through
 * onCommentsFragmentReady, and the host answers through setComments, appendComments, addComment,
 * updateVotes, removeComment and showCommentDetail. The fragment's comments list is the same
 * object CommentAdapter holds, so changes made through either side appear in the same rows after a
 * notify.
 */
package core.pelviria.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
 * The comments of one discussion: the topic, the list (votes, replies, delete), a page more, the
 * comments awaiting approval where their count is known, and a new comment. Every request goes
 * through the host's CommentsFragmentListener.
 */
public class CommentsFragment extends Fragment {

    /** What the host does for the comments and replies screens. */
    public interface CommentsFragmentListener {
        void onCommentSelected(Comment comment);

        void onLoadMoreComments(int offset, boolean onlyApproval);

        void onOpenReplies(Comment comment);

        void onCommentsFragmentReady(CommentsFragment commentsFragment);

        void onSubmitComment(String comment);

        void onLoadComments(boolean onlyApproval);

        void confirmDeleteComment(int commentId);

        void onVoteUp(int commentId);

        void onVoteDown(int commentId);

        void onReplyRequested(RepliesFragment replies, int commentId);

        void onReplySubmitted(int commentId, String reply);

        void onLoadMoreReplies(int offset, int commentId);
    }

    private CommentsFragmentListener listener;
    /**
     * This is the one list that both the fragment and CommentAdapter read; its size is the shown
     * count and the offset for the next page.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private TextView countView;
    private Button loadMoreButton;
    private CheckBox onlyApprovalBox;
    private EditText input;

    public static CommentsFragment newInstance(String topicTitle, String topicInfo, boolean isCourse, boolean readOnly,
                                               boolean isGroup, int courseId) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("topicTitle", topicTitle);
        args.putString("topicInfo", topicInfo);
        args.putBoolean("isCourse", isCourse);
        args.putBoolean("readOnly", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // CommentsFragmentListener, so only such hosts can attach this fragment.
        listener = (CommentsFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        boolean readOnly = getArguments().getBoolean("readOnly");
        ((TextView) view.findViewById(R.id.topic_title)).setText(getArguments().getString("topicTitle"));
        AppUtils.setTextOrHide(view.findViewById(R.id.topic_info), getArguments().getString("topicInfo"));
        countView = view.findViewById(R.id.comments_count);
        RecyclerView list = view.findViewById(R.id.comments_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // canVote comes from isCourse, so vote buttons appear only for course discussions;
        // showReplies is always true for this list.
        adapter = new CommentAdapter(comments, listener, getArguments().getBoolean("isCourse"), readOnly, true);
        list.setAdapter(adapter);

        onlyApprovalBox = view.findViewById(R.id.only_approval);
        onlyApprovalBox.setText(AppUtils.translate("Awaiting approval"));
        // Each toggle asks the host to reload, with checked meaning only comments awaiting
        // approval.
        onlyApprovalBox.setOnCheckedChangeListener((box, checked) -> listener.onLoadComments(checked));
        loadMoreButton = view.findViewById(R.id.load_more_comments);
        loadMoreButton.setText(AppUtils.translate("Load more"));
        // The offset is the number of rows already held: after 20 comments it asks for offset 20,
        // with the current approval filter.
        loadMoreButton.setOnClickListener(v -> listener.onLoadMoreComments(comments.size(), onlyApprovalBox.isChecked()));

        input = view.findViewById(R.id.comment_input);
        input.setHint(AppUtils.translate("Write a comment"));
        Button send = view.findViewById(R.id.comment_send);
        send.setText(AppUtils.translate("Send"));
        // The text is sent as typed, even when empty; the input is cleared only when the host
        // calls addComment.
        send.setOnClickListener(v -> listener.onSubmitComment(input.getText().toString()));
        // Read-only discussions hide the whole form; the delete buttons in the list follow the
        // adapter's own readOnly flag.
        view.findViewById(R.id.comment_form).setVisibility(readOnly ? View.GONE : View.VISIBLE);

        // This is called last, so every view field is set before the host can call setComments or
        // any other update method.
        listener.onCommentsFragmentReady(this);
        return view;
    }

    /** A first page; pendingKnown shows the approval filter, hasMore the load more button. */
    public void setComments(ArrayList<Comment> page, boolean pendingKnown, boolean hasMore) {
        // Clearing first makes setComments a replacement, whereas appendComments alone adds a page
        // after the rows already held.
        comments.clear();
        appendComments(page, pendingKnown, hasMore);
    }

    public void appendComments(ArrayList<Comment> page, boolean pendingKnown, boolean hasMore) {
        comments.addAll(page);
        // Both visibilities follow the latest page's flags, so a page with hasMore false hides
        // load more until a later call shows it again.
        onlyApprovalBox.setVisibility(pendingKnown ? View.VISIBLE : View.GONE);
        loadMoreButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        // refreshCounts both rewrites the count and notifies the adapter, which is what makes the
        // new rows appear.
        refreshCounts();
    }

    /** A posted comment goes first; null (held for approval) only clears the input. */
    public void addComment(Comment comment) {
        input.setText("");
        if (comment != null) {
            // Index 0 puts the new comment at the top, and the count grows by one.
            comments.add(0, comment);
            refreshCounts();
        }
    }

    public void updateVotes(int commentId, int votes, String voteType) {
        adapter.updateVotes(commentId, votes, voteType);
    }

    public void removeComment(int commentId) {
        // The comment is removed from the shared list, so the next load more offset is one lower.
        adapter.remove(commentId);
    }

    /** The fresh copy of a comment takes its row. */
    public void showCommentDetail(Comment comment) {
        adapter.replace(comment);
    }

    public void refreshCounts() {
        // The translated pattern takes the count: three comments give "3 comments" when the
        // pattern keeps %d.
        countView.setText(String.format(AppUtils.translate("%d comments"), comments.size()));
        adapter.notifyDataSetChanged();
    }

    /** Rows of comments or replies: author, date, text, votes and their actions. */
    static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Row> {
        /**
         * This is the same list the fragment owns, not a copy.
         */
        private final ArrayList<Comment> items;
        private final CommentsFragmentListener listener;
        private final boolean canVote;
        private final boolean readOnly;
        private final boolean showReplies;

        CommentAdapter(ArrayList<Comment> items, CommentsFragmentListener listener, boolean canVote, boolean readOnly, boolean showReplies) {
            this.items = items;
            this.listener = listener;
            this.canVote = canVote;
            this.readOnly = readOnly;
            this.showReplies = showReplies;
        }

        /**
         * Every row with a matching id is updated; when nothing matches, nothing changes, but the
         * list is still redrawn.
         */
        void updateVotes(int commentId, int votes, String voteType) {
            for (Comment comment : items) {
                if (comment.getCommentId() == commentId) {
                    comment.setVoteCount(votes);
                    comment.setMyVote(voteType);
                }
            }
            notifyDataSetChanged();
        }

        void remove(int commentId) {
            // removeIf drops all rows with that id, so duplicates go together.
            items.removeIf(comment -> comment.getCommentId() == commentId);
            notifyDataSetChanged();
        }

        void replace(Comment fresh) {
            for (int i = 0; i < items.size(); i++) {
                // The swap is done by index, so the row keeps its place; a fresh copy whose id is
                // absent is not added.
                if (items.get(i).getCommentId() == fresh.getCommentId()) items.set(i, fresh);
            }
            notifyDataSetChanged();
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            Comment comment = items.get(position);
            row.author.setText(comment.getAuthorName());
            row.date.setText(comment.getDate());
            row.message.setText(comment.getMessage());
            row.votes.setText(String.valueOf(comment.getVoteCount()));
            row.itemView.setOnClickListener(v -> listener.onCommentSelected(comment));
            row.voteUp.setVisibility(canVote ? View.VISIBLE : View.GONE);
            row.voteDown.setVisibility(canVote ? View.VISIBLE : View.GONE);
            row.votes.setVisibility(canVote ? View.VISIBLE : View.GONE);
            // A button is disabled once it matches the user's vote: myVote "up" disables up and
            // leaves down enabled, while null or any other value enables both.
            row.voteUp.setEnabled(!"up".equals(comment.getMyVote()));
            row.voteDown.setEnabled(!"down".equals(comment.getMyVote()));
            row.voteUp.setOnClickListener(v -> listener.onVoteUp(comment.getCommentId()));
            row.voteDown.setOnClickListener(v -> listener.onVoteDown(comment.getCommentId()));
            row.replies.setVisibility(showReplies ? View.VISIBLE : View.GONE);
            // The label shows the reply count, but the button is hidden whenever showReplies is
            // false.
            row.replies.setText(String.format(AppUtils.translate("Replies (%d)"), comment.getReplyCount()));
            row.replies.setOnClickListener(v -> listener.onOpenReplies(comment));
            // Only readOnly hides delete; it does not depend on the comment's author.
            row.delete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            row.delete.setText(AppUtils.translate("Delete"));
            row.delete.setOnClickListener(v -> listener.confirmDeleteComment(comment.getCommentId()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Row extends RecyclerView.ViewHolder {
            final TextView author;
            final TextView date;
            final TextView message;
            final TextView votes;
            final Button voteUp;
            final Button voteDown;
            final Button replies;
            final Button delete;

            Row(View view) {
                super(view);
                author = view.findViewById(R.id.comment_author);
                date = view.findViewById(R.id.comment_date);
                message = view.findViewById(R.id.comment_message);
                votes = view.findViewById(R.id.comment_votes);
                voteUp = view.findViewById(R.id.comment_vote_up);
                voteDown = view.findViewById(R.id.comment_vote_down);
                replies = view.findViewById(R.id.comment_replies);
                delete = view.findViewById(R.id.comment_delete);
            }
        }
    }
}
