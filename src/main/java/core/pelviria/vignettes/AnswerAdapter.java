/*
 * Shows one question's answer choices as a strip of numbered cells and reports a tap to an
 * AnswerSelectListener. setQuestion loads the section index, question id, option count and current
 * answer, then redraws every cell. A cell is selected when its position equals selectedAnswer. A
 * tap updates selectedAnswer, redraws so that only the new cell stays selected, then reports the
 * answer.
 */
package core.pelviria.vignettes;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import miraro.pelviria.R;

/**
 * The answer strip of one question: one cell per answer option of the section, numbered like the
 * section's answer rows, with the question's answer selected. A tap selects the cell and reports
 * its number as the answer.
 */
class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.OptionHolder> {
    private int sectionIndex;
    private int questionId;
    private int size;
    /**
     * Cells are numbered from 0, so -1 matches no position and no cell is selected until an answer
     * is set or tapped.
     */
    private int selectedAnswer = -1;
    private AnswerSelectListener answerListener;

    void setAnswerListener(AnswerSelectListener answerListener) {
        this.answerListener = answerListener;
    }

    void setQuestion(int sectionIndex, int questionId, int size, int selectedAnswer) {
        this.sectionIndex = sectionIndex;
        this.questionId = questionId;
        this.size = size;
        this.selectedAnswer = selectedAnswer;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        // Cells show 0 to size-1. With size 5 and selectedAnswer 2, cells "0" to "4" appear and
        // "2" is selected.
        holder.option.setText(String.valueOf(position));
        holder.option.setSelected(position == selectedAnswer);
        holder.option.setOnClickListener(v -> {
            // The position is read from the holder when the tap happens, not the position captured
            // at bind time.
            int answer = holder.getBindingAdapterPosition();
            selectedAnswer = answer;
            notifyDataSetChanged();
            answerListener.onAnswer(sectionIndex, questionId, answer);
        });
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView option;

        OptionHolder(TextView option) {
            super(option);
            this.option = option;
        }
    }

    interface AnswerSelectListener {
        void onAnswer(int qIndex, int qId, int answerId);
    }
}
