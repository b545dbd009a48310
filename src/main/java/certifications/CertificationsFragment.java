/*
 * Displays a CertificationPage: a header with a title and image, a vertical list of
 * certifications, and an optional show-more button that opens the full certifications screen. All
 * data comes from a Serializable CertificationsState. newInstance passes it in the arguments, and
 * onSaveInstanceState writes it back to the saved bundle. onCreate must restore it before
 * onCreateView builds the views. Tapping a row records the certification, asks PermissionUtils for
 * permission through an activity-result launcher, and downloads the certification's file as a PDF
 * once permission is available.
 */
package certifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.profile.Activity_Certifications;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;

import miraro.pelviria.R;

public class CertificationsFragment extends CategoryFragment implements CertificationAdapter.CertificationListener {

    /**
     * Set in onCreate and read by setupViews; it stays null until restoreState runs.
     */
    private CertificationsState state;

    private ImageView headerImage;
    private TextView headerTitle;

    private FrameLayout showMoreView;
    private TextView showMoreTitle;

    private RecyclerView recyclerView;
    private CertificationAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Kept in a field and saved with the state because the download may start only later, when the
     * permission result arrives, possibly after the fragment has been recreated.
     */
    private Certification selectedCertification;

    private CertificationsFragment self;

    /**
     * Registered while the fragment is being constructed, because registerForActivityResult must
     * be called before the fragment is created; the boolean result goes to onPermissionResult.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));

    private void downloadCertification(Certification certification) {
        // Downloads from the certification's file URL, names the file after the certification and
        // uses the pdf extension.
        AppUtils.downloadFile(getContext(), certification.getFileUrl(), certification.getName(), "pdf", true);
    }

    private void onPermissionResult(Boolean isGranted) {
        // A denied permission ends the flow with no download and no message.
        if (!isGranted) {
            return;
        }

        downloadCertification(selectedCertification);
    }

    /**
     * Accepts either the arguments bundle or a saved-instance bundle, since both store the state
     * under the key "state". The arguments never contain selectedCertification, so it stays null
     * on first creation.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (CertificationsState) savedInstanceState.getSerializable("state");
        selectedCertification = (Certification) savedInstanceState.getSerializable("selectedCertification");
    }

    /**
     * Any exception while wiring the views, for example a null state, is logged and leaves the
     * remaining views unset; the fragment still returns its inflated layout.
     */
    private void setupViews(View view) {
        try {
            Context context = getContext();

            recyclerView = view.findViewById(R.id.recyclerView);
            // The adapter shares the page's list, and the fragment itself is the click listener.
            adapter = new CertificationAdapter(context, state.page.getCertifications(), self);
            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            // Six dp of spacing, converted to pixels for the current display.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            headerTitle = view.findViewById(R.id.headerTitleView);
            headerTitle.setText(state.page.getTitle());
            headerTitle.setTypeface(AppUtils.typeface, Typeface.BOLD);

            showMoreTitle = view.findViewById(R.id.showMoreTitleView);

            showMoreView = view.findViewById(R.id.showMoreView);
            showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // directly open the Certifications page on click of the button
                    Intent intent = new Intent(getActivity(), Activity_Certifications.class);
                    // The opened screen receives type 0 and an empty list, not the certifications
                    // shown here.
                    intent.putExtra("type", 0);
                    intent.putExtra("certifications", new ArrayList());
                    startActivity(intent);
                }
            });

            if (state.page.hasShowMore()) {
                showMoreView.setVisibility(View.VISIBLE);
                showMoreTitle.setText(state.page.getShowMoreTitle());
            } else {
                showMoreView.setVisibility(View.GONE);
            }

            // Theme id 6 selects the alternate text colour and show-more background; every other
            // theme id uses the default pair.
            if (AppUtils.getThemeId(Application_Pelviria.getInstance()) == 6) {
                showMoreTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.alternateTextColor));
                showMoreView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.alternateShowMoreBackground));
            } else {
                showMoreTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                showMoreView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.showMoreBackground));
            }

            headerImage = view.findViewById(R.id.headerImageView);
            headerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headerImageDrawable));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Fragments are recreated through their no-argument constructor, so the state travels in the
     * arguments bundle, which survives recreation.
     */
    public static CertificationsFragment newInstance(CertificationsState state) {
        Bundle b = new Bundle();
        b.putSerializable("state", state);

        CertificationsFragment f = new CertificationsFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCertificationClick(Certification certification) {
        selectedCertification = certification;
        // When checkPermission returns true the download starts at once. Otherwise
        // onPermissionResult performs it after the launcher reports a grant, reading the
        // certification stored just above.
        if (PermissionUtils.checkPermission(this, permissionLauncher, 1)) {
            downloadCertification(selectedCertification);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // On first creation the state comes from getArguments; after recreation the saved bundle
        // holds the latest copy written by onSaveInstanceState.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so layout parameters on the layout's root element are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.certificationsFragment, null);
        setupViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving both values lets restoreState rebuild the page and a pending download after
        // recreation.
        outState.putSerializable("state", state);
        outState.putSerializable("selectedCertification", (Serializable) selectedCertification);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds everything the fragment needs to redraw. It is Serializable for bundles, so the
     * CertificationPage it holds must be serializable as well.
     */
    public static class CertificationsState implements Serializable {
        final long userId;
        final long companyId;
        final CertificationPage page;

        public CertificationsState(long userId, long companyId, CertificationPage page) {
            this.userId = userId;
            this.companyId = companyId;
            this.page = page;
        }
    }

    /**
     * Adds vertical gaps between list rows.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The first row gets the gap above and below, and every later row gets it only below,
            // so gaps never double. With 6 dp, row 0 sits 6 dp from the top and each pair of rows
            // is 6 dp apart.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = outRect.top = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
