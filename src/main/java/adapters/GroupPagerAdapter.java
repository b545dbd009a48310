/*
 * Supplies a two-tab pager for a group: position 0 is the group's own tab, built from the group's
 * info id and the posting right, and position 1 is the members list. FragmentPagerAdapter keeps
 * the fragments it makes in the FragmentManager under a tag built from the pager's view id and the
 * item id. So instantiateItem refreshes a reused group tab's posting right, and getItemAt finds a
 * tab by rebuilding that tag.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.pelviria.groups.GroupModel;
import core.pelviria.groups.GroupTabFragment;
import core.pelviria.groups.MembersFragment;
import core.pelviria.utils.AppUtils;

/**
 * The group card's tabs: the group (GroupTabFragment) and its Members (MembersFragment).
 */
public class GroupPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final GroupModel group;
    private final boolean canPost;

    public GroupPagerAdapter(Context context, FragmentManager fragmentManager, GroupModel group, boolean canEdit, boolean canPost,
                             boolean canInvite, boolean canModerate, boolean isAdmin, boolean showWebinars, int academyId) {
        // With this behaviour only the shown tab reaches the resumed state; the other tab stays at
        // most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.group = group;
        this.canPost = canPost;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment with this tab's tag exists yet; any position other than 0
        // gives the members tab.
        return position == 0 ? GroupTabFragment.newInstance(group.getInfo().getId(), canPost) : new MembersFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A tab kept from an earlier adapter gets the group's current rights.
        if (fragment instanceof GroupTabFragment) {
            // requireArguments throws if the fragment has no arguments bundle; the value is
            // written into the bundle the fragment already holds.
            fragment.requireArguments().putBoolean("canPost", canPost);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtils.translate(position == 0 ? "Group" : "Members");
    }

    /** The tab's fragment once the pager has made it, else null. */
    public Fragment getItemAt(ViewPager pager, int position) {
        // The tag matches the one FragmentPagerAdapter gives, and getItemId returns the position
        // unless overridden, so for pager id 5 and position 1 it is "android:switcher:5:1".
        return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + getItemId(position));
    }
}
