/*
 * Shows a scrolling list of coachee summaries, each with a photo, a full name and a count of
 * completed sessions, and sends taps to two places. A tap on the photo opens that person's
 * profile, using the summary stored on the photo view. A tap elsewhere on the row finds the
 * summary by the position stored on the row and passes its user id, photo URL and displayed name
 * to the SessionPickListener. setItems replaces the whole list, and when the footer flag is on the
 * last position uses the loading layout.
 */
package core.pelviria.coaching.coaching_new_session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;

import coaching2.CoacheeSummary;

import java.util.ArrayList;

import miraro.pelviria.R;

import app.profile.ProfileLauncher;

public class CoachAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Raw list of CoacheeSummary objects; binding and the row tap cast entries back, so everything
     * given to setItems must be of that type.
     */
    private ArrayList items = new ArrayList();
    private boolean footerVisible;

    /**
     * Must be set through setListener before any row is tapped, since onSessionClicked calls it
     * without a null check.
     */
    private SessionPickListener listener;

    CoachAdapter() {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        // View type 0 gets the entry layout and any other value gets the loading layout, matching
        // the two holders built below.
        View view = LayoutInflater.from(parent.getContext()).inflate((viewType == 0 ? R.layout.S7 : R.layout.C8), parent, false);

        return (viewType == 0 ? new CoachViewHolder(view) : new LoadingViewHolder(view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoachViewHolder) {
            final CoachViewHolder viewHolder = (CoachViewHolder) holder;

            final CoacheeSummary coachee = (CoacheeSummary) items.get(position);

            // Picasso loads the photo asynchronously and shows the error drawable if the load
            // fails.
            Picasso.get().load(coachee.getPhotoUrl()).error(R.drawable.X6).into(CoachViewHolder.getPhotoView(viewHolder));

            // The summary itself goes into the photo's tag, so openCoachProfile needs no position
            // lookup.
            CoachViewHolder.getPhotoView(viewHolder).setTag(coachee);

            CoachViewHolder.getPhotoView(viewHolder).setOnClickListener(v -> openCoachProfile(v));

            // The middle name is included only when nullIfEmpty does not turn it into null; first
            // "Ana", middle "B", last "Cruz" gives "Ana B Cruz", and an empty middle name gives
            // "Ana Cruz".
            final String name = (AppUtils.nullIfEmpty(coachee.getMiddleName()) != null ? (coachee.getFirstName() + " " + coachee.getMiddleName() + " " + coachee.getLastName()) : (coachee.getFirstName() + " " + coachee.getLastName()));
            CoachViewHolder.getNameView(viewHolder).setText(name);

            // Zero hides the line, one uses the fixed singular phrase, and any other count fills
            // the translated template, so 3 becomes "3 sessions done" when the template is left
            // untranslated.
            if (coachee.getCompletedSessions() != 0) {
                final String sessions = (coachee.getCompletedSessions() == 1 ? AppUtils.translate("1 session done") : String.format(AppUtils.translate("%d sessions done"), coachee.getCompletedSessions()));
                CoachViewHolder.getProgressView(viewHolder).setText(sessions);

                CoachViewHolder.getProgressView(viewHolder).setVisibility(View.VISIBLE);
            } else {
                CoachViewHolder.getProgressView(viewHolder).setVisibility(View.GONE);
            }

            // The row keeps its bound position so onSessionClicked can find the summary, and the
            // name captured here is the one passed on to the listener.
            viewHolder.itemView.setTag(position);

            viewHolder.itemView.setOnClickListener(v -> onSessionClicked(name, v));
        }
    }

    private static void openCoachProfile(View v) {
        final CoacheeSummary coachee = (CoacheeSummary) v.getTag();

        ProfileLauncher.openProfile(v.getContext(), coachee.getUserId());
    }

    private void onSessionClicked(String coachName, View view) {
        final CoacheeSummary coacheeSummary = (CoacheeSummary) items.get((int) view.getTag());

        listener.onSessionPicked(coacheeSummary.getUserId(), coacheeSummary.getPhotoUrl(), coachName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on and 5 items, position 4 is drawn with the loading layout, so the
        // footer takes the place of the last item rather than adding a row.
        if (footerVisible && position == (getItemCount() - 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Keeps the given list reference rather than a copy, then redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public void setListener(SessionPickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; getItemViewType reads it when rows are next laid out.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public interface SessionPickListener {
        void onSessionPicked(long id, String photoUrl, String coacheeName);
    }

    public class CoachViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView photoView;
        private TextView nameView;
        private TextView progressView;

        public CoachViewHolder(View itemView) {
            super(itemView);

            photoView = (RoundedImageView) itemView.findViewById(R.id.hD);
            nameView = (TextView) itemView.findViewById(R.id.v00);
            progressView = (TextView) itemView.findViewById(R.id.CY);
        }

        static TextView getProgressView(CoachViewHolder coachViewHolder) {
            return coachViewHolder.progressView;
        }

        static RoundedImageView getPhotoView(CoachViewHolder coachViewHolder) {
            return coachViewHolder.photoView;
        }

        static TextView getNameView(CoachViewHolder coachViewHolder) {
            return coachViewHolder.nameView;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
