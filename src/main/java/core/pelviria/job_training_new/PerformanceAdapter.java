/*
 * Binds past job-training completions into rows of item_past_completion. Each row shows the title,
 * trainer and learner sign-off status with dates, the score, the performance, and two file slots,
 * uploaded and revised, that follow the same rules. When a file has a URL, a tap on its download
 * area passes the URL and a file name taken from its last path segment to the ItemActionListener
 * set by the owning screen. setItems swaps the backing list and refreshes all rows.
 */
package core.pelviria.job_training_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FilePickerUtils;

import jobtraining.PerformanceItem;

import java.util.ArrayList;

import miraro.pelviria.R;

public class PerformanceAdapter extends RecyclerView.Adapter {

    /**
     * Holds PerformanceItem objects; onBindViewHolder casts each element, so an element of any
     * other type throws ClassCastException when bound.
     */
    private ArrayList items = new ArrayList();
    private PerformanceAdapter.ItemActionListener itemActionListener;
    /**
     * Taken from the parent in onCreateViewHolder. RecyclerView creates a holder before binding
     * it, so this is set before onBindViewHolder reads resources from it.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_past_completion, parent, false);
        return new PerformanceAdapter.PerformanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type is created here, so this check holds for every holder this adapter
        // makes.
        if (holder instanceof PerformanceAdapter.PerformanceViewHolder) {
            PerformanceAdapter.PerformanceViewHolder viewHolder = (PerformanceAdapter.PerformanceViewHolder) holder;
            final PerformanceItem item = (PerformanceItem) items.get(position);

            viewHolder.titleView.setText(item.getTitle());

            // A sign-off date of 0 means not signed; any non-zero value is formatted and shown as
            // the date.
            if (item.getTrainerSignedDate() != 0L) {
                // Both branches set the icon, color, text and date visibility because rows are
                // recycled and would otherwise keep the previous item's state.
                viewHolder.trainerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_signed));
                viewHolder.trainerStatusText.setTextColor(context.getResources().getColor(R.color.signed));
                viewHolder.trainerStatusText.setText(AppUtils.translate("Signed off by Trainer"));
                viewHolder.trainerSignedDate.setVisibility(View.VISIBLE);
                viewHolder.trainerSignedDate.setText(DateUtils.formatDate(item.getTrainerSignedDate()));
            } else {
                viewHolder.trainerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_signed));
                viewHolder.trainerStatusText.setTextColor(context.getResources().getColor(R.color.not_signed));
                viewHolder.trainerStatusText.setText(AppUtils.translate("Trainer hasn't signed off"));
                viewHolder.trainerSignedDate.setVisibility(View.GONE);
            }

            if (item.getLearnerSignedDate() != 0L) {
                viewHolder.learnerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_signed));
                viewHolder.learnerStatusText.setTextColor(context.getResources().getColor(R.color.signed));
                viewHolder.learnerStatusText.setText(AppUtils.translate("Signed off by Learner"));
                viewHolder.learnerSignedDate.setVisibility(View.VISIBLE);
                viewHolder.learnerSignedDate.setText(DateUtils.formatDate(item.getLearnerSignedDate()));
            } else {
                viewHolder.learnerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_signed));
                viewHolder.learnerStatusText.setTextColor(context.getResources().getColor(R.color.not_signed));
                viewHolder.learnerStatusText.setText(AppUtils.translate("Learner hasn't signed"));
                viewHolder.learnerSignedDate.setVisibility(View.GONE);
            }

            viewHolder.scoreLabel.setText(AppUtils.translate("Score:"));
            // A null score or performance is shown as "-".
            viewHolder.scoreValue.setText(item.getScore() == null ? "-" : item.getScore());
            viewHolder.performanceLabel.setText(AppUtils.translate("Performance:"));
            viewHolder.performanceValue.setText(item.getPerformance() != null ? item.getPerformance() : "-");

            viewHolder.uploadedFileLabel.setText(AppUtils.translate("Uploaded file:"));
            // A file counts as present when its URL is non-null and non-empty.
            if (item.getUploadedFile().getUrl() != null && !item.getUploadedFile().getUrl().isEmpty()) {
                // The shown name is the part after the last "/": for example,
                // "docs/week1/report.pdf" gives "report.pdf". With no "/", lastIndexOf returns -1,
                // so the +1 makes the whole URL the name.
                viewHolder.uploadedFileName.setText(item.getUploadedFile().getUrl().substring(item.getUploadedFile().getUrl().lastIndexOf("/") + 1));
                viewHolder.uploadedFileName.setTextColor(context.getResources().getColor(R.color.file_link));
                viewHolder.noUploadedFileLayout.setVisibility(View.VISIBLE);
                viewHolder.uploadedFileSize.setVisibility(View.VISIBLE);
                // The size string must parse as a long; Long.parseLong throws
                // NumberFormatException on anything else, null included.
                viewHolder.uploadedFileSize.setText(FilePickerUtils.formatSize(Long.parseLong(item.getUploadedFile().getSize())));
                viewHolder.downloadContainer.setVisibility(View.VISIBLE);
                viewHolder.downloadText.setText(AppUtils.translate("Download"));
                // A new listener is set on every bind, so a recycled row downloads the file of the
                // item it now shows.
                viewHolder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileUrl = item.getUploadedFile().getUrl();
                        String fileName = item.getUploadedFile().getUrl().substring(item.getUploadedFile().getUrl().lastIndexOf("/") + 1);
                        // setItemActionListener must have been called before any tap, or this call
                        // throws NullPointerException.
                        itemActionListener.onDownloadRequested(fileUrl, fileName);
                    }
                });
            } else {
                // With no URL the download area is hidden. A size of "0" shows "No file uploaded";
                // any other size hides the name layout and shows only the formatted size.
                // getSize() must not be null, since equals is called on it.
                viewHolder.downloadContainer.setVisibility(View.GONE);
                if (item.getUploadedFile().getSize().equals("0")) {
                    viewHolder.noUploadedFileLayout.setVisibility(View.VISIBLE);
                    viewHolder.uploadedFileName.setText(AppUtils.translate("No file uploaded"));
                    viewHolder.uploadedFileName.setTextColor(context.getResources().getColor(R.color.no_file));
                    viewHolder.uploadedFileSize.setVisibility(View.GONE);
                } else {
                    viewHolder.noUploadedFileLayout.setVisibility(View.GONE);
                    viewHolder.uploadedFileSize.setVisibility(View.VISIBLE);
                    viewHolder.uploadedFileSize.setText(FilePickerUtils.formatSize(Long.parseLong(item.getUploadedFile().getSize())));
                }
            }

            viewHolder.revisedFileLabel.setText(AppUtils.translate("Revised file:"));
            // Same rules as the uploaded file above, applied to the revised file and its own set
            // of views.
            if (item.getRevisedFile().getUrl() != null && !item.getRevisedFile().getUrl().isEmpty()) {
                viewHolder.revisedFileName.setText(item.getRevisedFile().getUrl().substring(item.getRevisedFile().getUrl().lastIndexOf("/") + 1));
                viewHolder.revisedFileName.setTextColor(context.getResources().getColor(R.color.file_link));
                viewHolder.noRevisedFileLayout.setVisibility(View.VISIBLE);
                viewHolder.revisedFileSize.setVisibility(View.VISIBLE);
                viewHolder.revisedFileSize.setText(FilePickerUtils.formatSize(Long.parseLong(item.getRevisedFile().getSize())));
                viewHolder.revisedDownloadContainer.setVisibility(View.VISIBLE);
                viewHolder.revisedDownloadText.setText(AppUtils.translate("Download"));
                viewHolder.revisedDownloadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileUrl = item.getRevisedFile().getUrl();
                        String fileName = item.getRevisedFile().getUrl().substring(item.getRevisedFile().getUrl().lastIndexOf("/") + 1);
                        itemActionListener.onDownloadRequested(fileUrl, fileName);
                    }
                });
            } else {
                viewHolder.revisedDownloadContainer.setVisibility(View.GONE);
                if (item.getRevisedFile().getSize().equals("0")) {
                    viewHolder.noRevisedFileLayout.setVisibility(View.VISIBLE);
                    viewHolder.revisedFileName.setText(AppUtils.translate("No file uploaded"));
                    viewHolder.revisedFileName.setTextColor(context.getResources().getColor(R.color.no_file));
                    viewHolder.revisedFileSize.setVisibility(View.GONE);
                } else {
                    viewHolder.noRevisedFileLayout.setVisibility(View.GONE);
                    viewHolder.revisedFileSize.setVisibility(View.VISIBLE);
                    viewHolder.revisedFileSize.setText(FilePickerUtils.formatSize(Long.parseLong(item.getRevisedFile().getSize())));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * at the next rebind.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemActionListener(PerformanceAdapter.ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Looks up every child view once, when the row is created, so binding needs no findViewById
     * calls.
     */
    public class PerformanceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, trainerStatusText, learnerStatusText, trainerSignedDate, learnerSignedDate, scoreLabel,
                scoreValue, performanceLabel, performanceValue;
        private LinearLayout noRevisedFileLayout, noUploadedFileLayout, downloadContainer,revisedDownloadContainer;
        private TextView uploadedFileLabel, uploadedFileName, uploadedFileSize, downloadText;
        private TextView revisedFileLabel, revisedFileName, revisedFileSize, revisedDownloadText;
        private ImageView trainerIcon, learnerIcon;

        public PerformanceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            trainerIcon = itemView.findViewById(R.id.trainer_sign_icon);
            trainerStatusText = itemView.findViewById(R.id.trainer_sign_status);
            trainerSignedDate = itemView.findViewById(R.id.trainer_sign_date);
            learnerIcon = itemView.findViewById(R.id.learner_sign_icon);
            learnerStatusText = itemView.findViewById(R.id.learner_sign_status);
            learnerSignedDate = itemView.findViewById(R.id.learner_sign_date);
            scoreLabel = itemView.findViewById(R.id.score_label);
            scoreValue = itemView.findViewById(R.id.score_value);
            performanceLabel = itemView.findViewById(R.id.performance_label);
            performanceValue = itemView.findViewById(R.id.performance_value);
            uploadedFileLabel = itemView.findViewById(R.id.uploaded_file_label);
            uploadedFileName = itemView.findViewById(R.id.uploaded_file_name);
            uploadedFileSize = itemView.findViewById(R.id.uploaded_file_size);
            downloadText = itemView.findViewById(R.id.uploaded_file_download_text);
            noUploadedFileLayout = itemView.findViewById(R.id.no_uploaded_file_layout);
            downloadContainer = itemView.findViewById(R.id.uploaded_file_download);
            revisedFileLabel = itemView.findViewById(R.id.revised_file_label);
            revisedFileName = itemView.findViewById(R.id.revised_file_name);
            revisedFileSize = itemView.findViewById(R.id.revised_file_size);
            revisedDownloadText = itemView.findViewById(R.id.revised_file_download_text);
            noRevisedFileLayout = itemView.findViewById(R.id.no_revised_file_layout);
            revisedDownloadContainer =  itemView.findViewById(R.id.revised_file_download);
        }
    }

    /**
     * Implemented by the owning screen; receives the full file URL and the same name shown in the
     * row.
     */
    public interface ItemActionListener {
        void onDownloadRequested(String fileUrl, String fileName);
    }
}
