/*
 * Lists the discussion topics of a course, or of a group when the groupId argument is positive, in
 * a RecyclerView with an empty-state text. onCreateView builds the request URL from the arguments
 * and starts LoadTopicsTask. Its result fills the shared topics list on the main thread and
 * refreshes the adapter. Tapping a row opens the comments screen with the course, group, topic and
 * read-only values.
 */
package app.course;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import core.pelviria.discussion.Activity_Comments;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.R;
import topics.TopicInfo;

/**
 * The discussion topics of a course, or of a group when groupId > 0 (mobile/discussionBoard.php,
 * as the comments of a topic are loaded); a tap opens the topic's comments.
 */
public class TopicsFragment extends Fragment {

    /**
     * Shared by the load task, which replaces its contents, and the adapter, which reads it; both
     * touch it on the main thread.
     */
    private final ArrayList<TopicInfo> topics = new ArrayList<>();
    private RecyclerView list;
    private TextView emptyView;

    public static TopicsFragment newInstance(int courseId, int groupId, boolean canCreateDiscussion, boolean readOnly, int lectureId) {
        TopicsFragment fragment = new TopicsFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("groupId", groupId);
        args.putBoolean("readOnly", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        emptyView = view.findViewById(R.id.topics_empty);
        emptyView.setText(AppUtils.translate("No discussions yet"));
        list = view.findViewById(R.id.topics_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TopicAdapter());
        int groupId = getArguments().getInt("groupId");
        int courseId = getArguments().getInt("courseId");
        // A positive groupId picks the group query and ignores courseId; with 0 or a negative
        // groupId the course query is used.
        String url = groupId > 0
                ? AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topics_group&groupId=" + groupId
                : AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topics&courseId=" + courseId;
        // Each onCreateView starts a new load, so recreating the view fetches the topics again.
        new LoadTopicsTask().execute(url);
        return view;
    }

    private void openTopic(TopicInfo topic) {
        Intent intent = new Intent(getActivity(), Activity_Comments.class);
        // Both ids are passed as given to newInstance, whichever one chose the list.
        intent.putExtra("courseId", getArguments().getInt("courseId"));
        intent.putExtra("groupId", getArguments().getInt("groupId"));
        intent.putExtra("discussionId", topic.getDiscussionId());
        intent.putExtra("topicTitle", topic.getTitle());
        intent.putExtra("topicInfo", topic.getInfo());
        intent.putExtra("readOnly", getArguments().getBoolean("readOnly"));
        startActivity(intent);
    }

    private class LoadTopicsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.INSTANCE.doGetRequest(params[0], true);
        }

        @Override
        protected void onPostExecute(String json) {
            // The fragment may have been detached while loading; then its views and activity are
            // left alone.
            if (!isAdded()) return;
            try {
                // The list is cleared only once the "topics" array is found, so a reply without it
                // leaves the earlier topics shown; any exception here is logged and an error
                // shown.
                JSONArray items = new JSONObject(json).getJSONArray("topics");
                topics.clear();
                for (int i = 0; i < items.length(); i++) {
                    topics.add(TopicInfo.fromJson(items.getJSONObject(i)));
                }
                list.getAdapter().notifyDataSetChanged();
                // The empty text shows only when the reply had no topics.
                emptyView.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
        }
    }

    private class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicInfo topic = topics.get(position);
            ((TextView) holder.itemView.findViewById(R.id.topic_title)).setText(topic.getTitle());
            AppUtils.setTextOrHide(holder.itemView.findViewById(R.id.topic_info), topic.getInfo());
            // Opens the topic bound to this row; rebinding the holder replaces the listener.
            holder.itemView.setOnClickListener(v -> openTopic(topic));
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}
