/*
 * Shows a list of Certification items in a RecyclerView and reports taps to a
 * CertificationListener. onCreateViewHolder inflates one row layout, and CertificationViewHolder
 * looks up its child views once. bindCertification fills those views for a position and stores the
 * certification as the row's tag. A single shared click listener reads that tag back, so click
 * handling needs no per-row state. The adapter reads the caller's list directly for the item count
 * and for each bind.
 */
package certifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.List;

import miraro.pelviria.R;

public class CertificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List certifications;
    private CertificationListener listener;

    public CertificationAdapter(Context context, List certifications, CertificationListener listener) {
        this.context = context;
        this.certifications = certifications;
        this.listener = listener;
    }

    /**
     * One listener instance serves every row. It finds the tapped certification through the view
     * tag set in bindCertification and does nothing when the row has no tag.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Certification certification = (Certification) v.getTag();

            if (certification != null) {
                listener.onCertificationClick(certification);
            }
        }
    };

    @Override
    public int getItemCount() {
        return certifications.size();
    }

    @Override
    public CertificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout parameters resolve against it.
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.certificationItem, parent, false);
        return new CertificationViewHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CertificationViewHolder
        // instances.
        bindCertification((CertificationViewHolder) holder, position);
    }

    public void bindCertification(final CertificationViewHolder holder, int position) {
        Certification certification = (Certification) certifications.get(position);

        holder.title.setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.title.setText(certification.getName());

        // Picasso shows the placeholder drawable until the image loads, and a new load into a
        // recycled ImageView replaces any earlier request for that view.
        Picasso.get().load(certification.getImageUrl()).placeholder(R.drawable.placeholder).into(holder.icon);

        String translation = AppUtils.translate("Instructor:");
        holder.instructorLabel.setText(translation);
        holder.instructorName.setText(certification.getInstructor());

        translation = AppUtils.translate("Date earned:");
        holder.dateLabel.setText(translation);
        // The raw completedUTC string from the JSON is passed through DateUtils.formatDate before
        // it is displayed.
        holder.dateValue.setText(DateUtils.formatDate(certification.getCompletedDate()));

        // The tag and listener are set on every bind because rows are recycled; without a fresh
        // tag the shared listener would report the certification previously bound to this view.
        holder.itemView.setTag(certification);
        holder.itemView.setOnClickListener(onItemClickListener);

        holder.expiredBadge.setText(AppUtils.translate("Expired"));
        // mutate() gives this badge its own drawable state, so tinting it does not change other
        // users of the same drawable resource.
        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.expiredBadgeBackground).mutate());
        DrawableCompat.setTint(background, Color.parseColor("#9e0b0f"));
        holder.expiredBadge.setBackground(background);
        // Visibility is set in both directions so that a recycled row which showed an expired
        // badge hides it for a certification that has not expired.
        holder.expiredBadge.setVisibility(certification.isExpired() ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById for every
     * position.
     */
    public class CertificationViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView instructorLabel;
        TextView instructorName;
        TextView dateLabel;
        TextView dateValue;
        ImageView icon;
        TextView expiredBadge;

        public CertificationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.titleView);
            instructorLabel = itemView.findViewById(R.id.instructorLabelView);
            instructorName = itemView.findViewById(R.id.instructorNameView);
            dateLabel = itemView.findViewById(R.id.dateLabelView);
            dateValue = itemView.findViewById(R.id.dateValueView);
            icon = itemView.findViewById(R.id.iconView);
            expiredBadge = itemView.findViewById(R.id.expiredBadgeView);
        }
    }

    /**
     * Implemented by CertificationsFragment, which receives the certification whose row was
     * tapped.
     */
    interface CertificationListener {
        void onCertificationClick(Certification certification);
    }
}
