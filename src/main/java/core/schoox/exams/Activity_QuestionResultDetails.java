package core.schoox.exams;

import android.os.Bundle;

import java.util.ArrayList;

import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;
import examdata.Question;
import examdata.QuestionResultDetailsFragment;
import examdata.Section;

/**
 * The details of one question's result on a single-pane screen (extras question, sections,
 * position): the details fragment that a two-pane screen shows beside its list.
 */
public class Activity_QuestionResultDetails extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    QuestionResultDetailsFragment.newInstance(Application_Pelviria.getInstance().getAcademy().getId(),
                            (ArrayList<Section>) extras.getSerializable("sections"), (Question) extras.getSerializable("question"),
                            extras.getInt("position")), "questionResultDetails").commit();
        }
    }
}
