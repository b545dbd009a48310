/*
 * Shows a Section as a RecyclerView list made of one header row, then one row per answer option,
 * then one row per question. setSection rebuilds the flat row list and redraws everything, and
 * each row's viewType picks its holder in onCreateViewHolder. Every question holder owns a
 * horizontal AnswerAdapter, and the choices made there travel through the shared answerListener to
 * the AnswerListener set by the caller.
 */
package core.pelviria.vignettes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

import databinding.ItemVignetteAnswerBinding;
import databinding.ItemVignetteQuestionBinding;
import databinding.ItemVignetteHeaderBinding;

public class VignetteAdapter extends RecyclerView.Adapter<VignetteAdapter.BaseHolder> {
    /**
     * A raw list of Row objects built by buildItems; RecyclerView positions index straight into
     * it.
     */
    private List items = new ArrayList<>();
    private Section section;
    private VignetteAdapter.AnswerListener listener;

    /**
     * One instance is shared by every question holder. It reads the listener field at call time,
     * so setListener may be called before or after rows are bound, but it must be called before
     * the first answer is chosen.
     */
    private final AnswerAdapter.AnswerSelectListener answerListener = new AnswerAdapter.AnswerSelectListener() {
        @Override
        public void onAnswer(int qIndex, int qId, int answerId) {
            listener.onAnswer(qIndex, qId, answerId);
        }
    };

    /**
     * Example: a section with 3 answers and 2 questions yields 6 rows. Position 0 is the header,
     * positions 1 to 3 are answer rows with index 0 to 2, and positions 4 and 5 are question rows
     * with index 0 and 1, each carrying size 3. Both lists must be non-null.
     */
    private List buildItems(Section section) {
        List items = new ArrayList<>();
        items.add(new HeaderRow(section.getIndex(), section.getName()));
        int index = 0;
        for (Section.Answer answer : (List<Section.Answer>) section.getAnswers()) {
            items.add(new AnswerRow(section.getIndex(), answer.getId(), index, answer.getName()));
            index++;
        }
        // Every question row gets the total number of answer options, which its AnswerAdapter
        // receives as size.
        int size = section.getAnswers().size();
        int qIndex = 0;
        for (Section.Question q : (List<Section.Question>) section.getQuestions()) {
            items.add(new QuestionRow(section.getIndex(), q.getId(), qIndex, q.getName(), size, q.getAnswer()));
            qIndex++;
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Row) items.get(position)).viewType;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind((Row) items.get(position));
    }

    /**
     * The view types are 0 for HeaderRow, 1 for QuestionRow and 2 for AnswerRow; any value other
     * than 0 or 1 falls to the answer layout.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        switch (i) {
            case 0:
                return new HeaderHolder(ItemVignetteHeaderBinding.inflate(from, parent, false));
            case 1:
                return new AnswerListHolder(ItemVignetteQuestionBinding.inflate(from, parent, false));
            default:
                return new AnswerHolder(ItemVignetteAnswerBinding.inflate(from, parent, false));
        }
    }

    public void setSection(Section section) {
        this.section = section;
        items = buildItems(section);
        // The whole list is replaced, so a full data-set refresh is used instead of item-level
        // notifications.
        notifyDataSetChanged();
    }

    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

    interface AnswerListener {
        void onAnswer(int qIndex, int qId, int answerId);
    }

    abstract class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Set in bind; subclasses read the typed row back from here after calling super.bind.
         */
        Row row;
        ViewDataBinding binding;

        BaseHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Row row) {
            this.row = row;
        }
    }

    class HeaderHolder extends BaseHolder {

        public HeaderHolder(ItemVignetteHeaderBinding binding) {
            super(binding);
        }

        @Override
        void bind(Row row) {
            bindHeader((HeaderRow) row);
        }

        void bindHeader(HeaderRow row) {
            super.bind(row);
            ((ItemVignetteHeaderBinding) binding).title.setText(((HeaderRow) this.row).title);
        }
    }

    class AnswerHolder extends BaseHolder {

        AnswerHolder(ItemVignetteAnswerBinding binding) {
            super(binding);
        }

        @Override
        void bind(Row row) {
            bindAnswer((AnswerRow) row);
        }

        /**
         * Shows the zero-based position, so the first answer option is labelled 0.
         */
        void bindAnswer(AnswerRow row) {
            super.bind(row);
            ((ItemVignetteAnswerBinding) binding).number.setText(String.valueOf(((AnswerRow) this.row).index));
            ((ItemVignetteAnswerBinding) binding).name.setText(((AnswerRow) this.row).text);
        }
    }

    class AnswerListHolder extends BaseHolder {

        AnswerAdapter answerAdapter;

        /**
         * The layout manager, adapter, listener and divider are set once here, and bind only
         * changes the question, so a recycled holder reuses the same AnswerAdapter.
         */
        public AnswerListHolder(ItemVignetteQuestionBinding binding) {
            super(binding);
            Context context = binding.getRoot().getContext();
            LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            binding.answers.setLayoutManager(llm);
            answerAdapter = new AnswerAdapter();
            binding.answers.setAdapter(answerAdapter);
            answerAdapter.setAnswerListener(answerListener);
            DividerItemDecoration divider = new DividerItemDecoration(context, llm.getOrientation());
            divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider));
            // Inserting the divider at decoration index 0 puts it first in the decoration chain.
            binding.answers.addItemDecoration(divider, 0);
        }

        @Override
        void bind(Row row) {
            bindQuestion((QuestionRow) row);
        }

        void bindQuestion(QuestionRow row) {
            super.bind(row);
            ((ItemVignetteQuestionBinding) binding).question.setText(row.text);
            ((ItemVignetteQuestionBinding) binding).number.setText(String.valueOf(row.index));
            // Passes the section index, the question id, the number of answer options and the
            // parsed selected answer, which is -1 when the JSON had none.
            answerAdapter.setQuestion(row.sectionIndex, row.id, ((QuestionRow) this.row).size, ((QuestionRow) this.row).selectedAnswer);
        }
    }

    /**
     * viewType is fixed by each subclass constructor and is what getItemViewType returns.
     */
    abstract class Row {

        final int sectionIndex;
        final int id;
        final int viewType;

        Row(int sectionIndex, int id, int viewType) {
            this.sectionIndex = sectionIndex;
            this.id = id;
            this.viewType = viewType;
        }
    }

    class HeaderRow extends Row {

        final String title;

        HeaderRow(int sectionIndex, String title) {
            // Header rows use id 0 and view type 0.
            super(sectionIndex, 0, 0);
            this.title = title;
        }
    }

    class AnswerRow extends Row {

        final int index;
        final String text;

        AnswerRow(int sectionIndex, int id, int index, String text) {
            super(sectionIndex, id, 2);
            this.index = index;
            this.text = text;
        }
    }

    class QuestionRow extends Row {

        final int index;
        final String text;
        final int size;
        int selectedAnswer;

        public QuestionRow(int sectionIndex, int id, int index, String text, int size, int selectedAnswer) {
            super(sectionIndex, id, 1);
            this.index = index;
            this.text = text;
            this.size = size;
            this.selectedAnswer = selectedAnswer;
        }
    }
}
