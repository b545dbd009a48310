/*
 * Draws one row per skill with its name or date, a score label, a formatted score, an optional
 * weighted score and an Assess button. The owner calls setData with the items plus rating type,
 * grouping type and tab, and onBindViewHolder uses these shared settings to pick every row's text
 * and colours. A click on the button or the row reads the position stored in a view tag and
 * reports that item to the AssessmentListener.
 */
package skills.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileNameUtils;

import java.util.List;

import miraro.pelviria.R;

public class SkillAssessmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until the first setData; getItemCount counts that as zero rows.
     */
    private List<SkillItem> items;
    private int ratingType;
    private String filterType;
    private String filterTab;
    /**
     * Taken from the parent in onCreateViewHolder and used for colour lookups while binding.
     */
    private Context context;
    private AssessmentListener listener;

    /**
     * The Assess button calls startAssessment, and a tap on the rest of the row calls
     * showMetricDetails.
     */
    public interface AssessmentListener {
        void startAssessment(long metricId, String metricName);

        void showMetricDetails(long metricId, String metricName);
    }


    public class SkillViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView labelView;
        private AppCompatTextView scoreView;
        private Button assessButton;
        private TextView weightedView;

        public SkillViewHolder(View itemView) {
            super(itemView);
            weightedView = itemView.findViewById(R.id.weightedScore);
            nameView = itemView.findViewById(R.id.skillName);
            labelView = itemView.findViewById(R.id.scoreLabel);
            scoreView = itemView.findViewById(R.id.scoreValue);
            assessButton = itemView.findViewById(R.id.assessButton);
        }
    }
    public SkillAssessmentAdapter(AssessmentListener listener) {
        this.listener = listener;
    }

    /**
     * One listener is shared by all Assess buttons. It gets the row position from the button's
     * tag, which onBindViewHolder sets before attaching the listener.
     */
    private View.OnClickListener assessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SkillItem item = items.get(position);
            if (listener != null) listener.startAssessment(item.getId(), item.getName());
        }
    };

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The list is held by reference, and every row redraws because the settings change how all
     * rows look.
     */
    public void setData(List<SkillItem> items, int ratingType, String filterType, String filterTab) {
        this.ratingType = ratingType;
        this.filterType = filterType;
        this.filterTab = filterTab;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SkillViewHolder) {
            SkillViewHolder skillHolder = (SkillViewHolder) holder;
            SkillItem item = items.get(position);

            // The weighted column appears only on the COMBINED tab when the grouping is not DATE.
            // A value such as "72" gets the suffix that FileNameUtils.getSuffix returns for 72
            // appended; an empty value shows "-".
            if (ScoreType.findBy(filterTab) == ScoreType.COMBINED && GroupType.findBy(filterType) != GroupType.DATE) {
                skillHolder.weightedView.setVisibility(View.VISIBLE);
                if (AppUtils.nullIfEmpty(item.getWeightedScore()) == null) {
                    skillHolder.weightedView.setText("-");
                } else {
                    String scorePostFix = item.getWeightedScore() + FileNameUtils.getSuffix(Integer.parseInt(items.get(position).getWeightedScore()));
                    skillHolder.weightedView.setText(scorePostFix);
                }
            } else {
                skillHolder.weightedView.setVisibility(View.GONE);
            }
            // the date is in seconds, the formatter expects milliseconds
            if (item.getDate() == 0)
                skillHolder.nameView.setText(item.getName());
            else
                skillHolder.nameView.setText(DateUtils.formatDate(item.getDate() * 1000));

            // The JOB grouping labels the score as job skill strength; every other grouping labels
            // it as an average.
            String label = GroupType.findBy(filterType) == GroupType.JOB ? AppUtils.translate("My job skill strength:") : AppUtils.translate("My average score:");
            skillHolder.labelView.setText(label);

            // "-" is what an empty score shows unless the star rating case below replaces it.
            String avgScoreStr = "-";

            // A score counts as present only when it is non-empty and not the string "0". A
            // present score gets the highlight colours and is formatted by ratingType: 1 appends
            // "%", 2 appends a star, 3 shows the score bare, and any other type shows an empty
            // string. Example: score "4" with ratingType 2 shows "4 ★".
            if (AppUtils.nullIfEmpty(item.getScore()) != null && !item.getScore().equalsIgnoreCase("0")) {
                int greenColor = ContextCompat.getColor(context, R.color.scoreHighlight);
                skillHolder.scoreView.setTextColor(greenColor);
                skillHolder.scoreView.setBackgroundResource(R.drawable.scoreHighlightBackground);

                switch (ratingType) {
                    case 1:
                        avgScoreStr = item.getScore() + "%";
                        break;
                    case 2:
                        avgScoreStr = item.getScore() + " ★";
                        break;
                    case 3:
                        avgScoreStr = item.getScore();
                        break;
                    default:
                        avgScoreStr = "";
                        break;
                }
            } else {
                // With no score, star ratings still show "0 ★" in the highlight colours, while
                // other types keep "-" in the empty colours.
                if (ratingType == 2) {
                    int greenColor = ContextCompat.getColor(context, R.color.scoreHighlight);
                    skillHolder.scoreView.setTextColor(greenColor);
                    skillHolder.scoreView.setBackgroundResource(R.drawable.scoreHighlightBackground);
                    avgScoreStr = "0 ★";
                } else {
                    int redColor = ContextCompat.getColor(context, R.color.scoreEmpty);
                    skillHolder.scoreView.setTextColor(redColor);
                    skillHolder.scoreView.setBackgroundResource(R.drawable.scoreEmptyBackground);
                }
            }

            skillHolder.scoreView.setText(avgScoreStr);

            // Each bind sets the button's visibility both ways and refreshes its tag, because a
            // recycled holder may still carry an earlier row's state.
            if (!item.isAssessable()) {
                skillHolder.assessButton.setVisibility(View.GONE);
            } else {
                skillHolder.assessButton.setVisibility(View.VISIBLE);
                skillHolder.assessButton.setText(AppUtils.translate("Assess"));
                skillHolder.assessButton.setTag(position);
                skillHolder.assessButton.setOnClickListener(assessClickListener);
            }

            // The row click passes the displayed name text, which for an item with a date is the
            // formatted date rather than the item name.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    SkillItem clickedItem = items.get(pos);
                    if (listener != null)
                        listener.showMetricDetails(clickedItem.getId(), skillHolder.nameView.getText().toString());
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemSkillAssessment, parent, false);
        return new SkillViewHolder(v);
    }
}
