/*
 * Shows the result details of one question. newInstance packs the academy id, the exam's sections,
 * the question and its zero-based position into the fragment arguments. onCreateView reads them
 * back to fill in the section name, a translated "Question n" label and the question text.
 */
package examdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import miraro.pelviria.R;

/**
 * The details of one question's result: its section, its number and its text.
 */
public class QuestionResultDetailsFragment extends Fragment {

    public static QuestionResultDetailsFragment newInstance(int academyId, ArrayList<Section> sections, Question question, int position) {
        Bundle args = new Bundle();
        args.putInt("academyId", academyId);
        args.putSerializable("sections", sections);
        args.putSerializable("question", question);
        // position is zero-based; the label adds 1, so position 0 shows "Question 1".
        args.putInt("position", position);
        QuestionResultDetailsFragment fragment = new QuestionResultDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_result_details, container, false);
        // Unchecked cast: the arguments must come from newInstance, otherwise sections or question
        // may be null and the loop below throws.
        ArrayList<Section> sections = (ArrayList<Section>) getArguments().getSerializable("sections");
        Question question = (Question) getArguments().getSerializable("question");
        // Matches the section by id; when none matches, section_name keeps its layout text, and
        // when several match, the last one wins.
        for (Section section : sections) {
            if (section.getId() == question.getSectionId()) {
                ((TextView) view.findViewById(R.id.section_name)).setText(section.getName());
            }
        }
        ((TextView) view.findViewById(R.id.question_number)).setText(AppUtils.translate("Question") + " " + (getArguments().getInt("position") + 1));
        ((TextView) view.findViewById(R.id.question_text)).setText(question.getText());
        return view;
    }
}
