/*
 * Opens the member list for one training. The training title, id and evaluation flag come from the
 * launching intent on first creation, or from the saved state after recreation. They are then
 * handed to a new MemberListFragment as its arguments. The action bar title is used only for the
 * toolbar. onSaveInstanceState writes the same four keys that onCreate reads, so a recreated
 * screen shows the same training.
 */
package core.pelviria.job_training;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import training.MemberListFragment;

import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

public class Activity_SelectMember extends PelviriaActivity {

    private boolean trainingEvaluation;
    private String trainingTitle, actionBarTitle;
    private int trainingId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitySelectMember);

        // A null bundle means a fresh launch, so the intent extras are read; these require extras
        // to be present. On recreation the values saved in onSaveInstanceState are read instead.
        if (savedInstanceState == null) {
            trainingTitle = getIntent().getExtras().getString("training_title");
            trainingId = getIntent().getExtras().getInt("training_id");
            actionBarTitle = getIntent().getExtras().getString("action_bar_title");
            trainingEvaluation = getIntent().getExtras().getBoolean("training_evaluation");
        } else {
            trainingTitle = savedInstanceState.getString("training_title");
            trainingId = savedInstanceState.getInt("training_id");
            actionBarTitle = savedInstanceState.getString("action_bar_title");
            trainingEvaluation = savedInstanceState.getBoolean("training_evaluation");
        }

        setToolbarTitle(actionBarTitle);

        // arguments for the member list fragment
        Fragment fragment = new MemberListFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("training_id", trainingId);
        bundle.putString("training_title",trainingTitle);
        bundle.putBoolean("training_evaluation",trainingEvaluation);
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace, not add, so on recreation any fragment the fragment manager restored into the
        // container is swapped for a fresh one built from the restored arguments.
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed through the back dispatcher, so any registered back
            // callbacks run just as for a hardware back press.
            case android.R.id.home:

                // back to the previous Activity
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("action_bar_title", actionBarTitle);
        outState.putString("training_title", trainingTitle);
        outState.putInt("training_id", trainingId);
        outState.putBoolean("training_evaluation", trainingEvaluation);
    }

}
