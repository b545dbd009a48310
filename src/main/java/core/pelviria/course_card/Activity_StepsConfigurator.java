/*
 * Hosts the step configurator for one course. The course id comes from the intent extras on first
 * launch and from the saved state after recreation. It is then handed to StepConfiguratorFragment,
 * which fills the main container.
 */
package core.pelviria.course_card;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import miraro.pelviria.R;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

import courses.StepConfiguratorFragment;

public class Activity_StepsConfigurator extends PelviriaActivity
{

    private int courseId;

    private void showStepConfigurator()
    {
        FragmentManager manager = getSupportFragmentManager();
        StepConfiguratorFragment stepConfiguratorFragment = StepConfiguratorFragment.newInstance(courseId);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(R.id.main_container, stepConfiguratorFragment, "stepConfigurator");
        fragmentTransaction.commitNow();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps_configurator);
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            // If the extras are missing, courseId stays 0 and the fragment is created for course
            // 0.
            if (extras != null)
            {
                courseId = extras.getInt("courseId");
            }
        }
        else
        {
            courseId = savedInstanceState.getInt("courseId");
        }
        setToolbarTitle(AppUtils.translate("Step Management"));
        setupToolbarNavigation();
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
        {
            showStepConfigurator();
        }
    }

    /**
     * Saves courseId so that it is kept for the same course after recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
    }

}
