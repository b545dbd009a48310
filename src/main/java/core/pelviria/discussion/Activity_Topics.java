/*
 * Shows a TopicsFragment for the groupId passed in the intent and titles the screen by that id.
 * groupId and the create-discussion permission are saved and restored across recreation. The
 * fragment carries a tag, so a recreated activity keeps the restored instance instead of adding a
 * second one.
 */
package core.pelviria.discussion;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.AppUtils;

import app.course.TopicsFragment;

import miraro.pelviria.R;

/**
 * Shows the discussion topics of a group, or all discussions
 */
public class Activity_Topics extends PelviriaActivity {
    private int groupId;
    private boolean canCreateDiscussion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topics);

        if (savedInstanceState == null) {
            // A missing groupId extra defaults to 0, which still takes the group title below; only
            // a negative id shows "All discussions".
            groupId = getIntent().getExtras().getInt("groupId", 0);
            canCreateDiscussion = getIntent().getBooleanExtra("groupCanCreateDiscussion", false);
        } else {
            groupId = savedInstanceState.getInt("groupId");
            canCreateDiscussion = savedInstanceState.getBoolean("groupCanCreateDiscussion", false);
        }
        if (groupId >= 0) {
            //setting title
            setToolbarTitle(AppUtils.translate("Group Discussion"));
        } else {
            setToolbarTitle(AppUtils.translate("All discussions"));
        }
        // The tag lookup finds the fragment the FragmentManager restored after recreation, so a
        // new one is added only on a first launch.
        if (getSupportFragmentManager().findFragmentByTag("FragmentTopics") == null) {
            TopicsFragment topics = TopicsFragment.newInstance(0, groupId, canCreateDiscussion, false, -1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, topics, "FragmentTopics");
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the whole activity directly, unlike Back handling that could first pop
                // fragments.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        outState.putBoolean("groupCanCreateDiscussion", canCreateDiscussion);
    }
}
