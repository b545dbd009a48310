package core.schoox.exams;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import examdata.Exam;
import examdata.Question;
import miraro.pelviria.R;

/**
 * The base of the exam screens: the exam of the extra "exam", one current question with Previous
 * and Next, the progress through the questions, and the list of all questions behind "See All".
 * Subclasses decide how the user moves between questions.
 */
public abstract class Activity_ExamView extends PelviriaActivity {
    protected Exam exam;
    protected boolean examFinished;
    protected boolean isVideoEnded;
    /** The side panel of a two-pane exam layout; this code has only the phone layout, so null. */
    protected View sidePanel;
    protected View toggleView, timer, listView, questionsContainer;
    protected TextView highlightText, progressOverallTitle, progressSectionIndex, nextTextbutton;
    protected RecyclerView.Adapter questionAdapter;
    private TextView questionText;
    private int currentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_view);
        exam = (Exam) getIntent().getSerializableExtra("exam");
        initViews();
    }

    protected void initViews() {
        setupToolbarNavigation();
        toggleView = findViewById(R.id.toggle_view);
        highlightText = findViewById(R.id.highlight_text);
        progressOverallTitle = findViewById(R.id.progress_overall_title);
        progressSectionIndex = findViewById(R.id.progress_section_index);
        timer = findViewById(R.id.timer);
        listView = findViewById(R.id.questions_list);
        questionsContainer = findViewById(R.id.questions_container);
        questionText = findViewById(R.id.question_text);
        nextTextbutton = findViewById(R.id.next_button);
        TextView previousButton = findViewById(R.id.previous_button);

        progressOverallTitle.setText(AppUtils.translate("Progress"));
        highlightText.setText(AppUtils.translate("See All"));
        nextTextbutton.setText(AppUtils.translate("Next"));
        previousButton.setText(AppUtils.translate("Previous"));
        nextTextbutton.setOnClickListener(v -> handleNext(true));
        previousButton.setOnClickListener(v -> handlePrevious(true));
        findViewById(R.id.see_all).setOnClickListener(v -> setQuestionMode(listView.getVisibility() == View.VISIBLE));

        // The list of all questions: a tap goes to that question.
        questionAdapter = new QuestionResultsAdapter(new ArrayList<>(), exam.getQuestions(), new QuestionResultsAdapter.Listener() {
            @Override
            public void onQuestionSelected(Question question, int position) {
                goToQuestion(position, true);
            }

            @Override
            public void onMediaClick(String type, String url) {
            }
        }, 0, false);
        ((RecyclerView) listView).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) listView).setAdapter(questionAdapter);
        if (exam.getQuestions() != null && !exam.getQuestions().isEmpty()) showQuestion();
    }

    /**
     * Makes the question at index (-1: none) the current one and shows it. Returns false: the
     * subclass still brings the user to it.
     */
    protected boolean advanceToQuestion(boolean showAnswers, boolean checkAnswer, int index) {
        if (index == -1) return false;
        currentSection = index;
        showQuestion();
        return false;
    }

    private void showQuestion() {
        questionText.setText(exam.getQuestions().get(currentSection).getText());
        progressSectionIndex.setText(AppUtils.translate("Question") + " " + (currentSection + 1) + " / " + exam.getQuestions().size());
    }

    protected void onVideoSectionEnd() {
        isVideoEnded = true;
    }

    protected boolean isAnswerProvided() {
        return exam.getQuestions().get(currentSection).getAnswer() != null;
    }

    protected int getCurrentSection() {
        return currentSection;
    }

    protected void setHighlightQuestion(boolean highlight) {
        questionsContainer.setSelected(highlight);
    }

    protected void submitExam() {
        examFinished = true;
    }

    protected abstract void resetVideoState();

    protected abstract void setQuestionMode(boolean showQuestion);

    protected abstract void handlePrevious(boolean showDialog);

    protected abstract void handleNext(boolean showDialog);

    public abstract void goToQuestion(int index, boolean updateBackground);
}
