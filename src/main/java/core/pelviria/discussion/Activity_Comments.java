/*
 * Hosts a discussion's comment list and its reply threads, turning each CommentsFragment callback
 * into a request to discussionBoard.php and feeding the parsed result back into CommentsFragment
 * or RepliesFragment. Each request picks its action and parameters by groupId: a positive groupId
 * uses the *_group actions keyed by groupId, otherwise the course actions keyed by courseId and
 * lectureId. Network work runs in inner AsyncTasks whose onPostExecute calls the fragments held in
 * commentsFragment and repliesFragment. The comments fragment must therefore have reported itself
 * through onCommentsFragmentReady, and a reply thread through onReplyRequested, before responses
 * for them arrive. On wide layouts replies open beside the list; otherwise they are stacked over
 * it and removed with Back.
 */
package core.pelviria.discussion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import miraro.pelviria.R;

import comments.Comment;
import comments.CommentParser;

public class Activity_Comments extends PelviriaActivity implements CommentsFragment.CommentsFragmentListener {
    /**
     * Forced to 0 in onCreate whenever lectureId is positive, so lecture comments are addressed by
     * lectureId and a zero discussionId in every later request.
     */
    private int discussionId;
    private int lectureId;
    private String topicTitle;
    private String topicInfo;
    private int courseId;
    /**
     * Chooses between group and course endpoints everywhere: above 0 selects the *_group actions,
     * while 0 or below selects the course actions.
     */
    private int groupId;

    private CommentsFragment commentsFragment;
    private RepliesFragment repliesFragment;
    /**
     * Only looked up in two-pane mode and stays null otherwise, so it is touched only behind a
     * twoPane check.
     */
    private FrameLayout detailContainer;
    private LinearLayout placeholderView;

    /**
     * True when the inflated layout contains two_pane_layout; decides whether a reply thread
     * replaces detail_container or is stacked over the list.
     */
    private boolean twoPane;
    // number of comments awaiting approval; -1 when unknown or the response could not be parsed
    private int pendingComments = -1;
    /**
     * Last "hasMore" flag from a comments response, shared by comment and reply loads; it keeps
     * its previous value when a response lacks the key.
     */
    boolean hasMore = false;
    /**
     * Passed to both fragments; false when the launching intent does not set it.
     */
    private boolean readOnly;

    private void showCommentsTitle() {
        setToolbarTitle(AppUtils.translate("Comments"));
    }

    private void showRepliesTitle() {
        setToolbarTitle(AppUtils.translate("Replies"));
    }

    // ---- CommentsFragment.CommentsFragmentListener ----

    @Override
    public void onCommentSelected(Comment comment) {
        // Fetches the full record of the tapped comment; LoadCommentInfoTask hands the parsed
        // result to commentsFragment.showCommentDetail.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comment_info_group"
                + "&groupId=" + groupId
                + "&commentId=" + comment.getCommentId()
                + "&discussionId=" + comment.getDiscussionId()
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comment_info"
                + "&courseId=" + courseId
                + "&commentId=" + comment.getCommentId()
                + "&discussionId=" + comment.getDiscussionId();
        new LoadCommentInfoTask().execute(url);
    }

    @Override
    public void onLoadMoreComments(int offset, boolean onlyApproval) {
        // Next page of top-level comments (parentCommentId=0) starting at offset; only the course
        // request forwards onlyApproval.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments_group"
                + "&groupId=" + groupId
                + "&discussionId=" + discussionId
                + "&parentCommentId=0"
                + "&offset=" + offset
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments"
                + "&courseId=" + courseId
                + "&discussionId=" + discussionId
                + "&lectureId=" + lectureId
                + "&parentCommentId=0"
                + "&offset=" + offset
                + "&onlyApproval=" + onlyApproval;
        // The "loadMore" mode makes the task append to the list instead of replacing it.
        new LoadCommentsTask("loadMore", "comment").execute(url);
    }

    @Override
    public void onOpenReplies(Comment comment) {
        // Course comments are those outside a group; RepliesFragment gets this flag plus a
        // snapshot of the comment's fields, so the thread header is filled from the list item
        // rather than a fetch.
        boolean isCourseComment = groupId <= 0;
        RepliesFragment replies = RepliesFragment.newInstance(
                comment.getCommentId(),
                comment.getMessage(),
                comment.getAuthorName(),
                comment.getAuthorId(),
                comment.getAvatarUrl(),
                comment.getDate(),
                comment.getVoteCount(),
                comment.getReplyCount(),
                comment.getMyVote(),
                isCourseComment,
                readOnly);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // In two-pane mode the thread replaces whatever was in the detail pane; in single pane it
        // is added on top of the list so the list stays underneath.
        if (twoPane) {
            transaction.replace(R.id.detail_container, replies);
        } else {
            transaction.add(R.id.fragment_container, replies);
        }
        // Only the single-pane add goes on the back stack, so Back removes the thread and the
        // listener from onCreate restores the title and counts; in two-pane the placeholder is
        // swapped for the detail pane instead.
        if (!twoPane) {
            transaction.addToBackStack("comments");
            showRepliesTitle();
        } else {
            detailContainer.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        transaction.commit();
    }

    @Override
    public void onCommentsFragmentReady(CommentsFragment commentsFragment) {
        // Must run before any comment response is handled, because the load, vote and post tasks
        // call commentsFragment without a null check.
        this.commentsFragment = commentsFragment;
        // First page of top-level comments at offset 0, without the onlyApproval flag.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments_group"
                + "&groupId=" + groupId
                + "&discussionId=" + discussionId
                + "&parentCommentId=0"
                + "&offset=0"
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments"
                + "&courseId=" + courseId
                + "&discussionId=" + discussionId
                + "&lectureId=" + lectureId
                + "&parentCommentId=0"
                + "&offset=0";
        // The "first" mode makes the task replace the whole list with this page.
        new LoadCommentsTask("first", "comment").execute(url);
    }

    @Override
    public void onSubmitComment(String comment) {
        // Sent as a JSON body; PostCommentTask then inserts the new comment or tells the user it
        // awaits approval.
        String url = AppUtils.baseUrl + "mobile/discussionBoard.php";
        JSONObject params = new JSONObject();
        try {
            if (groupId > 0) {
                params.put("action", "add_comment_group");
                params.put("groupId", groupId);
                params.put("discussionId", discussionId);
            } else {
                params.put("action", "add_comment");
                params.put("courseId", courseId);
                params.put("discussionId", discussionId);
                params.put("lectureId", lectureId);
            }
            // The text passes through AppUtils.cleanString before sending; a JSONException only
            // logs, and then nothing is sent.
            params.put("comment", AppUtils.cleanString(comment));
            new PostCommentTask("comment").execute(url, params.toString());
        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }

    @Override
    public void onLoadComments(boolean onlyApproval) {
        // Reloading the list closes any open thread back to the placeholder, so no thread from the
        // previous list stays beside the reloaded one.
        if (twoPane) {
            detailContainer.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
        // Same first-page request as onCommentsFragmentReady, except that course discussions also
        // pass onlyApproval.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments_group"
                + "&groupId=" + groupId
                + "&discussionId=" + discussionId
                + "&parentCommentId=0"
                + "&offset=0"
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments"
                + "&courseId=" + courseId
                + "&discussionId=" + discussionId
                + "&lectureId=" + lectureId
                + "&parentCommentId=0"
                + "&offset=0"
                + "&onlyApproval=" + onlyApproval;
        new LoadCommentsTask("first", "comment").execute(url);
    }

    @Override
    public void confirmDeleteComment(final int commentId) {
        // Deletion proceeds only from the OK button; setCancelable(false) stops Back or an outside
        // tap from dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = AppUtils.baseUrl + "mobile/discussionBoard.php";
                        JSONObject params = new JSONObject();
                        try {
                            if (groupId > 0) {
                                params.put("action", "delete_comment_group");
                                params.put("groupId", groupId);
                                params.put("commentId", commentId);
                                params.put("discussionId", discussionId);
                            } else {
                                params.put("action", "delete_comment");
                                params.put("courseId", courseId);
                                params.put("commentId", commentId);
                                params.put("discussionId", discussionId);
                                params.put("lectureId", lectureId);
                            }
                            // Deletion reuses VoteTask with a null voteType: VoteTask reads a
                            // success response without "votes" as a removal, and on failure the
                            // null type makes it show an error rather than the vote message.
                            new VoteTask(commentId, null).execute(url, params.toString());
                        } catch (JSONException e) {
                            AppUtils.logError(e);
                        }
                    }
                })
                .setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        builder.show();
    }

    @Override
    public void onVoteUp(int commentId) {
        String url = AppUtils.baseUrl + "mobile/discussionBoard.php";
        JSONObject params = new JSONObject();
        try {
            // Votes are sent only for course discussions; with a positive groupId the call does
            // nothing and shows nothing.
            if (groupId < 1) {
                params.put("action", "vote_comment");
                params.put("courseId", courseId);
                params.put("commentId", commentId);
                params.put("type", "+");
                params.put("discussionId", discussionId);
                // "up" is handed to the fragments' updateVotes together with the new total from
                // the response.
                new VoteTask(commentId, "up").execute(url, params.toString());
            }
        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }

    @Override
    public void onVoteDown(int commentId) {
        String url = AppUtils.baseUrl + "mobile/discussionBoard.php";
        JSONObject params = new JSONObject();
        try {
            // Same request as onVoteUp with type "-", again only outside groups; "down" goes to
            // updateVotes with the new total.
            if (groupId < 1) {
                params.put("action", "vote_comment");
                params.put("courseId", courseId);
                params.put("commentId", commentId);
                params.put("type", "-");
                params.put("discussionId", discussionId);
                new VoteTask(commentId, "down").execute(url, params.toString());
            }
        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }

    @Override
    public void onReplyRequested(RepliesFragment replies, int commentId) {
        // Must be set before any reply load or reply post completes, because those tasks call
        // repliesFragment without a null check.
        repliesFragment = replies;
        // Replies are fetched as comments whose parent is the opened comment, starting with the
        // first page at offset 0.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments_group"
                + "&groupId=" + groupId
                + "&discussionId=" + discussionId
                + "&parentCommentId=" + commentId
                + "&offset=0"
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments"
                + "&courseId=" + courseId
                + "&discussionId=" + discussionId
                + "&lectureId=" + lectureId
                + "&parentCommentId=" + commentId
                + "&offset=0";
        // The "reply" kind routes the parsed list to repliesFragment.setReplies instead of the
        // comment list.
        new LoadCommentsTask("first", "reply").execute(url);
    }

    @Override
    public void onReplySubmitted(int commentId, String reply) {
        String url = AppUtils.baseUrl + "mobile/discussionBoard.php";
        JSONObject params = new JSONObject();
        try {
            if (groupId > 0) {
                params.put("action", "add_comment_group");
                params.put("groupId", groupId);
                params.put("discussionId", discussionId);
                // replyto makes the post a reply to commentId; the rest matches onSubmitComment,
                // and the "reply" post type routes the response to repliesFragment.
                params.put("replyto", commentId);
            } else {
                params.put("action", "add_comment");
                params.put("courseId", courseId);
                params.put("discussionId", discussionId);
                params.put("lectureId", lectureId);
                params.put("replyto", commentId);
            }
            params.put("comment", AppUtils.cleanString(reply));
            new PostCommentTask("reply").execute(url, params.toString());
        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }

    @Override
    public void onLoadMoreReplies(int offset, int commentId) {
        // Next page of replies under commentId, starting at offset, appended to the open thread.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments_group"
                + "&groupId=" + groupId
                + "&discussionId=" + discussionId
                + "&parentCommentId=" + commentId
                + "&offset=" + offset
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_comments"
                + "&courseId=" + courseId
                + "&discussionId=" + discussionId
                + "&lectureId=" + lectureId
                + "&parentCommentId=" + commentId
                + "&offset=" + offset;
        new LoadCommentsTask("loadMore", "reply").execute(url);
    }

    // ---- Lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // A fresh launch reads the intent extras, which must be present; after recreation the same
        // keys come back from onSaveInstanceState, so both key sets must stay in step.
        if (savedInstanceState == null) {
            courseId = getIntent().getExtras().getInt("courseId");
            lectureId = getIntent().getExtras().getInt("lectureId");
            discussionId = getIntent().getExtras().getInt("discussionId");
            topicTitle = getIntent().getExtras().getString("topicTitle");
            readOnly = getIntent().getExtras().getBoolean("readOnly", false);
            topicInfo = getIntent().getExtras().getString("topicInfo");
            groupId = getIntent().getExtras().getInt("groupId");
        } else {
            courseId = savedInstanceState.getInt("courseId");
            lectureId = savedInstanceState.getInt("lectureId");
            discussionId = savedInstanceState.getInt("discussionId");
            topicTitle = savedInstanceState.getString("topicTitle");
            topicInfo = savedInstanceState.getString("topicInfo");
            groupId = savedInstanceState.getInt("groupId");
            readOnly = savedInstanceState.getBoolean("readOnly", false);
        }

        // Two-pane mode is detected purely from the layout resource chosen for the current
        // configuration.
        twoPane = findViewById(R.id.two_pane_layout) != null;
        if (twoPane) {
            TextView selectCommentText = findViewById(R.id.no_selection_text);
            selectCommentText.setText(AppUtils.translate("No selected comment"));
            detailContainer = findViewById(R.id.detail_container);
            detailContainer.setVisibility(View.GONE);
            placeholderView = findViewById(R.id.no_selection_layout);
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Lecture discussions are addressed by lectureId; from here on every request sends
        // discussionId 0 with the lecture id.
        if (lectureId > 0) {
            discussionId = 0;
        }

        // The list fragment is created only on a fresh launch; after recreation the
        // FragmentManager restores the existing one, so a second copy is never added.
        if (savedInstanceState == null) {
            // groupId <= 0 and groupId > 0 are passed as two separate flags, so exactly one of
            // them is true.
            CommentsFragment comments = CommentsFragment.newInstance(topicTitle, topicInfo, groupId <= 0, readOnly, groupId > 0, courseId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, comments);
            transaction.commit();
        }
        // Set on every creation, including recreation while a thread is on the back stack.
        showCommentsTitle();


        // A view is recorded on every onCreate, including after recreation; AddViewTask only logs
        // the response.
        String urlAddViewDiscussion = AppUtils.baseUrl + "mobile/discussionBoard.php";
        JSONObject paramsAddView = new JSONObject();
        try {
            if (groupId > 0) {
                paramsAddView.put("action", "add_view_group");
                paramsAddView.put("groupId", groupId);
                paramsAddView.put("discussionId", discussionId);
            } else {
                paramsAddView.put("action", "add_view");
                paramsAddView.put("lectureId", lectureId);
                paramsAddView.put("courseId", courseId);
                paramsAddView.put("discussionId", discussionId);
            }
            new AddViewTask().execute(urlAddViewDiscussion, paramsAddView.toString());
        } catch (JSONException e) {
            AppUtils.logError(e);
        }

        // Only single pane needs this, since only single pane puts threads on the back stack.
        if (!twoPane) {
            // restore the comments title and counts once the back stack is empty again
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Fires for pushes and pops alike; acting only at count 0 limits it to the
                    // moment the list is showing again.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        showCommentsTitle();
                        if (commentsFragment != null) {
                            commentsFragment.refreshCounts();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the Up button through the same back handling as the system Back key, so
                // in single pane Up first closes an open thread.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves discussionId as adjusted in onCreate, so a recreated lecture discussion keeps 0.
        outState.putInt("discussionId", discussionId);
        outState.putInt("lectureId", lectureId);
        outState.putString("topicTitle", topicTitle);
        outState.putString("topicInfo", topicInfo);
        outState.putInt("courseId", courseId);
        outState.putInt("groupId", groupId);
        outState.putBoolean("readOnly", readOnly);
    }

    // ---- Inner AsyncTask classes ----

    protected class LoadCommentsTask extends AsyncTask {
        /**
         * loadMode "loadMore" appends and anything else replaces; replyKind "reply" targets
         * repliesFragment and anything else targets commentsFragment.
         */
        String loadMode;
        String replyKind;

        LoadCommentsTask(String m, String k) {
            loadMode = m;
            replyKind = k;
        }

        /**
         * Runs on the background thread through doInBackground; handleCommentsResponse treats a
         * null result as a failed request.
         */
        protected String request(String... params) {
            String url = params[0];
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        protected void handleCommentsResponse(String json) {
            super.onPostExecute(json);
            if (json == null) {
                AppUtils.showError(Activity_Comments.this);
            } else {
                try {
                    JSONObject response = new JSONObject(json);
                    // pendingComments changes only when the key is present, and a JSON parse
                    // failure resets it to -1; the fragment gets pendingComments != -1, e.g. a
                    // response with pendingComments 0 gives true, and after a parse failure it
                    // gives false.
                    if (response.has("pendingComments")) {
                        pendingComments = response.optInt("pendingComments", -1);
                    }
                    if (response.has("hasMore")) {
                        hasMore = response.optBoolean("hasMore", false);
                    }
                } catch (JSONException e) {
                    pendingComments = -1;
                    AppUtils.logError(e);
                }
                // The list is parsed even when the object parse above failed; only a null list
                // shows the error, and the fragments are left untouched.
                ArrayList<Comment> comments = CommentParser.parseList(json);
                if (comments != null) {
                    if (replyKind.equals("reply")) {
                        if (loadMode.equals("loadMore")) {
                            repliesFragment.appendReplies(comments);
                        } else {
                            repliesFragment.setReplies(comments);
                        }
                    } else {
                        if (loadMode.equals("loadMore")) {
                            commentsFragment.appendComments(comments, pendingComments != -1, hasMore);
                        } else {
                            commentsFragment.setComments(comments, pendingComments != -1, hasMore);
                        }
                    }
                } else {
                    AppUtils.showError(Activity_Comments.this);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The execute arguments are copied into a String[]; a non-String argument would raise
            // ArrayStoreException, so callers pass only URLs and JSON strings.
            return request(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleCommentsResponse((String) result);
        }
    }


    protected class VoteTask extends AsyncTask {

        private int commentId;
        /**
         * "up", "down" or null; null means the task carries a delete request rather than a vote.
         */
        private String voteType;

        VoteTask(int commentId, String voteType) {
            this.commentId = commentId;
            this.voteType = voteType;
        }

        protected String request(String... params) {
            String url = params[0];
            String jsonRequest = params[1];
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, jsonRequest, true);
        }

        protected void handleVoteResponse(String json) {
            super.onPostExecute(json);
            if (json == null) {
                AppUtils.showError(Activity_Comments.this);
            } else {
                try {
                    JSONObject response = new JSONObject(json);
                    // Success with "votes" is a vote, and both lists get the new total; success
                    // without it is a delete, and the comment is removed from both.
                    // repliesFragment may still be null if no thread was ever opened.
                    if (response.has("result") && response.getString("result").equals("success")) {
                        if (response.has("votes")) {
                            int votes = response.getInt("votes");
                            if (repliesFragment != null) repliesFragment.updateVotes(commentId, votes, voteType);
                            commentsFragment.updateVotes(commentId, votes, voteType);
                            commentsFragment.refreshCounts();
                        } else {
                            if (repliesFragment != null) repliesFragment.removeReply(commentId);
                            commentsFragment.removeComment(commentId);
                            commentsFragment.refreshCounts();
                        }
                    } else {
                        // A non-success vote shows this message; a failed delete shows an error.
                        if (voteType == null) {
                            AppUtils.showError(Activity_Comments.this);
                        } else {
                            AppUtils.showToast(Activity_Comments.this,"Already voted");
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.logError(e);
                    AppUtils.showError(Activity_Comments.this);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleVoteResponse((String) result);
        }
    }

    protected class PostCommentTask extends AsyncTask {

        /**
         * "reply" sends the result to repliesFragment, and any other value sends it to
         * commentsFragment.
         */
        private String postType;

        PostCommentTask(String postType) {
            this.postType = postType;
        }

        protected String sendRequest(String... params) {
            String url = params[0];
            String jsonRequest = params[1];
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, jsonRequest, true);
        }

        protected void handlePostResponse(String json) {
            super.onPostExecute(json);
            // A null from AppUtils.parseResponse counts as failure before the body is parsed again
            // here.
            if (AppUtils.parseResponse(json) == null) {
                AppUtils.showError(Activity_Comments.this);
            } else {
                try {
                    JSONObject response = new JSONObject(json);
                    if (response.has("result") && response.getString("result").equals("success")) {
                        // A post that needs approval is not shown yet: addReply or addComment
                        // receives null, and a blocking dialog tells the user the request was
                        // received.
                        if (response.has("needsApproval") && response.optBoolean("needsApproval", false)) {
                            if (postType.equals("reply")) {
                                repliesFragment.addReply(null);
                            } else {
                                commentsFragment.addComment(null);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Comments.this);
                            builder.setMessage(AppUtils.translate("Your discussion board post request has been received"))
                                    .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            builder.show();
                        } else if (response.has("comment")) {
                            if (postType.equals("reply")) {
                                Comment reply = CommentParser.parse(response.getJSONObject("comment"));
                                repliesFragment.addReply(reply);
                                // In two-pane mode the list stays visible beside the thread, so
                                // its counts are refreshed at once; in single pane the back-stack
                                // listener refreshes them when the thread closes.
                                if (twoPane) {
                                    commentsFragment.refreshCounts();
                                }
                            } else {
                                Comment comment = CommentParser.parse(response.getJSONObject("comment"));
                                commentsFragment.addComment(comment);
                            }
                        } else {
                            AppUtils.showError(Activity_Comments.this);
                        }
                    } else {
                        AppUtils.showError(Activity_Comments.this);
                    }
                } catch (JSONException e) {
                    AppUtils.logError(e);
                    AppUtils.showError(Activity_Comments.this);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePostResponse((String) result);
        }
    }

    /**
     * Single GET of one comment's record, shown through commentsFragment.showCommentDetail; a
     * missing "comment" key or bad JSON shows the generic error instead.
     */
    protected class LoadCommentInfoTask extends AsyncTask {

        protected String fetchCommentInfo(String... params) {
            String url = params[0];
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        protected void handleCommentInfoResponse(String json) {
            super.onPostExecute(json);
            if (AppUtils.parseResponse(json) == null) {
                AppUtils.showError(Activity_Comments.this);
            } else {
                try {
                    JSONObject response = new JSONObject(json);
                    if (response.has("comment")) {
                        Comment comment = CommentParser.parse(response.getJSONObject("comment"));
                        commentsFragment.showCommentDetail(comment);
                    } else {
                        AppUtils.showError(Activity_Comments.this);
                    }
                } catch (JSONException e) {
                    AppUtils.logError(e);
                    AppUtils.showError(Activity_Comments.this);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCommentInfo(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleCommentInfoResponse((String) result);
        }
    }

    /**
     * View counter with no user-facing result: the response is only logged when parseResponse
     * accepts it, and failures pass silently.
     */
    protected class AddViewTask extends AsyncTask {

        protected String request(String... params) {
            String url = params[0];
            String jsonRequest = params[1];
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, jsonRequest, true);
        }

        protected void handleResponse(String json) {
            super.onPostExecute(json);
            if (AppUtils.parseResponse(json) != null) {
                AppUtils.log(json);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

}
