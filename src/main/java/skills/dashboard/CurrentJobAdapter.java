/*
 * Shows a vertical list of job entries, one row per JobEntry with a title and an optional
 * description. The fragment hands over a whole list through setItems, which swaps the reference
 * and redraws every row. onCreateViewHolder inflates a row, JobViewHolder looks up its two text
 * views once, and onBindViewHolder fills them for a position.
 */
package skills.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class CurrentJobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Starts as an empty list so getItemCount returns 0 before setItems is first called.
   */
  private ArrayList<JobEntry> items = new ArrayList<>();

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setItems(ArrayList<JobEntry> items) {
    // The caller's list is kept by reference, not copied. notifyDataSetChanged redraws all rows
    // because no finer change is tracked.
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof JobViewHolder) {
      JobViewHolder jobHolder = (JobViewHolder) holder;
      JobEntry item = items.get(position);

      jobHolder.titleView.setText(item.getTitle());

      // When nullIfEmpty maps the description to null, the detail view is set to GONE so it takes
      // no space. The else branch must set VISIBLE again because a recycled holder may have been
      // hidden for an earlier item.
      if (AppUtils.nullIfEmpty(item.getDescription()) == null)
        jobHolder.detailView.setVisibility(View.GONE);
      else {
        jobHolder.detailView.setVisibility(View.VISIBLE);
        jobHolder.detailView.setText(item.getDescription());
      }

    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemCurrentJob, parent, false);
    return new JobViewHolder(v);
  }

  public class JobViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView detailView;

    public JobViewHolder(View item) {
      super(item);
      titleView = (TextView) itemView.findViewById(R.id.jobTitle);
      detailView = (TextView) itemView.findViewById(R.id.jobDescription);

    }

  }
}
