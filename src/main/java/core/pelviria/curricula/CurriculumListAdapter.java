/*
 * Shows one of three curriculum lists in a RecyclerView (learning paths, courses or events),
 * chosen by the showPaths and showCourses flags. getItemCount and getItemViewType test the flags
 * in the same order: paths first, then courses, then events. So every position maps to the list
 * being counted and to view type 0, 2 or 1. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from that same list. Tapping a row reads its position from the
 * container's tag: a locked item opens an alert through showMessage, and an unlocked one goes to
 * the matching callback method.
 */
package core.pelviria.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;
import core.pelviria.utils.PelviriaActivity;

import java.util.List;

import miraro.pelviria.R;

import app.curriculum.CourseItem;
import app.curriculum.EventItem;
import app.curriculum.LearningPathItem;

/**
 * The list fields are raw Lists, so each bind casts the element to its item class, and a list
 * holding another type throws ClassCastException.
 */
public class CurriculumListAdapter extends RecyclerView.Adapter {

    /**
     * showPaths takes priority over showCourses, and when both are false, events are shown;
     * showProgress affects learning path rows only.
     */
    private boolean showCourses, showPaths, showProgress;
    /**
     * Receives unlocked path, course and event selections; it is called without a null check.
     */
    private CertificatesListener.ItemListener callback;
    private List eventItems, courseItems, pathItems;
    /**
     * Supplies the fragment manager that alert dialogs are shown with.
     */
    private PelviriaActivity activity;

    /**
     * The lists are kept by reference. Only the one selected by the flags is ever read, so the
     * other two may be null.
     */
    CurriculumListAdapter(List pathItems, List eventItems, List courseItems, boolean showPaths, boolean showCourses, CertificatesListener.ItemListener callback, PelviriaActivity activity, boolean showProgress) {
        this.pathItems = pathItems;
        this.eventItems = eventItems;
        this.courseItems = courseItems;
        this.showPaths = showPaths;
        this.showCourses = showCourses;
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    public int getItemCount() {
        // For example, with showPaths false and showCourses true, the count is courseItems' size
        // no matter how large eventItems is.
        if (showPaths)
            return pathItems.size();
        else if (showCourses)
            return courseItems.size();
        else
            return eventItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawholder, int position) {
        Context context = rawholder.itemView.getContext();
        // The view type is whatever getItemViewType returns for the current mode, so case 0 is
        // paths, case 2 is courses, and default handles events, which are type 1.
        switch (getItemViewType(position)) {
            case 0:
                LearningPathViewHolder learningPathViewHolder = (LearningPathViewHolder) rawholder;
                LearningPathItem item = (LearningPathItem) pathItems.get(position);

                Picasso.get().load(item.getImageUrl()).placeholder(R.drawable.path_item_placeholder).into(learningPathViewHolder.getThumbnail());

                // A count of one gives "1 Step"; any other count, including 0, uses the plural
                // format, so 3 gives "3 Steps".
                if (item.getStepCount() == 1)
                    learningPathViewHolder.getStepsText().setText(AppUtils.translate("1 Step"));
                else
                    learningPathViewHolder.getStepsText().setText(String.format(AppUtils.translate("%d Steps"), item.getStepCount()));
                learningPathViewHolder.getTitleText().setText(item.getTitle());

                // Hidden when AppUtils.nullIfEmpty yields null for the supplemental id. Otherwise
                // it is also hidden when the id is "0", and shown as, for example, "3 Supplemental
                // material".
                if (AppUtils.nullIfEmpty(item.getSupplementalId()) == null)
                    learningPathViewHolder.getSupplementalText().setVisibility(View.GONE);
                else {
                    learningPathViewHolder.getSupplementalText().setVisibility(AppUtils.nullIfEmpty(item.getSupplementalId()) == null || "0".contentEquals(item.getSupplementalId()) ? View.GONE : View.VISIBLE);
                    learningPathViewHolder.getSupplementalText().setText(String.format(AppUtils.translate("%s Supplemental material"), item.getSupplementalId()));
                }

                // Items that are not required show the fixed "Not needed for completion" label set
                // in the holder.
                learningPathViewHolder.getNotNeededText().setVisibility(item.isRequired() ? View.GONE : View.VISIBLE);

                learningPathViewHolder.getSeparator().setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);

                // The click handler reads the position back from this tag and looks the item up
                // again in pathItems at click time.
                learningPathViewHolder.getItemContainer().setTag(position);
                learningPathViewHolder.getItemContainer().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        LearningPathItem item = (LearningPathItem) pathItems.get(position);

                        // A locked path shows its own locked message when that message is
                        // non-empty, or else a default prompt to enroll; only unlocked paths reach
                        // the callback.
                        if (item.isLocked()) {
                            if (AppUtils.nullIfEmpty(item.getLockedMessage()) == null)
                                showMessage(AppUtils.translate("Enroll this learning path to continue"));
                            else
                                showMessage(item.getLockedMessage());
                        } else {
                            callback.onLearningPathSelected(item);
                        }

                    }
                });

                // With showProgress false, the bar and percent are hidden but are still updated
                // below.
                learningPathViewHolder.getProgressBar().setVisibility(showProgress ? View.VISIBLE : View.GONE);
                learningPathViewHolder.getPercentText().setVisibility(showProgress ? View.VISIBLE : View.GONE);
                learningPathViewHolder.getProgressBar().setProgress(item.getProgress());
                learningPathViewHolder.getPercentText().setText(String.valueOf(item.getProgress()) + "%");
                // Exactly 0 uses the neutral color; any other value, including a negative one,
                // uses the progress color.
                learningPathViewHolder.getPercentText().setTextColor(context.getResources().getColor(item.getProgress() == 0 ? R.color.neutral_text : R.color.progress_text));


                // All three extras are reset before the check so that a recycled row does not keep
                // them visible; the secondary icon is never shown here.
                learningPathViewHolder.getSecondaryIcon().setVisibility(View.GONE);
                learningPathViewHolder.getPrimaryIcon().setVisibility(View.GONE);
                learningPathViewHolder.getExtraLabel().setVisibility(View.GONE);
                // Time spent is shown only when it is non-empty and showProgress is true. For
                // example, "2h" shows the primary icon and "Time spent: 2h".
                if (AppUtils.nullIfEmpty(item.getTimeSpent()) != null && showProgress) {
                    learningPathViewHolder.getPrimaryIcon().setVisibility(View.VISIBLE);
                    learningPathViewHolder.getExtraLabel().setVisibility(View.VISIBLE);
                    learningPathViewHolder.getExtraLabel().setText(String.format(AppUtils.translate("Time spent: %s"), item.getTimeSpent()));
                } else {
                    learningPathViewHolder.getPrimaryIcon().setVisibility(View.GONE);
                    learningPathViewHolder.getExtraLabel().setVisibility(View.GONE);
                }

                break;

            case 2:
                CourseItem courseItem = (CourseItem) courseItems.get(position);
                CourseViewHolder courseViewHolder = (CourseViewHolder) rawholder;

                // fit() and centerCrop() scale the image to the thumbnail's measured size, and the
                // placeholder also serves as the error image when loading fails.
                Picasso.get().load(courseItem.getImageUrl()).fit().centerCrop().placeholder(R.drawable.course_item_placeholder).error(R.drawable.course_item_placeholder).into(courseViewHolder.getThumbnail());

                courseViewHolder.getTitleText().setText(courseItem.getTitle());

                courseViewHolder.getNotNeededText().setVisibility(courseItem.isRequired() ? View.GONE : View.VISIBLE);

                courseViewHolder.getSeparator().setVisibility(courseItem.isLocked() ? View.VISIBLE : View.GONE);
                // The completed label is visible only for completed courses.
                courseViewHolder.getCompletedText().setVisibility(courseItem.isCompleted() ? View.VISIBLE : View.GONE);

                courseViewHolder.getItemContainer().setTag(position);
                courseViewHolder.getItemContainer().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        CourseItem item = (CourseItem) courseItems.get(position);

                        // A locked course shows the text of its prerequisite id as the message
                        // when that text is non-empty, or else a default prompt about
                        // prerequisites.
                        if (item.isLocked()) {
                            if (AppUtils.nullIfEmpty(item.getPrerequisiteId()) == null)
                                showMessage(AppUtils.translate("Complete the prerequisites to continue"));
                            else
                                showMessage(item.getPrerequisiteId());
                        } else {
                            callback.onCourseSelected(item);
                        }

                    }
                });

                break;

            default:
                EventItem eventItem = (EventItem) eventItems.get(position);
                EventViewHolder eventViewHolder = (EventViewHolder) rawholder;

                eventViewHolder.getTitleText().setText(eventItem.getTitle());

                String subtitle = "";
                // The subtitle depends on the type, ignoring case: "ilt_event" is in-class and
                // "vc_event" is virtual, each with a bundle variant; any other type leaves the
                // subtitle empty.
                if (eventItem.getType().equalsIgnoreCase("ilt_event")) subtitle = eventItem.isBundle() ? AppUtils.translate("In-class event bundle") : AppUtils.translate("In-class event");
                else if (eventItem.getType().equalsIgnoreCase("vc_event")) subtitle = eventItem.isBundle() ? AppUtils.translate("Virtual event bundle") : AppUtils.translate("Virtual event");

                eventViewHolder.getSubtitleText().setText(subtitle);

                // Only "vc_event" gets the virtual placeholder for loading and error; every other
                // type, unknown ones included, gets the in-class placeholder.
                Picasso.get().load(eventItem.getImageUrl()).placeholder(eventItem.getType().equalsIgnoreCase("vc_event") ? R.drawable.virtual_event_placeholder : R.drawable.in_class_event_placeholder).error(eventItem.getType().equalsIgnoreCase("vc_event") ? R.drawable.virtual_event_placeholder : R.drawable.in_class_event_placeholder).into(eventViewHolder.getThumbnail());

                eventViewHolder.getNotNeededText().setVisibility(eventItem.isRequired() ? View.GONE : View.VISIBLE);

                eventViewHolder.getSeparator().setVisibility(eventItem.isLocked() ? View.VISIBLE : View.GONE);
                eventViewHolder.getCompletedText().setVisibility(eventItem.isCompleted() ? View.VISIBLE : View.GONE);

                eventViewHolder.getItemContainer().setTag(position);
                eventViewHolder.getItemContainer().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        EventItem item = (EventItem) eventItems.get(position);

                        // Same lock handling as for courses, with unlocked events going to
                        // onEventSelected.
                        if (item.isLocked()) {
                            if (AppUtils.nullIfEmpty(item.getPrerequisiteId()) == null)
                                showMessage(AppUtils.translate("Complete the prerequisites to continue"));
                            else
                                showMessage(item.getPrerequisiteId());
                        } else {
                            callback.onEventSelected(item);
                        }

                    }
                });
                break;
        }
    }

    /**
     * An unknown view type returns null, but getItemViewType only produces 0, 1 or 2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rawholder = null;
        View view;
        // Each layout is inflated with attachToRoot false so that RecyclerView attaches the row
        // itself.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.learning_path_list_item, parent, false);
                rawholder = new LearningPathViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_item, parent, false);
                rawholder = new CourseViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
                rawholder = new EventViewHolder(view);
                break;
        }
        return rawholder;
    }

    @Override
    public int getItemViewType(int position) {
        // Must test the flags in the same order as getItemCount. The result depends only on the
        // flags, so position is ignored and every row in one adapter has the same type.
        if (showPaths)
            return 0;
        else if (showCourses)
            return 2;
        else
            return 1;
    }

    /**
     * Holds the views of a learning path row; as a static class it keeps no reference to the
     * adapter.
     */
    private static class LearningPathViewHolder extends RecyclerView.ViewHolder {

        private View separator;
        private RoundedImageView thumbnail;
        private TextView titleText, stepsText, supplementalText, percentText, notNeededText, extraLabel;
        private ImageView primaryIcon, secondaryIcon;
        private ProgressBar progressBar;
        private RelativeLayout itemContainer;
        private RelativeLayout progressContainer;

        LearningPathViewHolder(View view) {
            super(view);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            this.thumbnail = (RoundedImageView) view.findViewById(R.id.path_thumbnail);
            this.titleText = (TextView) view.findViewById(R.id.path_title);
            this.notNeededText = (TextView) view.findViewById(R.id.not_needed_text);
            // A label that never changes between items is translated once here rather than on
            // every bind.
            this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
            this.separator = view.findViewById(R.id.separator);
            this.supplementalText = (TextView) view.findViewById(R.id.supplemental_text);
            this.progressContainer = (RelativeLayout) view.findViewById(R.id.progress_container);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            this.percentText = (TextView) view.findViewById(R.id.percent_text);
            this.stepsText = (TextView) view.findViewById(R.id.steps_text);
            this.primaryIcon = (ImageView) view.findViewById(R.id.primary_icon);
            // The icons and the extra label start hidden; onBindViewHolder shows the primary icon
            // and extra label only when time spent is present.
            this.primaryIcon.setVisibility(View.GONE);
            this.secondaryIcon = (ImageView) view.findViewById(R.id.secondary_icon);
            this.secondaryIcon.setVisibility(View.GONE);
            this.extraLabel = (TextView) view.findViewById(R.id.extra_label);;
            this.extraLabel.setVisibility(View.GONE);
        }

        public RoundedImageView getThumbnail() {
            return thumbnail;
        }

        public View getSeparator() {
            return separator;
        }

        public TextView getExtraLabel() {
            return extraLabel;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public ImageView getSecondaryIcon() {
            return secondaryIcon;
        }

        public ImageView getPrimaryIcon() {
            return primaryIcon;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getNotNeededText() {
            return notNeededText;
        }

        public TextView getPercentText() {
            return percentText;
        }

        public TextView getStepsText() {
            return stepsText;
        }

        public TextView getSupplementalText() {
            return supplementalText;
        }


    }

    /**
     * Views of a course row; the completed and not-needed labels get fixed translated text once,
     * at creation.
     */
    private static class CourseViewHolder extends RecyclerView.ViewHolder {

        private View separator;
        private RoundedImageView thumbnail;
        private TextView titleText, notNeededText, completedText;;
        private RelativeLayout itemContainer;

        public CourseViewHolder(View view) {
            super(view);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            this.titleText = (TextView) view.findViewById(R.id.course_title);
            this.notNeededText = (TextView) view.findViewById(R.id.not_needed_text);
            this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
            this.thumbnail = (RoundedImageView) view.findViewById(R.id.course_thumbnail);
            this.separator = view.findViewById(R.id.separator);
            this.completedText = (TextView) view.findViewById(R.id.completed_text);
            this.completedText.setText(AppUtils.translate("Completed"));
        }

        public RoundedImageView getThumbnail() {
            return thumbnail;
        }

        public View getSeparator() {
            return separator;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getCompletedText() {
            return completedText;
        }

        public TextView getNotNeededText() {
            return notNeededText;
        }
    }

    /**
     * Views of an event row: the same as a course row, plus a subtitle naming the kind of event.
     */
    private static class EventViewHolder extends RecyclerView.ViewHolder {

        private View separator;
        private RoundedImageView thumbnail;
        private TextView titleText, subtitleText, notNeededText, completedText;;
        private RelativeLayout itemContainer;

        public EventViewHolder(View view) {
            super(view);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            this.titleText = (TextView) view.findViewById(R.id.event_title);
            this.subtitleText = (TextView) view.findViewById(R.id.event_subtitle);
            this.notNeededText = (TextView) view.findViewById(R.id.not_needed_text);
            this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
            this.thumbnail = (RoundedImageView) view.findViewById(R.id.event_thumbnail);
            this.separator = view.findViewById(R.id.separator);
            this.completedText = (TextView) view.findViewById(R.id.completed_text);
            this.completedText.setText(AppUtils.translate("Completed"));
        }

        public RoundedImageView getThumbnail() {
            return thumbnail;
        }

        public View getSeparator() {
            return separator;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getCompletedText() {
            return completedText;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }

        public TextView getNotNeededText() {
            return notNeededText;
        }
    }

    /**
     * Builds an AlertDialogFragment with the message and a translated OK button, and shows it
     * under the tag "dialog" through the activity's support fragment manager, so activity must be
     * non-null whenever a locked row is tapped.
     */
    private void showMessage(String message) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setMessage(message).setOkText(AppUtils.translate("OK")).build();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
