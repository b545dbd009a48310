/*
 * Lists User records as selectable rows, each with a checkbox, avatar and name, where the current
 * user gets a fixed avatar and label. Checked state is derived on every bind by matching ids
 * against the selected list shared with the caller. Clicks never change that list here; they
 * report to PersonSelectionListener and then refresh, so a row's checkbox only changes if the
 * listener updates the list.
 */
package core.pelviria.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ImageLoader;
import core.pelviria.utils.ScaledImageView;

import java.util.ArrayList;

import users.User;
import miraro.pelviria.R;

public class PeopleAdapter extends RecyclerView.Adapter {
    private ArrayList people;
    private PersonSelectionListener listener;
    /**
     * Shared with the caller and only read here, by isSelected.
     */
    private ArrayList selected;
    private PeopleAdapter self;
    private ImageLoader imageLoader;
    private final Context context;
    private final boolean showCheckboxes;

    public PeopleAdapter(Context context, ArrayList people, PersonSelectionListener listener, ArrayList selected, boolean showCheckboxes) {
        this.people = people;
        this.listener = listener;
        this.selected = selected;
        this.self = this;
        imageLoader = new ImageLoader(context, false);
        this.context = context;
        this.showCheckboxes = showCheckboxes;
    }

    /**
     * Runs on every bind; the position is stored on the holder so the click handler can find the
     * row's user.
     */
    public void bindPerson(final PersonViewHolder holder, final int position) {
        holder.position = position;
        holder.checkBox.setChecked(isSelected(((User)people.get(position)).getId()));
        holder.checkBox.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);
        // Reset to the placeholder first so a recycled row does not show its previous image until
        // the new one is set.
        holder.avatar.setImageResource(R.drawable.avatar_placeholder);

        // The current user gets a bundled avatar and a translated label instead of a loaded image.
        if(((User)people.get(position)).isMe()) {
            holder.avatar.setImageResource(R.drawable.avatar_me);
            holder.nameView.setText(AppUtils.translate("Me in Pelviria"));
        }else {
            holder.nameView.setText(((User) people.get(position)).getName());
            imageLoader.load(((User) people.get(position)).getAvatarUrl(), holder.avatar);
        }

        // The holder is stored as the view's tag so the click handler reads the checkbox state and
        // position of the row that was clicked.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    PersonViewHolder holder = (PersonViewHolder) v.getTag();
                    // A checked box means the user is already selected, so the click asks for
                    // deselection; onPersonSelected also receives the position captured at bind
                    // time.
                    if (holder.checkBox.isChecked()) {
                        listener.onPersonDeselected((User) people.get(holder.position));
                    } else {
                        listener.onPersonSelected((User) people.get(holder.position), position);
                    }
                    // The refresh rebinds every row so checkboxes reflect what the listener did to
                    // the selected list; with no listener there is no refresh.
                    self.notifyDataSetChanged();
                }
            }
        });



        // The badge area is hidden on every row.
        holder.badgeContainer.setVisibility(View.GONE);

    }

    /**
     * Matches by id, so a different User instance with the same id counts as selected.
     */
    private boolean isSelected(long id) {
        // Linear scan; an empty selected list means nothing is checked.
        for(int i=0; i<selected.size(); i++) {
            if(((User)selected.get(i)).getId() == id)
                return true;
        }
        return false;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CheckBox checkBox;
        public ScaledImageView avatar;
        public TextView nameView;
        public FrameLayout badgeContainer;
        /**
         * Row index from the latest bind.
         */
        public int position;

        public PersonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.person_checkbox);
            avatar = (ScaledImageView) itemView.findViewById(R.id.person_avatar);
            nameView = (TextView) itemView.findViewById(R.id.person_name);
            badgeContainer = (FrameLayout) itemView.findViewById(R.id.badge_container);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_person, parent, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPerson((PersonViewHolder) holder, position);
    }

    public interface PersonSelectionListener {
        void onPersonSelected(User filter, int position);
        void onPersonDeselected(User filter);
    }
}
