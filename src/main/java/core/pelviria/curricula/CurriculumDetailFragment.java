/*
 * Shows one curriculum's details and sends the user's actions back to a CurriculumViewModel shared
 * with the host activity. onAttach gets the view model, onCreateView inflates the layout, and
 * bindViews caches every widget, sets its translated label and starts in a loading state.
 * onViewCreated then observes five LiveData streams: curriculumDetails drives renderCurriculum,
 * which sets each section's visibility; sectionData and blocksData patch progress figures and page
 * in steps; statusData and enrolledData end the enroll and drop-out requests. Progress updates are
 * also sent as a local broadcast. Report and certificate downloads wait for a runtime permission
 * through two result launchers, with the pending URL or certificate kept in fields until the grant
 * arrives.
 */
package core.pelviria.curricula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.curriculum.AssetsAdapter;
import app.curriculum.CertificateInfo;
import app.curriculum.CurriculumDetails;
import app.curriculum.CurriculumItem;
import app.curriculum.CurriculumPage;
import app.curriculum.CurriculumProgress;
import app.curriculum.LoadingState;

import app.profile.ProfileLauncher;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import ta.Analytics;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;

import miraro.pelviria.R;

import tb.CertificatesDialog;

/**
 * Acts as the listener for three collaborators: instructor rows, the certificates dialog and alert
 * dialogs, whose clicks are ignored here.
 */
public class CurriculumDetailFragment extends CategoryFragment
        implements InstructorsAdapter.InstructorListener,
        CertificatesDialog.CertificatesListener,
        AlertDialogFragment.AlertClickListener {

    /**
     * Visible from bindViews until one of the observers reports that loading has ended, and shown
     * again while a drop-out request runs.
     */
    private ProgressBar loadingProgress;
    private RelativeLayout contentLayout;
    private LinearLayout detailsLayout;

    private LinearLayout progressLayout;
    private TextView progressLabel;
    private ProgressBar progressBar;
    private TextView progressPercent;

    private LinearLayout requiredLayout;
    private TextView requiredValue, requiredLabel;
    private LinearLayout dueDateLayout;
    private TextView dueDateLabel;
    private TextView dueDateValue;
    private ImageView statusIcon;

    private LinearLayout timeSpentLayout;
    private TextView timeSpentLabel;
    private TextView timeSpentValue;

    private LinearLayout instructorsLayout;
    private TextView instructorsLabel;
    private RecyclerView instructorsList;

    private RelativeLayout completedTimesLayout;
    private TextView completedTimesLabel;
    private TextView completedTimesValue;
    private Button certificatesButton;

    private LinearLayout coursesLayout;
    private TextView coursesLabel;
    private TextView coursesValue;
    private LinearLayout supplementalLayout;
    private TextView supplementalLabel;
    private TextView supplementalValue;
    private LinearLayout eventsLayout;
    private TextView eventsLabel;
    private TextView eventsValue;
    private LinearLayout pollsLayout;
    private TextView pollsLabel;
    private TextView pollsValue;

    private LinearLayout categoryLayout;
    private TextView categoryLabel;
    private TextView categoryValue;
    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;
    private TextView descriptionValue;

    private LinearLayout dropOutLayout;
    private TextView dropOutLabel;
    private TextView dropOutMessage;
    private LinearLayout dropOutButtonLayout;
    private TextView dropOutButtonLabel;

    private CardView enrollCard;

    private Button enrollButton;

    private RecyclerView assetsList;

    private RecyclerView stepsList;
    /**
     * Passed to stepsAdapter and refilled in place by the blocksData observer, followed by
     * notifyDataSetChanged. The load-more callback in bindViews reads its size and last element,
     * so it must hold every step shown.
     */
    private ArrayList<CurriculumItem> steps;
    private CurriculumAdapter stepsAdapter;

    private LinearLayout downloadReportLayout;
    private TextView downloadReportTitle;
    private TextView downloadReportDescription;
    private LinearLayout downloadButtonLayout;
    private TextView downloadButtonLabel;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private CurriculumViewModel viewModel;
    /**
     * Both launchers are registered in field initializers, so registration happens while the
     * fragment is constructed, before it is created, as AndroidX requires.
     */
    private ActivityResultLauncher<String> certificatePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::handleCertificatePermission);
    private ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::handleReportPermission);
    /**
     * Set by renderCurriculum only when the details carry a non-empty URL. It is read later by
     * showDownloadStarted, which may run from the permission callback after renderCurriculum has
     * returned.
     */
    private String downloadUrl;
    /**
     * Holds the certificate chosen in the dialog while the permission request is pending. It is
     * cleared once the download has been started.
     */
    private CertificateInfo pendingCertificate;

    private void downloadCertificate(CertificateInfo certificate) {
        // The file is named from the certificate date reformatted to yyyy-MM-dd, with the pdf
        // extension.
        AppUtils.downloadFile(getContext(), certificate.getUrl(), DateUtils.reformat(certificate.getDate(), "yyyy-MM-dd"), "pdf",true);
    }

    private void downloadPendingCertificate() {
        // Expects pendingCertificate to be set, as onCertificateSelected does before either path
        // that reaches here. It is reset afterwards so that a later grant cannot download the same
        // certificate again.
        downloadCertificate(pendingCertificate);
        pendingCertificate = null;
    }

    private void downloadFile(String url) {
        // The report file takes the view model's search text as its name.
        AppUtils.downloadFile(getContext(), url, viewModel.getSearchText(),
                "pdf",true);
    }

    private void showDownloadStarted() {
        // Starts the download before the confirmation dialog appears. Both the immediate path
        // (permission already held) and the grant callback arrive here, and both use the cached
        // downloadUrl.
        downloadFile(downloadUrl);

        String message =
                AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        String okButton = AppUtils.translate("OK");
        showDialog(new AlertDialogFragment.Builder().setMessage(message)
                .setOkText(okButton)
                .setTargetId("PelviriaAlertDialogFragment")
                .build());
    }

    /**
     * Must run before any observer fires, because renderCurriculum and the observers use these
     * fields; onCreateView calls it before onViewCreated registers the observers. Content starts
     * hidden behind the spinner.
     */
    private void bindViews(View view) {
        loadingProgress = view.findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.VISIBLE);

        contentLayout = view.findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.GONE);

        detailsLayout = view.findViewById(R.id.detailsLayout);

        progressLayout = view.findViewById(R.id.progressLayout);
        progressLabel = view.findViewById(R.id.progressLabel);
        progressLabel.setText(AppUtils.translate("Progress:"));

        progressBar = view.findViewById(R.id.progressBar);
        // Bar and percent text start at zero until the first progress data arrives.
        progressBar.setProgress(0);

        progressPercent = view.findViewById(R.id.progressPercent);
        progressPercent.setText("0%");

        requiredLayout = view.findViewById(R.id.requiredLayout);
        requiredValue = view.findViewById(R.id.requiredValue);
        requiredLabel = view.findViewById(R.id.requiredLabel);
        requiredLabel.setText(AppUtils.translate("Required"));

        dueDateLayout = view.findViewById(R.id.dueDateLayout);
        dueDateLabel = view.findViewById(R.id.dueDateLabel);
        dueDateLabel.setText(AppUtils.translate("Due Date:"));
        dueDateValue = view.findViewById(R.id.dueDateValue);
        statusIcon = view.findViewById(R.id.statusIcon);

        timeSpentLayout = view.findViewById(R.id.timeSpentLayout);
        timeSpentLabel = view.findViewById(R.id.timeSpentLabel);
        timeSpentLabel.setText(AppUtils.translate("You have spent:"));
        timeSpentValue = view.findViewById(R.id.timeSpentValue);

        instructorsLayout = view.findViewById(R.id.instructorsLayout);
        instructorsLabel = view.findViewById(R.id.instructorsLabel);
        instructorsLabel.setText(AppUtils.translate("Instructors"));
        instructorsList = view.findViewById(R.id.instructorsList);

        completedTimesLayout = view.findViewById(R.id.completedTimesLayout);
        completedTimesLabel = view.findViewById(R.id.completedTimesLabel);
        completedTimesLabel.setText(AppUtils.translate("Completed times:"));
        completedTimesValue = view.findViewById(R.id.completedTimesValue);
        certificatesButton = view.findViewById(R.id.certificatesButton);
        certificatesButton.setText(AppUtils.translate("View Certificates"));

        coursesLayout = view.findViewById(R.id.coursesLayout);
        coursesLabel = view.findViewById(R.id.coursesLabel);
        coursesLabel.setText(AppUtils.translate("Courses:"));
        coursesValue = view.findViewById(R.id.coursesValue);
        supplementalLayout = view.findViewById(R.id.supplementalLayout);
        supplementalLabel = view.findViewById(R.id.supplementalLabel);
        supplementalLabel.setText(AppUtils.translate("Supplemental material:"));
        supplementalValue = view.findViewById(R.id.supplementalValue);
        eventsLayout = view.findViewById(R.id.eventsLayout);
        eventsLabel = view.findViewById(R.id.eventsLabel);
        eventsLabel.setText(AppUtils.translate("Events:"));
        eventsValue = view.findViewById(R.id.eventsValue);
        pollsLayout = view.findViewById(R.id.pollsLayout);
        pollsLabel = view.findViewById(R.id.pollsLabel);
        pollsLabel.setText(AppUtils.translate("Polls:"));
        pollsValue = view.findViewById(R.id.pollsValue);

        categoryLayout = view.findViewById(R.id.categoryLayout);
        categoryLabel = view.findViewById(R.id.categoryLabel);
        categoryLabel.setText(AppUtils.translate("Category"));
        categoryValue = view.findViewById(R.id.categoryValue);
        descriptionLayout = view.findViewById(R.id.descriptionLayout);
        descriptionLabel = view.findViewById(R.id.descriptionLabel);
        descriptionLabel.setText(AppUtils.translate("Description"));
        descriptionValue = view.findViewById(R.id.descriptionValue);

        dropOutLayout = view.findViewById(R.id.dropOutLayout);
        dropOutLabel = view.findViewById(R.id.dropOutLabel);
        dropOutLabel.setText(AppUtils.translate("Drop out"));
        dropOutMessage = view.findViewById(R.id.dropOutMessage);
        dropOutMessage.setText(
                AppUtils.translate("You will lose access to the steps. Progress will be kept. Continue?"));
        dropOutButtonLayout = view.findViewById(R.id.dropOutButtonLayout);
        dropOutButtonLabel = view.findViewById(R.id.dropOutButtonLabel);
        dropOutButtonLabel.setText(AppUtils.translate("Drop out"));

        enrollCard = view.findViewById(R.id.enrollCard);
        enrollButton = view.findViewById(R.id.enrollButton);
        enrollButton.setText(AppUtils.translate("Enroll"));

        assetsList = view.findViewById(R.id.assetsList);

        // The next page of steps starts after the steps shown, with the last one's locked state
        // and progress (see loadBlocks).
        steps = new ArrayList<>();
        stepsList = view.findViewById(R.id.stepsList);
        stepsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The callback asks for the next page from offset steps.size(). It carries the last step's
        // locked state and progress, so it may run only once steps holds at least one item.
        stepsAdapter = new CurriculumAdapter(stepsList, steps, () -> viewModel.loadBlocks(steps.size(),
                steps.get(steps.size() - 1).isLocked(), steps.get(steps.size() - 1).getProgress()), null, false, false);
        stepsList.setAdapter(stepsAdapter);

        downloadReportLayout = view.findViewById(R.id.downloadReportLayout);
        downloadReportTitle = view.findViewById(R.id.downloadReportTitle);
        downloadReportTitle.setText(AppUtils.translate("Download report"));
        downloadReportDescription = view.findViewById(R.id.downloadReportDescription);
        downloadReportDescription.setText(
                AppUtils.translate("Download the outline of this learning path in a PDF"));
        downloadButtonLayout = view.findViewById(R.id.downloadButtonLayout);
        downloadButtonLabel = view.findViewById(R.id.downloadButtonLabel);
        downloadButtonLabel.setText(AppUtils.translate("Download"));

        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyText = view.findViewById(R.id.emptyText);
        emptyText.setText(AppUtils.translate("No data to show"));
    }

    /**
     * On denial nothing is downloaded, and pendingCertificate stays set until the next selection
     * overwrites it.
     */
    private void handleCertificatePermission(Boolean granted) {
        if (granted) {
            downloadPendingCertificate();
        }
    }

    /**
     * A denial drops the request with no message; downloadUrl stays cached for the next tap.
     */
    private void handleReportPermission(Boolean granted) {
        if (!granted) {
            return;
        }

        showDownloadStarted();
    }

    /**
     * The arguments bundle is empty; which curriculum is shown comes from the activity-scoped view
     * model, not from the arguments.
     */
    public static CurriculumDetailFragment newInstance() {
        CurriculumDetailFragment fragment = new CurriculumDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Most blocks below set both the shown and the hidden state, so a later render with different
     * data does not leave sections from the previous one.
     */
    private void renderCurriculum(CurriculumDetails data) {
        // No details: hide the content and show the empty state
        if (data == null) {
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The completion event is logged each time details render with progress exactly 100, not
        // only on the first. Its author id comes from data.getAuthor().
        if (data.getProgress() == 100) {
            Bundle bundle = new Bundle();
            bundle.putString("asset_name", viewModel.getSearchText());
            bundle.putLong("asset_id", viewModel.getCurriculumId());
            bundle.putLong("asset_author", data.getAuthor().getId());
            Analytics.logEvent("trainingPlan_complete", bundle);
        }
        // The broadcast goes out before any widget changes, using the progress and total time from
        // the details.
        sendProgressBroadcast(data.getProgress(), data.getTotalTimeString());
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);

        // Completion by an admin overrides enrollment: the row shows with the bar hidden and a
        // fixed text in place of a percentage.
        if (data.isCompletedByAdmin()) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressPercent.setText(AppUtils.translate("100% completed by \u0391dmin"));
        } else {
            if (data.isEnrolled()) {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Fractional progress is cut off, not rounded: 66.7 sets the bar to 66 and the
                // text to "66%".
                progressBar.setProgress((int) data.getProgress());
                progressPercent.setText((int) data.getProgress() + "%");
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }

        // Due date / required block is only shown to enrolled users
        if ((AppUtils.nullIfEmpty(data.getDueDate()) != null && !data.getDueDate()
                .equalsIgnoreCase("0")) || data.isRequired()) {
            if (data.isEnrolled()) {
                dueDateLayout.setVisibility(View.VISIBLE);

                // The icon is chosen in this order: required, then completed, then due. A required
                // curriculum that is also completed still gets the required icon.
                if (data.isRequired()) {
                    requiredLayout.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.requiredStatusIcon));
                } else {
                    if (data.isCompleted()) {
                        requiredLayout.setVisibility(View.GONE);
                        statusIcon.setImageDrawable(
                                ContextCompat.getDrawable(getContext(), R.drawable.completedStatusIcon));
                    } else {
                        requiredLayout.setVisibility(View.GONE);
                        statusIcon.setImageDrawable(
                                ContextCompat.getDrawable(getContext(), R.drawable.dueStatusIcon));
                    }
                }

                // Same due-date test as above. A required curriculum with no date keeps
                // requiredLayout visible but hides the date label, the date value and
                // requiredValue.
                if (AppUtils.nullIfEmpty(data.getDueDate()) != null && !data.getDueDate()
                        .equalsIgnoreCase("0")) {
                    if (data.isRequired()) {
                        requiredValue.setVisibility(View.VISIBLE);
                    } else {
                        requiredValue.setVisibility(View.GONE);
                    }
                    dueDateValue.setVisibility(View.VISIBLE);
                    dueDateLabel.setVisibility(View.VISIBLE);
                    dueDateValue.setText(DateUtils.formatDate(data.getDueDate()));
                    // Label and value share one color so the date reads as a single unit.
                    int color = ContextCompat.getColor(getContext(), R.color.dueDateColor);
                    dueDateLabel.setTextColor(color);
                    dueDateValue.setTextColor(color);
                } else {
                    dueDateValue.setVisibility(View.GONE);
                    dueDateLabel.setVisibility(View.GONE);
                    requiredValue.setVisibility(View.GONE);
                }
            } else {
                dueDateLayout.setVisibility(View.GONE);
            }
        } else {
            dueDateLayout.setVisibility(View.GONE);
        }

        if (!data.getInstructors()
                .isEmpty()) {
            instructorsLayout.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are built on every render. The fragment is passed
            // as the adapter's listener.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            instructorsList.setLayoutManager(layoutManager);
            InstructorsAdapter instructorsAdapter = new InstructorsAdapter(this, data.getInstructors());
            instructorsList.setAdapter(instructorsAdapter);
        } else {
            instructorsLayout.setVisibility(View.GONE);
        }

        // Time spent shows only for enrolled users whose total time string is non-empty.
        if (AppUtils.nullIfEmpty(data.getTotalTimeString()) != null && data.isEnrolled()) {
            timeSpentLayout.setVisibility(View.VISIBLE);
            timeSpentValue.setText(data.getTotalTimeString());
        } else {
            timeSpentLayout.setVisibility(View.GONE);
        }

        // Zero completions hide the whole row; otherwise the count is shown as plain digits.
        if (data.getTotalCompletions() == 0) {
            completedTimesLayout.setVisibility(View.GONE);
        } else {
            completedTimesLayout.setVisibility(View.VISIBLE);
            completedTimesValue.setText(String.valueOf(data.getTotalCompletions()));
        }
        // The certificates button needs both the certificates flag and at least one completion, so
        // certificates without a completion keep it hidden.
        if (data.hasCertificates() && data.getTotalCompletions() > 0) {
            certificatesButton.setVisibility(View.VISIBLE);
            certificatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCertificates();
                }
            });
        } else {
            certificatesButton.setVisibility(View.GONE);
        }

        // This block and the three after it share one rule: a count of zero hides its row, and any
        // other count is shown as digits.
        if (data.getCoursesCount() == 0) {
            coursesLayout.setVisibility(View.GONE);
        } else {
            coursesLayout.setVisibility(View.VISIBLE);
            coursesValue.setText(String.valueOf(data.getCoursesCount()));
        }

        if (data.getSupplementalCount() == 0) {
            supplementalLayout.setVisibility(View.GONE);
        } else {
            supplementalLayout.setVisibility(View.VISIBLE);
            supplementalValue.setText(String.valueOf(data.getSupplementalCount()));
        }

        if (data.getEventsCount() == 0) {
            eventsLayout.setVisibility(View.GONE);
        } else {
            eventsLayout.setVisibility(View.VISIBLE);
            eventsValue.setText(String.valueOf(data.getEventsCount()));
        }

        if (data.getPollsCount() == 0) {
            pollsLayout.setVisibility(View.GONE);
        } else {
            pollsLayout.setVisibility(View.VISIBLE);
            pollsValue.setText(String.valueOf(data.getPollsCount()));
        }

        if (AppUtils.nullIfEmpty(data.getCategory()) == null) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
            categoryValue.setText(data.getCategory());
        }

        if (AppUtils.nullIfEmpty(data.getDescription()) == null) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            // The description is rendered as HTML markup, not as plain text.
            AppUtils.setHtmlText(descriptionValue, data.getDescription());
        }

        // The enroll card shows for anyone not enrolled or still awaiting approval. Only an
        // enrolled and approved user has it hidden.
        if (data.isEnrolled() && !data.isPendingApproval()) {
            enrollCard.setVisibility(View.GONE);
        } else {
            enrollCard.setVisibility(View.VISIBLE);
        }

        // While approval is pending the button is disabled and gets no listener. In the enrolled
        // and approved case the button is left as it was, since its card is hidden.
        if (data.isPendingApproval()) {
            enrollButton.setText(AppUtils.translate("Pending Approval"));
            enrollButton.setEnabled(false);
        } else {
            if (!data.isEnrolled()) {
                enrollButton.setText(AppUtils.translate("Enroll"));
                enrollButton.setEnabled(true);
                enrollButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button blocks repeat taps. The statusData observer enables
                        // it again once loading ends, whether or not the request failed.
                        enrollButton.setEnabled(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("asset_name", viewModel.getSearchText());
                        bundle.putLong("asset_id", viewModel.getCurriculumId());
                        bundle.putLong("asset_author", data.getAuthor().getId());
                        Analytics.logEvent("trainingPlan_enroll", bundle);
                        // The enroll request goes through loadStatus, and its outcome arrives on
                        // statusData.
                        viewModel.loadStatus();
                    }
                });
            }
        }

        if (data.canDropOut()) {
            dropOutLayout.setVisibility(View.VISIBLE);
            dropOutButtonLayout.setEnabled(true);
            dropOutButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spinner on and button off until the enrolledData observer hears back from
                    // loadEnrolled.
                    loadingProgress.setVisibility(View.VISIBLE);
                    dropOutButtonLayout.setEnabled(false);
                    viewModel.loadEnrolled();
                }
            });

        } else {
            dropOutLayout.setVisibility(View.GONE);
            // The button is disabled as well as hidden, so a stale listener from an earlier render
            // cannot fire.
            dropOutButtonLayout.setEnabled(false);
        }

        // An empty asset list hides the list. Otherwise a new adapter is built from the assets
        // each time.
        if (data.getAssets().isEmpty()) {
            assetsList.setVisibility(View.GONE);
        } else {
            assetsList.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            assetsList.setLayoutManager(layoutManager);
            AssetsAdapter assetsAdapter = new AssetsAdapter(data.getAssets());
            assetsList.setAdapter(assetsAdapter);
        }

        if (AppUtils.nullIfEmpty(data.getDownloadUrl()) == null) {
            downloadReportLayout.setVisibility(View.GONE);
        } else {
            // The URL is cached so the permission callback can still start the download after this
            // render has finished.
            downloadUrl = data.getDownloadUrl();
            downloadReportLayout.setVisibility(View.VISIBLE);
            downloadButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkPermission returns true, the download starts at once. Otherwise it
                    // is left to handleReportPermission, the callback of the launcher passed in.
                    if (PermissionUtils.checkPermission(CurriculumDetailFragment.this, downloadPermissionLauncher, 1)) {
                        showDownloadStarted();
                    }
                }
            });
        }
    }

    // Notifies the curricula list about the new progress of this curriculum
    private void sendProgressBroadcast(double progress, String totalTime) {
        // The curriculum id is narrowed to int and the progress to float. getActivity is used as
        // is, so the fragment must still be attached when this is called.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress")
                .putExtra("curriculumId", (int) viewModel.getCurriculumId())
                .putExtra("curriculumProgress", (float) progress)
                .putExtra("curriculumTotalTime", totalTime));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the activity, so the curriculum id, search text and loaded data are shared
        // with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not applied against
        // container.
        View root = inflater.inflate(R.layout.fragmentCurriculumDetail, null);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every observer is bound to the view lifecycle. When the view is recreated they subscribe
        // again, and LiveData delivers the latest value to each of them.
        viewModel.statusData.observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState data) {
                // When loading ends, the enroll button is enabled on every outcome. An error is
                // shown only when the status carries a non-empty message.
                loadingProgress.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
                if (!data.isLoading()) {
                    enrollButton.setEnabled(true);
                    if (AppUtils.nullIfEmpty(data.getErrorMessage()) != null) {
                        AppUtils.showError(getActivity());
                    }
                }
            }
        });
        viewModel.enrolledData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // A null result means failure and shows an error. Any non-null value, true or
                // false, only clears the spinner and enables the drop-out button again.
                loadingProgress.setVisibility(View.GONE);
                dropOutButtonLayout.setEnabled(true);
                if (success == null) {
                    AppUtils.showError(getActivity());
                }
            }
        });

        viewModel.curriculumDetails.observe(getViewLifecycleOwner(), new Observer<CurriculumDetails>() {
            @Override
            public void onChanged(CurriculumDetails data) {
                // A null value shows an error and the empty state at once, without waiting for a
                // loading flag.
                if (data == null) {
                    AppUtils.showError(getActivity());
                    renderCurriculum(null);
                    return;
                }
                loadingProgress.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
                if (!data.isLoading()) {
                    // Only status 200 renders the details. Every other status shows the generic
                    // error and the empty state, whether or not a message is present.
                    if (data.getStatusCode() == 200) {
                        renderCurriculum(data);
                    } else if (AppUtils.nullIfEmpty(data.getErrorMessage()) != null) {
                        AppUtils.showError(getActivity());
                        renderCurriculum(null);
                    } else {
                        AppUtils.showError(getActivity());
                        renderCurriculum(null);
                    }
                }
            }
        });
        viewModel.sectionData.observe(getViewLifecycleOwner(), new Observer<CurriculumProgress>() {
            @Override
            public void onChanged(CurriculumProgress data) {
                // Updates progress, time and completions without a full render. It shows these
                // rows but never hides them, so rows hidden by renderCurriculum come back only
                // when this data has values for them.
                if (data == null) return;

                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) data.getProgress());
                progressPercent.setText((int) data.getProgress() + "%");
                if (AppUtils.nullIfEmpty(data.getTotalTimeString()) != null) {
                    timeSpentLayout.setVisibility(View.VISIBLE);
                    timeSpentValue.setText(data.getTotalTimeString());
                }
                if (data.getTotalCompletions() > 0) {
                    completedTimesLayout.setVisibility(View.VISIBLE);
                    completedTimesValue.setText(String.valueOf(data.getTotalCompletions()));
                }
                sendProgressBroadcast(data.getProgress(), data.getTotalTimeString());
            }
        });

        viewModel.blocksData.observe(getViewLifecycleOwner(), new Observer<CurriculumPage>() {
            @Override
            public void onChanged(CurriculumPage data) {
                if (data == null) return;
                if (!data.isLoading()) {
                    // A progress of 0 leaves the bar and text as they were, yet the broadcast
                    // below still sends 0. Likewise a completion count of 0 leaves the shown count
                    // unchanged.
                    if (data.getProgress() > 0) {
                        progressBar.setProgress((int) data.getProgress());
                        progressPercent.setText((int) data.getProgress() + "%");
                    }
                    if (data.getCompletedTimes() > 0) {
                        completedTimesValue.setText(String.valueOf(data.getCompletedTimes()));
                    }
                    sendProgressBroadcast(data.getProgress(), data.getTotalTime());
                    // data holds every step loaded so far; a page that adds none ends the paging.
                    stepsAdapter.removeLoadingFooter();
                    // Replacement happens only when the list grows. For example, if 10 steps are
                    // shown and a page with 10 sections arrives, paging is paused instead.
                    if (data.getSections().size() > steps.size()) {
                        steps.clear();
                        steps.addAll(data.getSections());
                        stepsAdapter.notifyDataSetChanged();
                    } else {
                        stepsAdapter.pauseLoading();
                    }
                }
            }
        });
    }

    /**
     * The dialog reports the chosen certificate through onCertificateSelected.
     */
    public void openCertificates() {
        showDialog(CertificatesDialog.newInstance());
    }

    @Override
    public void onCertificateSelected(CertificateInfo certificate) {
        // Stored before the permission check so that handleCertificatePermission can find it if
        // the grant comes later.
        pendingCertificate = certificate;

        if (PermissionUtils.checkPermission(this, certificatePermissionLauncher, 1)) {
            downloadPendingCertificate();
        }
    }

    @Override
    public void onLearningTimeUpdated(long learningTime) {
        // Opens the profile screen and passes it the learning time that was reported.
        ProfileLauncher.openProfile(getContext(), learningTime);
    }

    @Override
    public void onAlertClick(String s, boolean b, Serializable serializable) {
    }
}
