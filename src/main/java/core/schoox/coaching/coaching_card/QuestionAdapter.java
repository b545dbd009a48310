/*
 * Lists the questions of one section, numbered from 1, each with a translated type label and a
 * check mark when a matching answer exists. setData replaces the section id, the questions and the
 * answers together and redraws every row. Binding also attaches matching responses to the Question
 * objects through setResponse, so displaying rows changes the data the listener later receives. A
 * tap on a row reports the section id, the shown number and the question.
 */
package core.schoox.coaching.coaching_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import data.FormItemResponse;

import java.util.ArrayList;

import miraro.pelviria.R;

public class QuestionAdapter extends RecyclerView.Adapter {
    private ArrayList<Question> items = new ArrayList<>();
    private ArrayList<FormItemResponse> answers = new ArrayList<>();
    private QuestionListener listener;

    /**
     * Stays -1 until setData is called, and is passed to the listener unchanged.
     */
    private int sectionId = -1;

    QuestionAdapter() {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coaching_card_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            Question question = items.get(adapterPosition);
            // The shown number is the position plus one; for example, the first row shows 1.
            viewHolder.numberView.setText(String.valueOf(adapterPosition + 1));
            AppUtils.setHtmlText(viewHolder.titleView, question.getTitle());
            // Only types 1 to 3 set a label; any other type leaves whatever label the recycled row
            // showed last.
            switch (question.getType()) {
                case 1:
                    viewHolder.typeView.setText(AppUtils.translate("Open Ended"));
                    break;
                case 2:
                    viewHolder.typeView.setText(AppUtils.translate("Close Ended"));
                    break;
                case 3:
                    viewHolder.typeView.setText(AppUtils.translate("Statement"));
                    break;
            }
            // The check is hidden first and shown again only on a match, which resets recycled
            // rows.
            viewHolder.checkView.setVisibility(View.GONE);
            // An answer with a nested answer matches on that answer's question id and shows the
            // check. An answer without one matches on its own question id and is attached with no
            // check. When several answers match, the last one attached wins.
            for (FormItemResponse answer : answers) {
                if (answer.getAnswer() != null) {
                    if (answer.getAnswer().getQuestionId() == question.getId()) {
                        viewHolder.checkView.setVisibility(View.VISIBLE);
                        question.setResponse(answer);
                    }
                } else if (answer.getQuestionId() == question.getId()) {
                    question.setResponse(answer);
                }
            }
            // The position is captured at bind time and passed along with the question.
            viewHolder.itemView.setOnClickListener(view -> onItemClick(adapterPosition, question, view));
        }
    }

    private void onItemClick(int adapterPosition, Question question, View view) {
        // The question number sent matches the one shown in the row, the position plus one.
        listener.onAnswerSelected(sectionId, adapterPosition + 1, question);
    }

    public void setData(int sectionId, ArrayList items, ArrayList answers) {
        this.sectionId = sectionId;
        this.items = items;
        this.answers = answers;
        notifyDataSetChanged();
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public interface QuestionListener {
        void onAnswerSelected(int sectionId, int questionNumber, Question question);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView titleView;
        private TextView typeView;
        private ImageView checkView;

        public QuestionViewHolder(View view) {
            super(view);
            this.numberView = view.findViewById(R.id.question_number);
            this.titleView = view.findViewById(R.id.question_title);
            this.typeView = view.findViewById(R.id.question_type);
            this.checkView = view.findViewById(R.id.question_check);
        }
    }
}
