/*
 * RecyclerView adapter that lists members as rows, each with a name and a rounded photo. Tapping a
 * row's photo opens that member's profile. setItems replaces the whole list and redraws it. Rows
 * are inflated from member_list_item and bound by position, so every entry must be a Member.
 */
package academy.skills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.RoundedImageView;

import java.util.ArrayList;

import app.profile.ProfileLauncher;
import members.Member;
import com.squareup.picasso.Picasso;
import miraro.pelviria.R;

public class SkillListAdapter extends RecyclerView.Adapter {
	/**
	 * Starts empty, so getItemCount is 0 before setItems runs. setItems keeps the given list
	 * itself, and passing null makes getItemCount throw.
	 */
	private ArrayList items = new ArrayList();

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// onCreateViewHolder only ever creates ItemViewHolder, so this check passes for every row
		// it made.
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder row = (ItemViewHolder) holder;

			Member item = (Member) items.get(position);

			row.titleView.setText(item.getName());
			String photo = item.getPhotoUrl();
			row.itemView.getContext();
			// A null or empty URL shows the placeholder directly. Otherwise Picasso loads the
			// photo and shows the placeholder if loading fails. Setting the placeholder in the
			// else branch also clears a photo left over from a recycled row.
			if (photo != null && !"".equalsIgnoreCase(photo))
				Picasso.get().load(photo).error(R.drawable.member_placeholder).into(row.imageView);
			else
				row.imageView.setImageResource(R.drawable.member_placeholder);


			// The member is stored as the view tag so the click handler reads the member from the
			// latest binding, even after the row is recycled for another position.
			row.imageView.setTag(item);
			row.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Member member = (Member) view.getTag();
					ProfileLauncher.openProfile(view.getContext(), member.getId());
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.member_list_item, viewGroup, false);
		return new ItemViewHolder(view);
	}

	/**
	 * Looks up the photo and name views once per inflated row, so binding does not search the view
	 * tree again.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private RoundedImageView imageView;
		private TextView titleView;

		public ItemViewHolder(View itemView) {
			super(itemView);

			imageView = (RoundedImageView) itemView.findViewById(R.id.member_photo);
			titleView = (TextView) itemView.findViewById(R.id.member_name);
		}
	}
}
