/*
 * Provides the goal card's pages: Details and Tasks on one pane, or only Tasks when the details
 * have a pane of their own. It keeps the latest editable and deletable flags and the current
 * details fragment. Through these, refresh and instantiateItem can push the flags and listener
 * into that fragment, whether it was newly made or restored by the fragment manager. Only the
 * visible page is resumed.
 */
package core.pelviria.goalCard;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import core.pelviria.utils.AppUtils;

import goals.network.GoalTasksFragment;

/**
 * The goal card's tabs: Details (GoalCardFragment) and Tasks (GoalTasksFragment). In two panes the
 * details have their own pane, so only the tasks are a tab.
 */
public class GoalPagerAdapter extends FragmentPagerAdapter {

    private final boolean twoPane;
    private final GoalCardFragment.Listener listener;
    private boolean editable;
    private boolean deletable;
    /**
     * The details fragment last placed; null in two-pane mode, where no page is a
     * GoalCardFragment.
     */
    private GoalCardFragment details;

    public GoalPagerAdapter(Context context, FragmentManager fragmentManager, boolean twoPane, boolean editable, boolean deletable, GoalCardFragment.Listener listener) {
        // Only the shown page moves to resumed; the other stays started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.twoPane = twoPane;
        this.editable = editable;
        this.deletable = deletable;
        this.listener = listener;
    }

    /** Shows the actions the loaded goal allows on the details tab, keeping the tabs' fragments. */
    public void refresh(boolean editable, boolean deletable) {
        this.editable = editable;
        this.deletable = deletable;
        if (details != null) {
            details.setActions(editable, deletable);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is Details only on one pane; every other case is Tasks.
        if (!twoPane && position == 0) {
            return GoalCardFragment.newInstance(editable, deletable);
        }
        return GoalTasksFragment.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // The fragment manager may hand back a restored fragment without calling getItem, so the
        // listener and flags are set here every time.
        if (fragment instanceof GoalCardFragment) {
            details = (GoalCardFragment) fragment;
            details.setListener(listener);
            details.setActions(editable, deletable);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Two-pane shows only the Tasks page.
        return twoPane ? 1 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position rule as getItem.
        return AppUtils.translate(!twoPane && position == 0 ? "Details" : "Tasks");
    }
}
