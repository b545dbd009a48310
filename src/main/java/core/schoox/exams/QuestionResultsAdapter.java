/*
 * Flattens sections and questions into one rows list in the constructor: each Section header is
 * followed by the questions whose section id matches it. The row's class chooses its layout, and
 * every row is bound as a plain TextView. Positions sent to the listener are indexes in the
 * questions list, not in rows. With twoPane set, a tap moves the selection flag from the question
 * at selectedPosition to the tapped one and redraws the list.
 */
package core.schoox.exams;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import examdata.Question;
import examdata.Section;
import miraro.pelviria.R;

/**
 * The question results list: each section's name, then its questions. Without sections the
 * questions are listed alone. A tap on a question reports it with its position in the questions
 * list; on a two-pane screen it also becomes the selected one.
 */
public class QuestionResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION = 0;
    private static final int QUESTION = 1;

    private final List<Object> rows = new ArrayList<>();
    private final ArrayList<Question> questions;
    private final Listener listener;
    private final boolean twoPane;
    /**
     * Index in questions, not rows, of the selected question; select clears that question's flag,
     * so with twoPane set it must be a valid index.
     */
    private int selectedPosition;

    public QuestionResultsAdapter(ArrayList<Section> sections, ArrayList<Question> questions, Listener listener, int selectedPosition, boolean twoPane) {
        this.questions = questions;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.twoPane = twoPane;
        // A null questions list leaves rows empty, so nothing is shown.
        if (questions == null) return;
        // With no sections, the questions are listed in their own order and the loop below does
        // not run.
        if (sections.isEmpty()) {
            rows.addAll(questions);
        }
        // Each section's questions are found by a full scan, so a question whose section id
        // matches no section is not listed.
        for (Section section : sections) {
            rows.add(section);
            for (Question question : questions) {
                if (question.getSectionId() == section.getId()) rows.add(question);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Section ? SECTION : QUESTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == SECTION ? R.layout.item_result_section : R.layout.item_result_question;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        if (rows.get(position) instanceof Section) {
            text.setText(((Section) rows.get(position)).getName());
            return;
        }
        Question question = (Question) rows.get(position);
        // Found by equality in questions; for example, rows [S1, q0, q1, S2, q2] give row position
        // 4 the index 2.
        int index = questions.indexOf(question);
        text.setText(question.getText());
        // Single-pane lists never show a selection.
        text.setSelected(twoPane && question.isSelected());
        text.setOnClickListener(v -> select(question, index));
    }

    private void select(Question question, int index) {
        if (twoPane) {
            questions.get(selectedPosition).setSelected(false);
            question.setSelected(true);
            selectedPosition = index;
            notifyDataSetChanged();
        }
        listener.onQuestionSelected(question, index);
    }

    public interface Listener {
        void onQuestionSelected(Question question, int position);

        void onMediaClick(String type, String url);
    }
}
