/*
 * Lists polls in a load-more RecyclerView, one row each with a title, question count, singular or
 * plural label and a completion status. The list object is shared with the LoadMoreAdapter base
 * and read here by position; binding stores the position in the row's tag, and a row click reads
 * it back to pass that Poll to the QuestionClickListener. Items must be Poll instances, since
 * every read casts them.
 */
package app.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.LoadMoreAdapter;
import core.pelviria.utils.LoadMoreListView;

import java.util.List;

import poll.Poll;

import miraro.pelviria.R;

public class QuestionsAdapter extends LoadMoreAdapter {

  private QuestionClickListener listener;
  private Context context;
  private List questions;

  public QuestionsAdapter(RecyclerView recyclerView,List questions, Context context, LoadMoreListView.LoadMoreListener loadMoreListener, QuestionClickListener listener) {
    super(recyclerView, questions, loadMoreListener);
    this.listener = listener;
    this.context = context;
    // The same list reference is given to the base class, so both see any additions.
    this.questions = questions;
  }


  @Override
  public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    QuestionViewHolder questionViewHolder = ((QuestionViewHolder) holder);
    // The tag is what onClick uses to find the item, so it must be set on every bind as rows are
    // reused.
    questionViewHolder.itemView.setTag(position);

    StringBuilder label = new StringBuilder("");

    // A count of 3 gives Questions, while 1 or 0 gives Question.
    if (((Poll) questions.get(position)).getQuestionCount() > 1) {
      label.append(AppUtils.translate("Questions"));
    } else {
      label.append(AppUtils.translate("Question"));
    }

    label.append(" \u2022");

    // Replaces the placeholder label the holder constructor set.
    questionViewHolder.labelView.setText(label.toString());
    questionViewHolder.iconView.setImageResource(R.drawable.ic_poll);
    questionViewHolder.titleView.setText(((Poll) questions.get(position)).getTitle());
    questionViewHolder.countView.setText(String.valueOf(((Poll) questions.get(position)).getQuestionCount()));
    questionViewHolder.statusView.setText(((Poll) questions.get(position)).isAnswered() ? AppUtils.translate("Completed") : AppUtils.translate("Pending"));
    questionViewHolder.statusView.setTextColor(context.getResources().getColor(((Poll) questions.get(position)).isAnswered() ? R.color.status_completed : R.color.text_secondary));

    // Only answered polls with results get the suffix, for example Completed - View Results.
    if (((Poll) questions.get(position)).isAnswered() && ((Poll) questions.get(position)).hasResults()) {
      questionViewHolder.statusView.setText(String.format("%s - %s", questionViewHolder.statusView.getText(), AppUtils.translate("View Results")));
    }

  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poll, parent, false);
    return new QuestionViewHolder(view);
  }

  interface QuestionClickListener {
    void onQuestionClick(Poll question);
  }


  /**
   * Non-static inner class, so clicks can reach the adapter's list and listener.
   */
  private class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private TextView countView;
    private TextView statusView;
    private TextView labelView;
    private ImageView iconView;

    QuestionViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.poll_title);
      countView = (TextView) itemView.findViewById(R.id.poll_question_count);
      labelView = (TextView) itemView.findViewById(R.id.poll_question_label);
      labelView.setText(AppUtils.translate("Questions"));
      labelView.append("  \u2022 ");
      statusView = (TextView) itemView.findViewById(R.id.poll_status);
      iconView = (ImageView) itemView.findViewById(R.id.poll_icon);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // v is the item view the listener was set on, so its tag holds the position from the last
      // bind.
      listener.onQuestionClick((Poll)questions.get((Integer) v.getTag()));
    }
  }
}
