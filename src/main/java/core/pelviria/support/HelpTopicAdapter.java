/*
 * Binds a list of HelpTopic objects to rows showing title and subtitle, and reports row taps to
 * the OnTopicClickListener given at construction. The list is supplied through setTopics. Each
 * bind writes the row position into the row layout's tag, and the click handler reads it back to
 * look up the topic in whatever list is current at tap time.
 */
package core.pelviria.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import mg.HelpTopic;

import miraro.pelviria.R;

public class HelpTopicAdapter extends RecyclerView.Adapter {

    private List topics = new ArrayList();
    private FragmentManager fragmentManager;
    private OnTopicClickListener listener;
    /**
     * Overwritten on every onBindViewHolder call, so these only describe the row being bound at
     * that moment.
     */
    private HelpTopic currentItem;
    private TopicViewHolder currentHolder;

    public HelpTopicAdapter(FragmentManager fragmentManager, OnTopicClickListener listener) {

        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public interface OnTopicClickListener {
        void onTopicClick(HelpTopic topic, int index);

    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private RelativeLayout layout;

        public TopicViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.topic_title);
            subtitle = view.findViewById(R.id.topic_subtitle);
            layout = view.findViewById(R.id.topic_layout);
        }

    }

    public int getItemCount() {

        return topics.size();
    }

    public void setTopics(List topics) {

        // Keeps the caller's list itself and redraws every row.
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        currentHolder = (TopicViewHolder) holder;
        currentItem = (HelpTopic) topics.get(position);

        AppUtils.setTextOrHide(currentHolder.title, currentItem.getTitle());
        currentHolder.subtitle.setText(currentItem.getSubtitle());

        // The tag is rewritten on each bind, so a recycled row reports the position it was last
        // bound to rather than the one it was created for.
        currentHolder.layout.setTag(position);
        currentHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i = (Integer) v.getTag();
                listener.onTopicClick((HelpTopic) topics.get(i), (int) v.getTag());
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_topic, parent, false);
        return new TopicViewHolder(view);
    }
}
