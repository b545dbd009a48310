/*
 * Builds the academy administration menu screen. When the view is created it starts a MenuLoadTask
 * for the current academy and shows a progress bar while the request runs. A successful response
 * is parsed into AcademyInfo and handed to a MenuAdapter, which registers this fragment as its
 * MenuListener. Taps on the menu come back as numeric ids, and each handled id is routed to a
 * private method that starts one target activity, some with extras such as the academy id. Ids the
 * switch does not list do nothing.
 */
package app.adminmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.assignments.Activity_Assignments;
import core.schoox.award_badges.Activity_AwardBadges;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.credits.Activity_CreditsDashboard;
import core.pelviria.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsManualAssessment.Activity_SelectMember;
import core.schoox.skillsTrackRequest.Activity_TrackRequests;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

import miraro.pelviria.R;

import bindings.AdminMenuFragmentBinding;

public class AdminMenuFragment extends CategoryFragment implements MenuAdapter.MenuListener {

    /**
     * Assigned in onCreateView and then read by the load callbacks, so it must be set before the
     * task starts.
     */
    AdminMenuFragmentBinding binding;
    private MenuAdapter adapter;
    /**
     * Holds null until a load succeeds, and stays null if parsing fails. openTrackRequests reads
     * its admin flag. Menu rows exist only after a successful parse, because the adapter is
     * created from this value.
     */
    private AcademyInfo menuInfo;

    public static AdminMenuFragment newInstance() {
        return new AdminMenuFragment();
    }

    /**
     * Starts the same activity as openUnassignSkills with the same "type" extra. The two differ
     * only in the "action" extra, which is the value the target activity receives.
     */
    private void openAssignSkills() {
        Intent i = new Intent(getPelviriaActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putString("type", "skills");
        b.putString("action", "assing");
        i.putExtras(b);
        startActivity(i);

    }

    private void openSelectMemberAssessment() {
        Context context = getContext();
        Intent i = new Intent(context, Activity_SelectMember.class);
        // The academy id is cast to long. Key names differ between targets ("acadId" here,
        // "academyId" for others), and each key must match what the started activity reads.
        i.putExtra("acadId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        context.startActivity(i);
    }

    private void openRequestAssessment() {
        // Several classes are named Activity_SelectMember. The import refers to the
        // manual-assessment one, so this and the other variants are named by their full package.
        Intent i = new Intent(this.getPelviriaActivity(), core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember.class);
        i.putExtra("acadId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        this.startActivity(i);
    }

    private void openSkillsPerformance() {
        Context context = getContext();
        Intent i = new Intent(context, Activity_SkillsAndJobsPerformance.class);
        i.putExtra("academyId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        context.startActivity(i);
    }

    private void openTrackRequests() {
        Context context = getContext();
        Intent i = new Intent(context, Activity_TrackRequests.class);
        i.putExtra("academyId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        // Forwards the admin flag parsed from the menu response along with the academy id.
        i.putExtra("isADMIN", menuInfo.isAdmin());
        context.startActivity(i);
    }

    private void openUnassignSkills() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putString("type", "skills");
        b.putString("action", "unassign");
        i.putExtras(b);
        this.startActivity(i);
    }

    private void openUserPerformance() {
        Context c = this.getContext();
        // Unlike the other member selectors, this one is started with no extras.
        Intent i = new Intent(c, core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember.class);
        c.startActivity(i);
    }

    private void openAwardBadges() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_AwardBadges.class);
        i.putExtra("academyId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        startActivity(i);
    }

    private void openComplianceDashboard() {
        Intent intent = new Intent(this.getPelviriaActivity(), Activity_ComplianceDashboard.class);
        this.startActivity(intent);

    }

    private void openCreditsDashboard() {
        Intent intent = new Intent(this.getPelviriaActivity(), Activity_CreditsDashboard.class);
        this.startActivity(intent);
    }

    private void openGeneralDashboard() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_GeneralDashboard.class);
        this.startActivity(i);
    }

    private void openOnboardingDashboard() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_OnBoardingDashboard.class);
        this.startActivity(i);
    }

    private void openCreditRequests() {
        // This is the credit-requests variant of Activity_SelectMember, and it is launched from
        // the host activity.
        Intent intent = new Intent(getActivity(), core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) Application_Pelviria.getInstance().getAcademy().getId());
        startActivity(intent);
    }

    private void openReviewByCycles() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_PerformanceReviewsByCycles.class);
        this.startActivity(i);
    }

    private void openReviewByEmployees() {
        Intent i = new Intent(this.getPelviriaActivity(), Activity_PerformanceReviewsByEmployees.class);
        // The screen title is passed already translated.
        i.putExtra("title", AppUtils.translate("Employees"));
        startActivity(i);
    }

    /**
     * The ids match the MenuItem2 rows built in MenuAdapter.buildItems: 2 Track Requests, 3
     * Assessments by Skills and Jobs, 4 Assessments by Team Members, 5 Perform Assessment, 6
     * Request Assessment, 8 Employees Dashboard, 9 Compliance Dashboard, 12 Pending Requests, 14
     * Award Badges, 16 and 17 Review by Cycles or Employees, 18 Credits Dashboard, 19 Assign
     * Skills and 21 Unassign Skills. Header ids never arrive here.
     */
    @Override
    public void onItemSelected(int id) {
        switch (id) {
            case 2:
                openTrackRequests();
                break;
            case 3:
                openSkillsPerformance();
                break;
            case 4:
                openUserPerformance();
                break;
            case 5:
                openSelectMemberAssessment();
                break;
            case 6:
                openRequestAssessment();
                break;
            case 8:
                openGeneralDashboard();
                break;
            case 9:
                openComplianceDashboard();
                break;
            case 12:
                openCreditRequests();
                break;
            case 14:
                openAwardBadges();
                break;
            case 16:
                openReviewByCycles();
                break;
            case 17:
                openReviewByEmployees();
                break;
            case 18:
                openCreditsDashboard();
                break;
            case 19:
                openAssignSkills();
                break;
            case 21:
                openUnassignSkills();
                break;
        }
    }

    /**
     * The adapter calls this for every header tap, expandable or not. Only header 10, the
     * non-expandable onboarding or transitions header, opens a screen. Other headers are just
     * expanded or collapsed by the adapter.
     */
    @Override
    public void onCategoryClicked(int id) {
        if (id == 10) {
            openOnboardingDashboard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.ADMIN_MENU, container, false);
        binding.setFragment(this);
        binding.menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A new request is sent each time the view is created, so recreating the view fetches the
        // menu again.
        new MenuLoadTask(Application_Pelviria.getInstance().getAcademy().getId(), new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // The list is hidden while the request runs so that only the progress bar shows.
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.menuRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                binding.progressBar.setVisibility(View.GONE);
                binding.menuRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A null parse result is reported as an error. In that case no adapter is set and
                // the list stays empty.
                menuInfo = AcademyInfo.parse(json);
                if (menuInfo == null) {
                    AppUtils.showErrorMessage(getPelviriaActivity());
                } else {
                    adapter = new MenuAdapter(menuInfo);
                    binding.menuRecycler.setAdapter(adapter);
                    // Registering the fragment lets row and header taps reach onItemSelected and
                    // onCategoryClicked.
                    adapter.setListener(AdminMenuFragment.this);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Network errors show the same generic message as a failed parse.
                AppUtils.showErrorMessage(getPelviriaActivity());
            }
        }).execute();
        return binding.getRoot();
    }

}
