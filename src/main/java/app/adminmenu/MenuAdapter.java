/*
 * Turns an AcademyInfo into a flat RecyclerView list of section headers and their child rows.
 * buildItems adds a section only when its feature flag is on, and adds a child only when its
 * header id is in expandedIds and its own permission passes. Tapping an expandable header toggles
 * its id in expandedIds, rebuilds the whole list and refreshes it. Every tap is reported to the
 * MenuListener by numeric id, and the fragment turns that id into a screen.
 */
package app.adminmenu;

import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

import bindings.HeaderItemBinding;
import bindings.MenuItemBinding;

public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * Mixed list of HeaderItem and MenuItem2 objects in display order, rebuilt from scratch on
     * every toggle.
     */
    private List items = new ArrayList<>();
    /**
     * Ids of headers that are currently open, stored as boxed Integers.
     */
    private List expandedIds = new ArrayList<>();
    private final AcademyInfo menuData;
    private MenuListener listener;

    public MenuAdapter(AcademyInfo menuInfo) {
        // All six header ids are seeded, so every section starts expanded.
        expandedIds.add(1);
        expandedIds.add(7);
        expandedIds.add(10);
        expandedIds.add(15);
        expandedIds.add(11);
        expandedIds.add(13);
        menuData = menuInfo;
        // The list is built once here and rebuilt only when a header is toggled.
        buildItems();
    }

    /**
     * Sections appear in a fixed order. For example, with skills enabled and expanded but
     * canViewSkillsAndJobsAssessments false, the list starts with header 1, then rows 2, 4 and 5,
     * then 6, 19 and 21 where permitted.
     */
    private void buildItems() {
        items.clear();
        // A null menuData leaves the list empty, so getItemCount returns 0.
        if (menuData == null) {
            return;
        }

        if (menuData.hasSkills()) {
            items.add(new HeaderItem(1, AppUtils.translate("Skills"), R.drawable.ICON_SKILLS, true, expandedIds.contains(1)));
            if (expandedIds.contains(1)) {
                items.add(new MenuItem2(2, AppUtils.translate("Track Requests")));
                if (menuData.canViewSkillsAndJobsAssessments()) {
                    items.add(new MenuItem2(3, AppUtils.translate("Assessments by Skills and Jobs")));
                }
                items.add(new MenuItem2(4, AppUtils.translate("Assessments by Team Members")));
                items.add(new MenuItem2(5, AppUtils.translate("Perform Assessment")));
                if (menuData.canRequestAssessment()) {
                    items.add(new MenuItem2(6, AppUtils.translate("Request Assessment")));
                }
                if (menuData.canAssignSkills()) {
                    items.add(new MenuItem2(19, AppUtils.translate("Assign Skills")));
                }
                if (menuData.canUnassignSkills()) {
                    items.add(new MenuItem2(21, AppUtils.translate("Unassign Skills")));
                }
            }
        }
        if (menuData.hasReporting()) {
            items.add(new HeaderItem(7, AppUtils.translate("Reporting"), R.drawable.ICON_REPORTING, true, expandedIds.contains(7)));
            if (expandedIds.contains(7)) {
                items.add(new MenuItem2(8, AppUtils.translate("Employees Dashboard")));
                // The compliance check reads the app-wide academy rather than menuData.
                if (Application_Pelviria.getInstance().getAcademy().hasCompliance()) {
                    items.add(new MenuItem2(9, AppUtils.translate("Compliance Dashboard")));
                }
                if (menuData.hasCreditsDashboard()) {
                    items.add(new MenuItem2(18, AppUtils.translate("Credits Dashboard")));
                }
            }
        }
        if (menuData.hasOnboardingDashboard()) {
            String title;
            // Academy type 5 changes only the header title here.
            if (AppUtils.getAcademyType(Application_Pelviria.getInstance()) == 5) {
                title = AppUtils.translate("Transitions Dashboard");
            } else {
                title = AppUtils.translate("Onboarding Dashboard");
            }
            // This header is not expandable and has no children, so a tap on it only reaches
            // onCategoryClicked.
            items.add(new HeaderItem(10, title, R.drawable.ICON_ONBOARDING, false, expandedIds.contains(10)));
        }
        if (menuData.hasPerformanceReviews()) {
            // For academy type 5 the whole performance reviews section is left out, even when the
            // flag is set.
            if (AppUtils.getAcademyType(Application_Pelviria.getInstance()) != 5) {
                items.add(new HeaderItem(15, AppUtils.translate("Performance Reviews"), R.drawable.ICON_PERFORMANCE, true, expandedIds.contains(15)));
                if (expandedIds.contains(15)) {
                    if (menuData.canReviewByCycles()) {
                        items.add(new MenuItem2(16, AppUtils.translate("Review by: Cycles")));
                    }
                    if (menuData.canReviewByEmployees()) {
                        items.add(new MenuItem2(17, AppUtils.translate("Review by: Employees")));
                    }
                }
            }
        }
        if (menuData.hasCredits()) {
            items.add(new HeaderItem(11, AppUtils.translate("Credits"), R.drawable.ICON_CREDITS, true, expandedIds.contains(11)));
            if (expandedIds.contains(11)) {
                if (menuData.canViewPendingRequests()) {
                    items.add(new MenuItem2(12, AppUtils.translate("Pending Requests")));
                }
            }
        }
        if (menuData.hasGamification()) {
            items.add(new HeaderItem(13, AppUtils.translate("Gamification"), R.drawable.ICON_GAMIFICATION, true, expandedIds.contains(13)));
            if (expandedIds.contains(13)) {
                if (menuData.canAwardBadges()) {
                    items.add(new MenuItem2(14, AppUtils.translate("Award Badges")));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // HeaderItem extends MenuItem2, so the subclass check must come first. Headers get view
        // type 0 and all other rows get 1.
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            return 0;
        } else {
            return 1;
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // Both row kinds cast to MenuItem2. The holder's bind override then handles the header or
        // item layout.
        holder.bind((MenuItem2) items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type returned by getItemViewType picks the holder class, so each holder always
        // receives its own row kind.
        if (viewType == 0) {
            return new HeaderViewHolder(HeaderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        } else {
            return new ItemViewHolder(MenuItemBinding.inflate(LayoutInflater.from((parent.getContext())), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public interface MenuListener {

        void onItemSelected(int id);

        void onCategoryClicked(int id);
    }

    /**
     * Keeps the bound item in a field so that click listeners, created once per holder, read
     * whichever row the holder currently shows after recycling.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        final ViewDataBinding binding;
        MenuItem2 item;

        public BaseViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(MenuItem2 item) {
            this.item = item;
        }
    }

    class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(HeaderItemBinding binding) {
            super(binding);
            // The listener is attached once per holder. It reads the item field at click time
            // rather than capturing a row.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category callback fires before the expandable check, so non-expandable
                    // header 10 still notifies the fragment.
                    listener.onCategoryClicked(((HeaderItem) item).menuId);
                    if (!((HeaderItem) item).expandable) {
                        return;
                    }
                    // Boxing matters: remove(Object) deletes the id value, whereas remove(int)
                    // would delete by list position.
                    Integer menuId = ((HeaderItem) item).menuId;
                    if (expandedIds.contains(menuId)) {
                        expandedIds.remove(menuId);
                    } else {
                        expandedIds.add(menuId);
                    }
                    // Animates the layout change inside this header's container. The list is then
                    // rebuilt and refreshed in full, because the positions of all later rows
                    // shift.
                    TransitionManager.beginDelayedTransition(binding.container);
                    buildItems();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        void bind(MenuItem2 item) {
            bindHeader((HeaderItem) item);
        }

        /**
         * The arrow icon follows expandedIds at bind time, not the row's expanded field.
         * Non-expandable headers use INVISIBLE, which keeps the arrow's layout space.
         */
        void bindHeader(HeaderItem header) {
            super.bind(header);
            ((HeaderItemBinding) binding).title.setText(header.displayTitle);
            ((HeaderItemBinding) binding).icon.setBackgroundDrawable(ContextCompat.getDrawable(((HeaderItemBinding) binding).getRoot().getContext(), header.iconRes));
            // Open headers show the collapse icon and closed ones the expand icon.
            if (header.expandable) {
                ((HeaderItemBinding) binding).expandArrow.setVisibility(View.VISIBLE);
                ((HeaderItemBinding) binding).expandArrow.setBackgroundResource(
                        expandedIds.contains(header.menuId) ? R.drawable.ICON_COLLAPSE : R.drawable.ICON_EXPAND
                );
            } else {
                ((HeaderItemBinding) binding).expandArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    class ItemViewHolder extends BaseViewHolder {

        public ItemViewHolder(MenuItemBinding binding) {
            super(binding);
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the id of the row currently bound to this holder.
                    listener.onItemSelected(item.menuId);
                }
            });
        }

        @Override
        void bind(MenuItem2 item) {
            super.bind(item);
            ((MenuItemBinding) binding).titleView.setText(item.displayTitle);
        }
    }

    /**
     * A menu row identified by id. displayTitle is set to the same string as title.
     */
    static class MenuItem2 {

        final int menuId;
        final String title;
        final String displayTitle;

        public MenuItem2(int id, String title) {
            this.menuId = id;
            this.title = title;
            this.displayTitle = title;
        }
    }

    /**
     * A section header row. expanded is a snapshot taken when the list was built, and the icon is
     * a drawable resource id.
     */
    static class HeaderItem extends MenuItem2 {

        final int iconRes;
        final boolean expandable;
        final boolean expanded;

        public HeaderItem(int menuId, String title, int iconRes, boolean expandable, boolean expanded) {
            super(menuId, title);
            this.iconRes = iconRes;
            this.expandable = expandable;
            this.expanded = expanded;
        }
    }
}
