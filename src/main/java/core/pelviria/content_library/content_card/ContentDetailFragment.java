/*
 * Shows the details of one content library item and lets the user mark it as a favourite, rate it,
 * copy its link, download it or delete it. onAttach gets a ContentCardViewModel scoped to the
 * activity. onCreateView finds every view and sets the translated labels, icons and click
 * handlers. onViewCreated then observes the view model's item, rating and favourite LiveData. The
 * item observer fills the rows through populateContentDetails, which also stores the item in
 * contentItem for the click handlers and result observers to read. Star taps keep a pending rating
 * that Save posts through the view model, while Download and Delete are passed on to a
 * ContentActionListener.
 */
package core.pelviria.content_library.content_card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import categories.ContentItem;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.EventTracker;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * All three result observers write to the one progressBar, so its visibility reflects whichever
 * result arrived last.
 */
public class ContentDetailFragment extends CategoryFragment {

    private NestedScrollView scrollView ;

    private RelativeLayout courseRow ;
    private RelativeLayout fileTypeRow ;
    private RelativeLayout sizeRow ;
    private RelativeLayout durationRow ;
    private RelativeLayout languageRow ;
    private RelativeLayout uploadDateRow ;
    private RelativeLayout favouriteRow ;
    private Button favouriteButton ;
    private RelativeLayout deleteRow ;
    private RelativeLayout creatorRow ;
    private RelativeLayout viewsRow ;
    private RelativeLayout yourRatingRow ;
    private RelativeLayout shareRow ;
    private RelativeLayout copyLinkRow ;

    private ImageView courseIcon ;
    private ImageView fileTypeIcon ;
    private ImageView sizeIcon ;
    private ImageView durationIcon ;
    private ImageView languageIcon ;
    private ImageView uploadDateIcon ;
    private ImageView creatorIcon ;
    private ImageView viewsIcon ;
    private ImageView ratingStar2 ;
    private ImageView ratingStar1 ;
    private ImageView yourRatingIcon ;
    private ImageView ratingStar4 ;
    private ImageView ratingStar3 ;
    private ImageView ratingStar5 ;

    private TextView courseText ;
    private TextView fileTypeLabel ;
    private TextView fileTypeValue ;
    private TextView sizeLabel ;
    private TextView sizeValue ;
    private TextView durationLabel ;
    private TextView durationValue ;
    private TextView languageLabel ;
    private TextView languageValue ;
    private TextView uploadDateLabel ;
    private TextView uploadDateValue ;
    private TextView descriptionLabel ;
    private TextView descriptionValue ;
    private TextView averageRatingLabel ;
    private TextView averageRatingValue ;
    private TextView creatorLabel ;
    private TextView creatorName ;
    private TextView viewsLabel ;
    private TextView viewsCount ;
    private TextView yourRatingLabel ;
    private TextView favouriteLabel ;
    private TextView shareLabel ;
    private TextView shareDescription ;
    private TextView downloadLabel ;
    private TextView downloadDescription ;
    private TextView deleteLabel ;
    private TextView deleteDescription ;

    private LinearLayout mainInfoLayout ;
    private LinearLayout descriptionLayout ;
    private LinearLayout ratingLayout ;
    private LinearLayout averageRatingRow ;

    private Button saveButton ;
    private Button copyLinkButton ;
    private Button downloadButton ;
    private Button deleteButton ;

    /**
     * Star count currently chosen on screen, 0 when none. Save posts this value, and
     * applyRatingState copies it into the item once the server returns a non-zero rating.
     */
    private int selectedRating = 0 ;
    /**
     * Holds the five star ImageViews in order, so index i is star i + 1. It is cleared before
     * filling so a rebuilt view does not append a second set.
     */
    private ArrayList starViews = new ArrayList<ImageView>() ;
    /**
     * Assigned only by populateContentDetails. The favourite and copy-link handlers, both result
     * observers and selectRating read it, so they rely on an item having been shown.
     */
    private ContentItem contentItem ;
    private ContentCardViewModel contentViewModel ;
    /**
     * Taken from getContext() in bindViews and used to load every drawable this fragment sets.
     */
    private Context appContext ;

    private ProgressBar progressBar ;

    /**
     * Read once when the fragment object is created. When true, populateContentDetails hides the
     * creator row and both rating rows whatever the item says.
     */
    private boolean hideExtraInfo = Application_Pelviria.getInstance().getAcademy().isHideExtraInfo() ;

    /**
     * Implemented by the host to carry out Download and Delete; the fragment only forwards the
     * button taps.
     */
    public interface ContentActionListener {
        void onDownload() ;
        void onDelete() ;
    }

    private ContentActionListener actionListener ;

    /**
     * The listener is kept in a field; a fragment the system recreates takes it back from its
     * activity in onAttach. Download and Delete call it without a null check.
     */
    public static ContentDetailFragment newInstance(ContentActionListener actionListener) {
        ContentDetailFragment fragment = new ContentDetailFragment() ;
        fragment.actionListener = actionListener ;
        return fragment ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes priority; only when none is set does an activity
        // that implements the interface become the listener.
        if (actionListener == null && context instanceof ContentActionListener) actionListener = (ContentActionListener) context;
        // Scoped to the activity, so this fragment shares item, rating and favourite state with
        // anything else in that activity that uses ContentCardViewModel.
        contentViewModel = new ViewModelProvider(requireActivity()).get(ContentCardViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is built standalone and returned for the fragment
        // manager to attach.
        View v = inflater.inflate(R.layout.j5, null);
        // bindViews must run first because it sets appContext and every view field that
        // bindStaticLabels touches, including saveButton, which resetStars disables.
        bindViews(v);
        bindStaticLabels();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
        // As LiveData does, each receives the latest stored value as soon as it starts.
        contentViewModel.liveItem.observe(getViewLifecycleOwner(), this::applyContentItem);
        contentViewModel.liveRating.observe(getViewLifecycleOwner(), this::applyRatingState);
        contentViewModel.liveFavorite.observe(getViewLifecycleOwner(), this::applyFavouriteState);
    }

    /**
     * A null item hides both content and spinner. Status -1000 hides the content and shows the
     * item's error message. Id 0 hides the content without a message. Any other loaded item is
     * shown and populated.
     */
    private void applyContentItem(ContentItem item) {
        if (item == null) {
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // While loading, the spinner shows but the content's visibility is left as it was, so
            // an item already on screen stays visible during a reload.
            progressBar.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
            if (!item.isLoading()) {
                if (item.getStatusCode() == -1000) {
                    scrollView.setVisibility(View.GONE);
                    AppUtils.showErrorMessage(getActivity(), item.getErrorMessage());
                } else if (item.getId() == 0) {
                    scrollView.setVisibility(View.GONE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    populateContentDetails(item);
                }
            }
        }
    }

    private void bindViews(View view) {
        // Non-null here because onCreateView only runs after onAttach.
        appContext = getContext() ;
        scrollView = view.findViewById(R.id.sE) ;
        courseRow = view.findViewById(R.id.ye) ;
        courseIcon = view.findViewById(R.id.xe) ;
        courseText = view.findViewById(R.id.ze) ;
        progressBar = view.findViewById(R.id.ys) ;
        favouriteRow = view.findViewById(R.id.eh) ;
        favouriteLabel = view.findViewById(R.id.fh) ;
        favouriteButton = view.findViewById(R.id.dh) ;
        mainInfoLayout = view.findViewById(R.id.Ug) ;
        creatorRow = view.findViewById(R.id.Kg) ;
        creatorIcon = view.findViewById(R.id.Jg) ;
        creatorLabel = view.findViewById(R.id.Mg) ;
        creatorName = view.findViewById(R.id.Lg) ;
        viewsRow = view.findViewById(R.id.Zh) ;
        viewsIcon = view.findViewById(R.id.Yh) ;
        viewsLabel = view.findViewById(R.id.bi) ;
        viewsCount = view.findViewById(R.id.ai) ;
        fileTypeRow = view.findViewById(R.id.Jh) ;
        fileTypeIcon = view.findViewById(R.id.Ih) ;
        fileTypeLabel = view.findViewById(R.id.Lh) ;
        fileTypeValue = view.findViewById(R.id.Kh) ;
        sizeRow = view.findViewById(R.id.Eh) ;
        sizeIcon = view.findViewById(R.id.Dh) ;
        sizeLabel = view.findViewById(R.id.Gh) ;
        sizeValue = view.findViewById(R.id.Fh) ;
        durationRow = view.findViewById(R.id.ah) ;
        durationIcon = view.findViewById(R.id.Zg) ;
        durationLabel = view.findViewById(R.id.ch) ;
        durationValue = view.findViewById(R.id.bh) ;
        languageRow = view.findViewById(R.id.ih) ;
        languageIcon = view.findViewById(R.id.hh) ;
        languageLabel = view.findViewById(R.id.kh) ;
        languageValue = view.findViewById(R.id.jh) ;
        uploadDateRow = view.findViewById(R.id.Nh) ;
        uploadDateIcon = view.findViewById(R.id.Mh) ;
        uploadDateLabel = view.findViewById(R.id.Ph) ;
        uploadDateValue = view.findViewById(R.id.Oh) ;
        descriptionLayout = view.findViewById(R.id.Rg) ;
        descriptionLabel = view.findViewById(R.id.Tg) ;
        descriptionValue = view.findViewById(R.id.Sg) ;
        ratingLayout = view.findViewById(R.id.th) ;
        averageRatingRow = view.findViewById(R.id.Gg) ;
        averageRatingLabel = view.findViewById(R.id.Ig) ;
        averageRatingValue = view.findViewById(R.id.Hg) ;
        yourRatingIcon = view.findViewById(R.id.Fg) ;
        yourRatingRow = view.findViewById(R.id.Qh) ;
        yourRatingLabel = view.findViewById(R.id.Sh) ;
        ratingStar1 = view.findViewById(R.id.Th) ;
        ratingStar2 = view.findViewById(R.id.Uh) ;
        ratingStar3 = view.findViewById(R.id.Vh) ;
        ratingStar4 = view.findViewById(R.id.Wh) ;
        ratingStar5 = view.findViewById(R.id.Xh) ;
        saveButton = view.findViewById(R.id.Rh) ;
        shareRow = view.findViewById(R.id.qh) ;
        shareLabel = view.findViewById(R.id.sh) ;
        shareDescription = view.findViewById(R.id.rh) ;
        copyLinkButton = view.findViewById(R.id.ph) ;
        copyLinkRow = view.findViewById(R.id.Wg) ;
        downloadLabel = view.findViewById(R.id.Yg) ;
        downloadDescription = view.findViewById(R.id.Xg) ;
        downloadButton = view.findViewById(R.id.Vg) ;
        deleteRow = view.findViewById(R.id.Og) ;
        deleteLabel = view.findViewById(R.id.Qg) ;
        deleteDescription = view.findViewById(R.id.Pg) ;
        deleteButton = view.findViewById(R.id.Ng) ;
    }

    private void bindStaticLabels() {

        // The icons and labels set here do not change after binding; the data-driven rows are
        // filled later by populateContentDetails.
        courseIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.S5));

        favouriteLabel.setText(AppUtils.translate("Mark as favourite"));
        favouriteButton.setText(AppUtils.translate("Favourite"));
        favouriteButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(appContext, R.drawable.f2), null);
        favouriteButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.g8));
        favouriteButton.setOnClickListener(favouriteClickListener);

        creatorIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.P0));
        creatorLabel.setText(AppUtils.translate("Creator:"));

        viewsIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.c9));
        viewsLabel.setText(AppUtils.translate("Views:"));

        fileTypeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.g2));
        fileTypeLabel.setText(AppUtils.translate("File Type:"));

        sizeIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.p8));
        sizeLabel.setText(AppUtils.translate("Size:"));

        durationIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.y1));
        durationLabel.setText(AppUtils.translate("Duration:"));

        languageIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.c6));
        languageLabel.setText(AppUtils.translate("Language:"));

        uploadDateIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.X8));
        uploadDateLabel.setText(AppUtils.translate("Upload Date:"));

        descriptionLabel.setText(AppUtils.translate("Description"));

        averageRatingLabel.setText(AppUtils.translate("Average Rating"));

        yourRatingIcon.setBackground(ContextCompat.getDrawable(appContext, R.drawable.U7));
        yourRatingLabel.setText(AppUtils.translate("Your Rating"));

        // Each star passes its own position, 1 to 5, to selectRating, which compares it with
        // selectedRating and the saved rating.
        ratingStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRating(1);
            }
        });

        ratingStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRating(2);
            }
        });

        ratingStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRating(3);
            }
        });

        ratingStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRating(4);
            }
        });

        ratingStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRating(5);
            }
        });
        this.starViews.clear();
        this.starViews.add(ratingStar1);
        this.starViews.add(ratingStar2);
        this.starViews.add(ratingStar3);
        this.starViews.add(ratingStar4);
        this.starViews.add(ratingStar5);
        // Runs only after starViews is filled; it leaves every star empty, Save disabled and
        // selectedRating at 0 until a star is tapped.
        resetStars();

        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(saveClickListener);

        shareLabel.setText(AppUtils.translate("Private Share Link"));
        shareDescription.setText(AppUtils.translate("Copy and share this content via a shareable link"));
        copyLinkButton.setText(AppUtils.translate("Copy Link"));
        copyLinkButton.setOnClickListener(copyLinkClickListener);

        downloadLabel.setText(AppUtils.translate("Download"));
        downloadDescription.setText(AppUtils.translate("Download this content item"));
        downloadButton.setText(AppUtils.translate("Download"));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does no downloading itself; the host decides what happens.
                actionListener.onDownload() ;
            }
        });

        deleteLabel.setText(AppUtils.translate("Delete this item"));
        deleteDescription.setText(AppUtils.translate("Permanently delete this item from the library"));
        deleteButton.setText(AppUtils.translate("Delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDelete() ;
            }
        });
    }

    /**
     * While loading, only the spinner shows. Status -1000, or any status other than 200,
     * re-enables the button and shows an error: the result's own message for -1000 and a generic
     * one otherwise. Status 200 writes the new state into contentItem and swaps the button
     * background, i8 for favourite and g8 for not.
     */
    private void applyFavouriteState(FavouriteResult result) {
        if (result == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
            if (!result.isLoading()) {
                if (result.getStatusCode() == -1000) {
                    favouriteButton.setEnabled(true);
                    AppUtils.showErrorMessage(getActivity(), result.getErrorMessage());
                } else if (result.getStatusCode() != 200) {
                    favouriteButton.setEnabled(true);
                    AppUtils.showGenericError(getActivity());
                } else {
                    contentViewModel.setFavoriteEnabled(true);
                    contentItem.setFavourite(result.isFavourite());
                    favouriteButton.setBackground(ContextCompat.getDrawable(appContext,
                            contentItem.isFavourite() ? R.drawable.i8 : R.drawable.g8));
                }
            }
        }
    }

    /**
     * Logs the analytics event only when marking, not when unmarking. The request asks for the
     * opposite of the current state for the current academy id. contentItem changes only when
     * applyFavouriteState later sees status 200.
     */
    private View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!contentItem.isFavourite()) {
                EventTracker.logContentEvent("resource_favorite", contentItem, "Single Item");
            }
            contentViewModel.setFavoriteForAcademy(Application_Pelviria.getInstance().getAcademy().getId(),
                    !contentItem.isFavourite());
        }
    };

    /**
     * Copies the permanent link, not the file URL, under the clip label "permanent". The
     * confirmation snackbar anchors to the activity view R.id.Ab, so the host layout has to
     * contain that view.
     */
    private View.OnClickListener copyLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.trackEvent(Application_Pelviria.getInstance(), "content", "action", "copy permanent link");
            ((ClipboardManager) Application_Pelviria.getInstance().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("permanent", contentItem.getPermanentLink()));
            Snackbar.make(getActivity().findViewById(R.id.Ab), AppUtils.translate("Link copied"),
                    Snackbar.LENGTH_SHORT).show();
        }
    };

    /**
     * Resets first so that stars beyond count go empty, then fills the first count stars. For
     * example, count 3 fills indices 0 to 2 and leaves 3 and 4 empty, while count 0 leaves all
     * empty. selectedRating ends equal to count.
     */
    private void highlightStars(int count) {
        // resetStars also disables Save, so callers that want Save enabled must turn it on
        // afterwards, as selectRating does.
        resetStars();
        for (int i = 0; i < starViews.size(); i++) {
            if (i < count) {
                ((ImageView) starViews.get(i)).setBackground(ContextCompat.getDrawable(appContext, R.drawable.U7));
            }
        }
        selectedRating = count;
    }

    /**
     * Empties every star and clears the pending choice. Save is disabled because nothing is
     * chosen.
     */
    private void resetStars() {
        for (int i = 0; i < starViews.size(); i++) {
            ((ImageView) starViews.get(i)).setBackground(ContextCompat.getDrawable(appContext, R.drawable.C8));
        }
        saveButton.setEnabled(false);
        selectedRating = 0;
    }

    /**
     * Status -1000 re-enables Save for a retry and shows the error message. A non-zero rating
     * counts as success: the pending selectedRating becomes the item's saved rating and the
     * returned value is shown in the average row. A zero rating with any other status changes
     * nothing, so Save stays disabled from the click.
     */
    private void applyRatingState(RatingResult result) {
        if (result == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
            if (!result.isLoading()) {
                if (result.getStatusCode() == -1000) {
                    saveButton.setEnabled(true);
                    AppUtils.showErrorMessage(getActivity(), result.getErrorMessage());
                } else if (result.getRating() != 0.0) {
                    contentItem.setUserRating(selectedRating);
                    contentViewModel.setFavoriteEnabled(true);
                    averageRatingRow.setVisibility(View.VISIBLE);
                    averageRatingValue.setText(String.valueOf(result.getRating()));
                }
            }
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled before posting so repeated taps do not send the same rating twice.
            // applyRatingState turns it back on only for a -1000 result.
            saveButton.setEnabled(false);
            contentViewModel.postRate(selectedRating);
        }
    };

    /**
     * Shows or hides each row by its own rule. This is the only place contentItem is assigned, so
     * the handlers and observers see the most recently shown item.
     */
    private void populateContentDetails(ContentItem info) {
        contentItem = info;

        // Lecture, supplemental or both each get their own text; an item that is neither hides the
        // row.
        if (contentItem.isLecture() || contentItem.isSupplemental()) {
            courseRow.setVisibility(View.VISIBLE);
            if (contentItem.isSupplemental() && contentItem.isLecture()) {
                courseText.setText(AppUtils.translate("This item is part of a Course as a Lecture & Supplemental Material"));
            } else if (contentItem.isLecture()) {
                courseText.setText(AppUtils.translate("This item is part of a Course as a Lecture"));
            } else if (contentItem.isSupplemental()) {
                courseText.setText(AppUtils.translate("This item is part of a Course as a Supplemental Material"));
            }
        } else {
            courseRow.setVisibility(View.GONE);
        }

        // The background follows the current favourite state, using the same two drawables as
        // applyFavouriteState.
        if (contentItem.isFavouriteEnabled()) {
            favouriteRow.setVisibility(View.VISIBLE);
            favouriteButton.setBackground(ContextCompat.getDrawable(appContext,
                    contentItem.isFavourite() ? R.drawable.i8 : R.drawable.g8));
        } else {
            favouriteRow.setVisibility(View.GONE);
        }

        if (hideExtraInfo) {
            creatorRow.setVisibility(View.GONE);
        } else {
            creatorRow.setVisibility(View.VISIBLE);
            // The name is built from whichever parts are non-empty. Both parts give "first last",
            // only a last name gives it with a leading space, and neither gives empty text. A
            // creator id of 0 or below clears the name.
            if (contentItem.getCreatorId() > 0) {
                StringBuilder sb = new StringBuilder();
                if (AppUtils.nullIfEmpty(contentItem.getFirstName()) != null) {
                    sb.append(contentItem.getFirstName());
                }
                if (AppUtils.nullIfEmpty(contentItem.getLastName()) != null) {
                    sb.append(" " + contentItem.getLastName());
                }
                creatorName.setText(sb.toString());
            } else {
                creatorName.setText("");
            }
        }

        if (contentItem.hasViews()) {
            viewsRow.setVisibility(View.VISIBLE);
            viewsCount.setText(String.valueOf(contentItem.getViewCount()));
        } else {
            viewsRow.setVisibility(View.GONE);
        }

        // Hidden first so the row stays hidden when there is neither a file type nor an extension.
        // A known file type shows its name; otherwise the raw extension is shown, except "zip" in
        // any letter case, which keeps the row hidden.
        fileTypeRow.setVisibility(View.GONE);
        if (contentItem.getFileType() != null) {
            fileTypeRow.setVisibility(View.VISIBLE);
            fileTypeValue.setText(contentItem.getFileTypeName());
        } else if (contentItem.getFileExtension() != null) {
            if (contentItem.getFileExtension().equalsIgnoreCase("zip")) {
                fileTypeRow.setVisibility(View.GONE);
            } else {
                fileTypeRow.setVisibility(View.VISIBLE);
                fileTypeValue.setText(contentItem.getFileExtension());
            }
        }

        // The size string is shown exactly as the item gives it, with no unit conversion.
        if (AppUtils.nullIfEmpty(contentItem.getFileSize()) != null) {
            sizeRow.setVisibility(View.VISIBLE);
            sizeValue.setText(contentItem.getFileSize());
        } else {
            sizeRow.setVisibility(View.GONE);
        }

        // Only positive durations are shown; for example, 3725 seconds appears as 01:02:05.
        if (contentItem.getDurationSeconds() > 0) {
            durationRow.setVisibility(View.VISIBLE);
            durationValue.setText(formatDuration(contentItem.getDurationSeconds()));
        } else {
            durationRow.setVisibility(View.GONE);
        }

        if (contentItem.getLanguage() != null) {
            languageRow.setVisibility(View.VISIBLE);
            languageValue.setText(contentItem.getLanguage().getLanguageName());
        } else {
            languageRow.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(contentItem.getUploadDate()) != null) {
            uploadDateRow.setVisibility(View.VISIBLE);
            // The stored date string is reformatted by DateUtils before display.
            uploadDateValue.setText(DateUtils.formatDate(contentItem.getUploadDate()));
        } else {
            uploadDateRow.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(contentItem.getDescription()) != null) {
            descriptionLayout.setVisibility(View.VISIBLE);
            // The description is rendered as HTML through AppUtils.setHtmlText, not set as plain
            // text.
            AppUtils.setHtmlText(descriptionValue, contentItem.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // hideExtraInfo overrides isRatable. For a ratable item, the average row needs a positive
        // average, and a saved user rating is drawn as filled stars and becomes selectedRating.
        if (hideExtraInfo) {
            ratingLayout.setVisibility(View.GONE);
            yourRatingRow.setVisibility(View.GONE);
        } else if (contentItem.isRatable()) {
            ratingLayout.setVisibility(View.VISIBLE);
            yourRatingRow.setVisibility(View.VISIBLE);

            if (contentItem.getAverageRating() > 0.0) {
                averageRatingRow.setVisibility(View.VISIBLE);
                averageRatingValue.setText(String.valueOf(contentItem.getAverageRating()));
            } else {
                averageRatingRow.setVisibility(View.GONE);
            }
            if (contentItem.getUserRating() > 0) {
                highlightStars(contentItem.getUserRating());
                selectedRating = contentItem.getUserRating();
            }
            // Save starts disabled whether or not a rating was preloaded, so it only turns on
            // after a star tap that changes the selection.
            saveButton.setEnabled(false);
        } else {
            ratingLayout.setVisibility(View.GONE);
            yourRatingRow.setVisibility(View.GONE);
        }

        // The share row needs a non-empty permanent link, which is what the copy-link handler
        // places on the clipboard.
        if (AppUtils.nullIfEmpty(contentItem.getPermanentLink()) != null) {
            shareRow.setVisibility(View.VISIBLE);
        } else {
            shareRow.setVisibility(View.GONE);
        }

        // The row held in copyLinkRow is shown only when the item has a non-empty file URL.
        if (AppUtils.nullIfEmpty(contentItem.getFileUrl()) != null) {
            copyLinkRow.setVisibility(View.VISIBLE);
        } else {
            copyLinkRow.setVisibility(View.GONE);
        }

        // Delete is offered only for items the user owns that are neither shared nor part of a
        // course.
        if (contentItem.isOwnedByUser() && !contentItem.isShared() && !contentItem.isInCourse()) {
            deleteRow.setVisibility(View.VISIBLE);
        } else {
            deleteRow.setVisibility(View.GONE);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, zero-padding each part to two digits and
     * omitting hours when they are zero. For example, 3725 gives 1 hour with 125 left, then 2
     * minutes and 5 seconds, so "01:02:05", and 59 gives "00:59". Hours of 10 or more are neither
     * padded nor capped, so 36000 gives "10:00:00".
     */
    private String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int remainder = seconds - hours * 3600;
        int minutes = remainder / 60;
        remainder = remainder - minutes * 60;
        int secs = remainder;
        StringBuilder sb = new StringBuilder("");
        if (hours > 0) {
            if (hours < 10) sb.append("0" + hours + ":");
            else sb.append(hours + ":");
        }
        if (minutes > 0) {
            if (minutes < 10) sb.append("0" + minutes + ":");
            else sb.append(minutes + ":");
        } else sb.append("00:");
        if (secs > 0) {
            if (secs < 10) sb.append("0" + secs);
            else sb.append(secs);
        } else sb.append("00");
        return sb.toString();
    }

    /**
     * The rating always comes from one of the five star listeners, so it is 1 to 5. A value
     * different from the current selection highlights that many stars and enables Save; for
     * example, with a saved 4, tapping 2 shows two stars.
     */
    private void selectRating(int rating) {
        if (rating != selectedRating) {
            switch (rating) {
                case 1: highlightStars(1); break;
                case 2: highlightStars(2); break;
                case 3: highlightStars(3); break;
                case 4: highlightStars(4); break;
                case 5: highlightStars(5); break;
            }
            // Enabled even when the new choice equals the saved rating, because only the on-screen
            // selection is compared.
            saveButton.setEnabled(true);
        } else {
            // Tapping the current selection again falls back to the saved rating, if any
            if ((rating != contentItem.getUserRating() && contentItem.getUserRating() > 0)
                    || rating == contentItem.getUserRating()) {
                // With the rating between 1 and 5, the test above passes exactly when the saved
                // rating is positive. Save goes off because the display matches the saved value
                // again; for example, a saved 4, then tapping 2 twice, returns to four stars.
                highlightStars(contentItem.getUserRating());
                saveButton.setEnabled(false);
            } else {
                // With no saved rating, a second tap on the same star clears the choice and leaves
                // Save disabled.
                resetStars();
            }
        }
    }
}
